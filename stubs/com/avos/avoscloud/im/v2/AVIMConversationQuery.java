// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVStore;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Finds the conversations that the client's user belongs to, optionally those with exactly the
 * given members and with given attribute values.
 */
public class AVIMConversationQuery {

    private final AVIMClient client;
    private List<String> members;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Only conversations whose members are exactly these (in any order). */
    public AVIMConversationQuery withMembers(List<String> members) {
        this.members = new ArrayList<String>(members);
        return this;
    }

    /** Only conversations whose attribute key has this value. */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        attributes.put(key, value);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        if (!client.isOpen()) {
            AVIMServer.postNotOpen(client, e -> callback.done(null, e));
            return;
        }
        final List<AVIMConversation> result = new ArrayList<AVIMConversation>();
        for (AVIMServer.Conv conv : AVIMServer.convsOf(client.getClientId())) {
            if (members != null && !new HashSet<String>(members).equals(new HashSet<String>(conv.members))) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                Object value = conv.attributes.get(entry.getKey());
                if (value == null ? entry.getValue() != null : !value.equals(entry.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add(new AVIMConversation(client, conv));
            }
        }
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }
}
