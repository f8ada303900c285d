// Stand-in for the hosted back end's realtime chat SDK, written for this app: it keeps the
// conversations and messages in memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud.im.v2;

/**
 * A chat message. The sender, conversation id and timestamp are set when it is sent.
 */
public class AVIMMessage {

    private String content;
    private String from;
    private String conversationId;
    private long timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The client id (user id) of the sender. */
    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getConversationId() {
        return conversationId;
    }

    void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /** When it was sent, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
