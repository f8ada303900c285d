// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The in-process "server" that keeps the conversations, their message histories and the messages
 * waiting for members whose client is closed. Everything lives in memory in the app's own process.
 */
final class AVIMServer {

    /** One conversation as the server keeps it. */
    static final class Conv {
        final String id;
        final List<String> members;
        final String name;
        final Map<String, Object> attributes;
        final List<AVIMMessage> history = new ArrayList<AVIMMessage>();

        Conv(String id, List<String> members, String name, Map<String, Object> attributes) {
            this.id = id;
            this.members = members;
            this.name = name;
            this.attributes = attributes;
        }
    }

    private static final Map<String, Conv> convs = new LinkedHashMap<String, Conv>();
    /** messages not yet handed over, by the recipient's client id */
    private static final Map<String, List<AVIMMessage>> pending = new HashMap<String, List<AVIMMessage>>();
    private static long convSeq = 0;
    private static long lastTimestamp = 0;

    private AVIMServer() {
    }

    /** Posts the error of a request made on a client that is not open to the caller's callback. */
    static void postNotOpen(AVIMClient client, final Consumer<AVIMException> callback) {
        final AVIMException e = AVIMException.notOpen(client.getClientId());
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.accept(e);
            }
        });
    }

    static synchronized Conv createConv(List<String> members, String name, Map<String, Object> attributes) {
        convSeq++;
        String id = Long.toHexString(System.currentTimeMillis()) + Long.toHexString(convSeq);
        List<String> ms = new ArrayList<String>();
        for (String m : members) {
            if (!ms.contains(m)) {
                ms.add(m);
            }
        }
        Map<String, Object> attrs = new HashMap<String, Object>();
        if (attributes != null) {
            attrs.putAll(attributes);
        }
        Conv conv = new Conv(id, ms, name, attrs);
        convs.put(id, conv);
        return conv;
    }

    /** The conversations that memberId belongs to, oldest first. */
    static synchronized List<Conv> convsOf(String memberId) {
        List<Conv> result = new ArrayList<Conv>();
        for (Conv conv : convs.values()) {
            if (conv.members.contains(memberId)) {
                result.add(conv);
            }
        }
        return result;
    }

    static synchronized List<AVIMMessage> historyOf(Conv conv) {
        return new ArrayList<AVIMMessage>(conv.history);
    }

    /**
     * Stamps the message, keeps it in the history and hands it to every other member: at once to
     * those whose client is open, later (when their client opens) to the others.
     */
    static synchronized void send(Conv conv, AVIMMessage msg, String fromId) {
        long now = System.currentTimeMillis();
        // strictly increasing, so messages sent in the same millisecond keep their order
        lastTimestamp = now > lastTimestamp ? now : lastTimestamp + 1;
        msg.setFrom(fromId);
        msg.setConversationId(conv.id);
        msg.setTimestamp(lastTimestamp);
        conv.history.add(msg);
        for (String member : conv.members) {
            if (member.equals(fromId)) {
                continue;
            }
            AVIMClient client = AVIMClient.existingClient(member);
            if (client != null && client.isOpen()) {
                deliver(client, conv, msg);
            } else {
                addPending(member, msg);
            }
        }
    }

    static synchronized void addPending(String clientId, AVIMMessage msg) {
        List<AVIMMessage> list = pending.get(clientId);
        if (list == null) {
            list = new ArrayList<AVIMMessage>();
            pending.put(clientId, list);
        }
        list.add(msg);
    }

    /** Hands over (and forgets) what was waiting for the client. */
    static synchronized void deliverPending(AVIMClient client) {
        List<AVIMMessage> list = pending.remove(client.getClientId());
        if (list == null) {
            return;
        }
        for (AVIMMessage msg : list) {
            deliver(client, convs.get(msg.getConversationId()), msg);
        }
    }

    /**
     * Calls the client's handler on the main thread; if by then the client has been closed (or has
     * no handler) the message waits for the next opening.
     */
    private static void deliver(final AVIMClient client, final Conv conv, final AVIMMessage msg) {
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                AVIMMessageHandler handler = client.getMessageHandler();
                if (client.isOpen() && handler != null) {
                    handler.onMessage(msg, new AVIMConversation(client, conv), client);
                } else {
                    addPending(client.getClientId(), msg);
                }
            }
        });
    }
}
