package com.example.investapp.service.chat.chat;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.example.investapp.base.C;
import com.example.investapp.entity.ConvType;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.CacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds and creates the current user's conversations, and reads their type, other member and name.
 */
public class ConvManager {
    private static ConvManager convManager;

    public synchronized static ConvManager getInstance() {
        if (convManager == null) {
            convManager = new ConvManager();
        }
        return convManager;
    }

    /** The current user's chat client (opened by IM). */
    public AVIMClient getClient() {
        return AVIMClient.getInstance(User.getCurrentUserId());
    }

    /**
     * The one-to-one conversation of the current user and userId, created on first use.
     */
    public void fetchConvWithUserId(String userId, final AVIMConversationCreatedCallback callback) {
        final AVIMClient client = getClient();
        final List<String> members = new ArrayList<String>();
        members.add(client.getClientId());
        if (!members.contains(userId)) {
            members.add(userId);
        }
        AVIMConversationQuery query = client.getQuery();
        query.withMembers(members);
        query.whereEqualTo(C.TYPE, ConvType.Single.name());
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVException e) {
                if (e != null) {
                    callback.done(null, e);
                } else if (conversations.size() > 0) {
                    callback.done(conversations.get(0), null);
                } else {
                    Map<String, Object> attrs = new HashMap<String, Object>();
                    attrs.put(C.TYPE, ConvType.Single.name());
                    client.createConversation(members, TextUtils.join(",", members), attrs, callback);
                }
            }
        });
    }

    public static ConvType typeOfConv(AVIMConversation conv) {
        return ConvType.valueOf((String) conv.getAttribute(C.TYPE));
    }

    /** The member of a one-to-one conversation who is not the current user (the user, when talking to oneself). */
    public static String otherIdOfConv(AVIMConversation conv) {
        String selfId = User.getCurrentUserId();
        for (String member : conv.getMembers()) {
            if (!member.equals(selfId)) {
                return member;
            }
        }
        return selfId;
    }

    /** The other user's real name (else username) for a one-to-one conversation, otherwise its name. */
    public static String nameOfConv(AVIMConversation conv) {
        if (typeOfConv(conv) == ConvType.Single) {
            AVUser other = CacheService.lookupUser(otherIdOfConv(conv));
            if (other != null) {
                String realName = other.getString("realName");
                return realName != null ? realName : other.getUsername();
            }
        }
        return conv.getName();
    }
}
