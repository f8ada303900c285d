// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

/**
 * A chat error.
 */
public class AVIMException extends AVException {

    /** code of a request made on a client that is not open */
    public static final int CLIENT_NOT_OPEN = 4101;

    public AVIMException(int code, String message) {
        super(code, message);
    }

    static AVIMException notOpen(String clientId) {
        return new AVIMException(CLIENT_NOT_OPEN, "chat client " + clientId + " is not open");
    }
}
