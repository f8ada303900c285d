// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;

/**
 * Called on the main thread with the client that was opened or closed; e is null on success.
 */
public abstract class AVIMClientCallback {

    public abstract void done(AVIMClient client, AVException e);
}
