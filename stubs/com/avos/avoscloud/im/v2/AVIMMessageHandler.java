// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

/**
 * Receives, on the main thread, the messages that other members send to the client it is set on.
 */
public abstract class AVIMMessageHandler {

    public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
