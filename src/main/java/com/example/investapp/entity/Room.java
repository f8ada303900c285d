package com.example.investapp.entity;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * One row of the conversation list: a conversation, its last shown message and how many of its
 * messages are unread.
 */
public class Room extends IMessage {
    private AVIMConversation conv;
    private AVIMMessage lastMsg;
    private int unreadCount;

    public Room(AVIMConversation conv) {
        this.conv = conv;
    }

    public AVIMConversation getConv() {
        return conv;
    }

    public AVIMMessage getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(AVIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
