// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVStore;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation as seen by one client - its id, members, name and attributes, its history, and
 * sending into it.
 */
public class AVIMConversation {

    private final AVIMClient client;
    private final AVIMServer.Conv conv;

    AVIMConversation(AVIMClient client, AVIMServer.Conv conv) {
        this.client = client;
        this.conv = conv;
    }

    public String getConversationId() {
        return conv.id;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(conv.members);
    }

    public String getName() {
        return conv.name;
    }

    public Object getAttribute(String key) {
        return conv.attributes.get(key);
    }

    /** Sends the message from this conversation's client; the callback gets null once it is kept. */
    public void sendMessage(AVIMMessage message, final AVIMConversationCallback callback) {
        if (!client.isOpen()) {
            AVIMServer.postNotOpen(client, e -> callback.done(e));
            return;
        }
        AVIMServer.send(conv, message, client.getClientId());
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /** The whole history of the conversation, oldest first, as it is at the time of the call. */
    public void queryMessages(final AVIMMessagesQueryCallback callback) {
        if (!client.isOpen()) {
            AVIMServer.postNotOpen(client, e -> callback.done(null, e));
            return;
        }
        final List<AVIMMessage> messages = AVIMServer.historyOf(conv);
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(messages, null);
            }
        });
    }
}
