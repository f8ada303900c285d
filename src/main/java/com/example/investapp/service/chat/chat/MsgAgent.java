package com.example.investapp.service.chat.chat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTextMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.example.investapp.util.Utils;

/**
 * Sends messages into one conversation; a sent message then shows in the sender's own rooms and
 * open chat screen (through IM).
 */
public class MsgAgent {
    private AVIMConversation conv;

    public MsgAgent(AVIMConversation conv) {
        this.conv = conv;
    }

    public void sendText(String text) {
        final AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(text);
        conv.sendMessage(msg, new AVIMConversationCallback() {
            @Override
            public void done(AVException e) {
                if (Utils.filterException(e)) {
                    IM.getInstance().onMessageSent(conv, msg);
                }
            }
        });
    }
}
