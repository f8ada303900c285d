// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;

/**
 * Called on the main thread with the result of an operation on a conversation, such as sending a
 * message; e is null on success.
 */
public abstract class AVIMConversationCallback {

    public abstract void done(AVException e);
}
