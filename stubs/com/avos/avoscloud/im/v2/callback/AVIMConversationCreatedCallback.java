// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

/**
 * Called on the main thread with the conversation created or found (null on error); e is null on
 * success.
 */
public abstract class AVIMConversationCreatedCallback {

    public abstract void done(AVIMConversation conversation, AVException e);
}
