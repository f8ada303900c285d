// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

/**
 * Called on the main thread with a conversation's history, oldest first (null on error); e is null
 * on success.
 */
public abstract class AVIMMessagesQueryCallback {

    public abstract void done(List<AVIMMessage> messages, AVException e);
}
