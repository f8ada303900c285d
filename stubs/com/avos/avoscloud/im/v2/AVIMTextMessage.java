// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

/**
 * A text message; the text is its content.
 */
public class AVIMTextMessage extends AVIMMessage {

    public void setText(String text) {
        setContent(text);
    }
}
