// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation as seen by one client - its id, members, name and attributes, its history, and
 * sending into it. Two instances are equal when they stand for the same conversation.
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
            AVIMServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(AVIMException.notOpen(client.getClientId()));
                }
            });
            return;
        }
        AVIMServer.send(conv, message, client.getClientId());
        AVIMServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /** The whole history of the conversation, oldest first, as it is at the time of the call. */
    public void queryMessages(final AVIMMessagesQueryCallback callback) {
        if (!client.isOpen()) {
            AVIMServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, AVIMException.notOpen(client.getClientId()));
                }
            });
            return;
        }
        final List<AVIMMessage> messages = AVIMServer.historyOf(conv);
        AVIMServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(messages, null);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AVIMConversation && ((AVIMConversation) o).conv.id.equals(conv.id);
    }

    @Override
    public int hashCode() {
        return conv.id.hashCode();
    }
}
