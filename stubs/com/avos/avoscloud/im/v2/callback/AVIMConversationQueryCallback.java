// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.List;

/**
 * Called on the main thread with the conversations a query found (null on error); e is null on
 * success.
 */
public abstract class AVIMConversationQueryCallback {

    public abstract void done(List<AVIMConversation> conversations, AVException e);
}
