// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVStore;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat client of one user id, opened and closed in-process. While it is open, its message
 * handler receives the messages that other members send; messages sent while it is closed arrive
 * when it opens next. Callbacks run on the main thread.
 */
public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();

    private final String clientId;
    private volatile boolean open = false;
    private volatile AVIMMessageHandler messageHandler;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /** The one client of this user id. */
    public static AVIMClient getInstance(String clientId) {
        synchronized (clients) {
            AVIMClient client = clients.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                clients.put(clientId, client);
            }
            return client;
        }
    }

    static AVIMClient existingClient(String clientId) {
        synchronized (clients) {
            return clients.get(clientId);
        }
    }

    public String getClientId() {
        return clientId;
    }

    boolean isOpen() {
        return open;
    }

    AVIMMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** The handler that receives this client's incoming messages. */
    public void setMessageHandler(AVIMMessageHandler handler) {
        this.messageHandler = handler;
    }

    /** Opens the client; the callback comes first, then the messages that waited for it. */
    public void open(final AVIMClientCallback callback) {
        open = true;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
        AVIMServer.deliverPending(this);
    }

    public void close(final AVIMClientCallback callback) {
        open = false;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    /** Creates a conversation of the given members (this client's user is added if missing). */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        if (!open) {
            AVIMServer.postNotOpen(this, e -> callback.done(null, e));
            return;
        }
        List<String> all = new ArrayList<String>(members);
        if (!all.contains(clientId)) {
            all.add(0, clientId);
        }
        final AVIMConversation conv = new AVIMConversation(this, AVIMServer.createConv(all, name, attributes));
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(conv, null);
            }
        });
    }

    /** A query over the conversations this client's user belongs to. */
    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }
}
