/*
 * Keeps one chat session for the whole process: getInstance hands out the single IM, open(userId)
 * starts an AVIMClient, and the message handler and loadRooms then fill the rooms map, keyed by
 * conversation id. close drops the client, the user's unread preferences and the rooms. Incoming
 * messages, sends reported by MsgAgent through onMessageSent, and loaded history all go through
 * roomOf to update a Room, and the listeners are told after that. Shared state is guarded by the
 * IM monitor. Listener callbacks run outside it on copied lists, so a listener may call back into
 * IM.
 */
package com.example.investapp.service.chat.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.example.investapp.app.MainActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Room;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's chat: opens and closes the chat client, receives messages and keeps the
 * recent conversations (Rooms) with their last message and unread count (saved per user).
 * The comment notice (MD5 of "HIDE") is never shown or counted; it only refreshes the main
 * screen's notification tip.
 */
public class IM {

    /** A new message in a conversation, received or sent by the user. */
    public interface MessageListener {
        void onMessage(AVIMConversation conv, AVIMMessage msg);
    }

    /** The rooms changed (loaded, or a message came in or went out). */
    public interface RoomsListener {
        void onRoomsChanged();
    }

    /**
     * Made on first use; getInstance is synchronized on the class, so only one IM is ever created.
     */
    private static IM im;

    /**
     * Null while closed, at the same time as unreadPref, so code that reaches roomOf or setUnread
     * must first check it or compare against it.
     */
    private AVIMClient client;
    /**
     * One preferences file per user, mapping conversation id to unread count, so counts survive
     * restarts and never mix between users.
     */
    private SharedPreferences unreadPref;
    /**
     * A room is created on first sight by roomOf and stays until close clears the map.
     */
    private final Map<String, Room> rooms = new HashMap<String, Room>();
    private final List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    private final List<RoomsListener> roomsListeners = new ArrayList<RoomsListener>();

    /**
     * For each incoming message, the comment-notice kind only refreshes the main screen's tip,
     * before the lock and client check. Any other message becomes its room's last message and adds
     * one unread, e.g. a room at 2 goes to 3 and 3 is saved.
     */
    private final AVIMMessageHandler handler = new AVIMMessageHandler() {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient from) {
            if (MsgUtils.isHideMsg(message)) {
                MainActivity.refreshNoticeTip();
                return;
            }
            synchronized (IM.this) {
                // A message delivered for a client that has since been closed or replaced is
                // ignored, so it cannot touch another user's rooms.
                if (from != client) {
                    return;
                }
                Room room = roomOf(conversation);
                room.setLastMsg(message);
                setUnread(room, room.getUnreadCount() + 1);
            }
            // Called after the lock is released, so listeners never run while holding IM.
            notifyMessage(conversation, message);
        }
    };

    public synchronized static IM getInstance() {
        if (im == null) {
            im = new IM();
        }
        return im;
    }

    /** Opens the chat client of userId (closing another user's first) and loads its rooms. */
    public synchronized void open(String userId) {
        // Opening the same user again does nothing; a different user first goes through close, so
        // the old rooms and counts are cleared.
        if (client != null) {
            if (client.getClientId().equals(userId)) {
                return;
            }
            close();
        }
        client = AVIMClient.getInstance(userId);
        // Set before the handler is installed and the client opened, so roomOf never reads a null
        // unreadPref when a message arrives.
        unreadPref = App.ctx.getSharedPreferences("im_unread_" + userId, Context.MODE_PRIVATE);
        client.setMessageHandler(handler);
        // Rooms load only after a successful open; on failure filterException toasts, and rooms
        // then appear only as messages come in.
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient opened, AVException e) {
                if (Utils.filterException(e)) {
                    loadRooms(opened);
                }
            }
        });
    }

    /**
     * The fields are cleared at once, without waiting for the close callback, so later callbacks
     * for the old client are seen as stale.
     */
    public synchronized void close() {
        if (client == null) {
            return;
        }
        client.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient closed, AVException e) {
                Utils.filterException(e);
            }
        });
        client = null;
        unreadPref = null;
        rooms.clear();
    }

    /** Rooms that have a message to show, the most recent first. */
    public synchronized List<Room> getRooms() {
        // Rooms without a last message are left out, so the comparator never reads a null.
        List<Room> result = new ArrayList<Room>();
        for (Room room : rooms.values()) {
            if (room.getLastMsg() != null) {
                result.add(room);
            }
        }
        Collections.sort(result, new Comparator<Room>() {
            @Override
            public int compare(Room lhs, Room rhs) {
                long l = lhs.getLastMsg().getTimestamp();
                long r = rhs.getLastMsg().getTimestamp();
                // Newest first: a timestamp of 200 sorts before 100, and equal ones compare as 0.
                // Comparing avoids subtracting longs into an int.
                return l > r ? -1 : (l == r ? 0 : 1);
            }
        });
        return result;
    }

    /**
     * For a conversation not yet in rooms, only the saved count is zeroed, so roomOf reads 0 when
     * that room is made later.
     */
    public synchronized void clearUnread(String convId) {
        if (client == null) {
            return;
        }
        Room room = rooms.get(convId);
        if (room != null) {
            setUnread(room, 0);
        } else {
            unreadPref.edit().putInt(convId, 0).apply();
        }
    }

    public synchronized void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public synchronized void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public synchronized void addRoomsListener(RoomsListener listener) {
        roomsListeners.add(listener);
    }

    public synchronized void removeRoomsListener(RoomsListener listener) {
        roomsListeners.remove(listener);
    }

    /** Called by MsgAgent once a message of the user is sent. */
    void onMessageSent(AVIMConversation conv, AVIMMessage msg) {
        if (MsgUtils.isHideMsg(msg)) {
            return;
        }
        synchronized (this) {
            if (client == null) {
                return;
            }
            roomOf(conv).setLastMsg(msg);
        }
        notifyMessage(conv, msg);
    }

    /** Builds the rooms from the conversations of the user, each with its last message that shows. */
    private void loadRooms(final AVIMClient opened) {
        opened.getQuery().findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVException e) {
                if (!Utils.filterException(e)) {
                    return;
                }
                for (final AVIMConversation conv : conversations) {
                    conv.queryMessages(new AVIMMessagesQueryCallback() {
                        @Override
                        public void done(List<AVIMMessage> messages, AVException e) {
                            if (Utils.filterException(e) && addHistory(opened, conv, messages)) {
                                notifyRoomsChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /** Takes the last message that shows as the room's last message; true when the room changed. */
    private synchronized boolean addHistory(AVIMClient opened, AVIMConversation conv, List<AVIMMessage> messages) {
        // Drops answers that arrive after the client was closed or replaced.
        if (opened != client) {
            return false;
        }
        // Walks from the list's end and takes the first message that isHideMsg does not match. It
        // replaces the room's last message only if newer, so a live message that arrived during
        // the query is kept. An empty list, or one with only such messages, makes no room.
        for (int i = messages.size() - 1; i >= 0; i--) {
            AVIMMessage msg = messages.get(i);
            if (!MsgUtils.isHideMsg(msg)) {
                Room room = roomOf(conv);
                if (room.getLastMsg() == null || room.getLastMsg().getTimestamp() < msg.getTimestamp()) {
                    room.setLastMsg(msg);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The caller holds the lock and a client must be open, because unreadPref is read. A new room
     * is registered with CacheService and starts from the saved unread count, or 0 if none.
     */
    private Room roomOf(AVIMConversation conv) {
        Room room = rooms.get(conv.getConversationId());
        if (room == null) {
            room = new Room(conv);
            CacheService.registerConv(conv);
            room.setUnreadCount(unreadPref.getInt(conv.getConversationId(), 0));
            rooms.put(conv.getConversationId(), room);
        }
        return room;
    }

    /**
     * Keeps the Room and the saved preference in step; apply writes asynchronously.
     */
    private void setUnread(Room room, int count) {
        room.setUnreadCount(count);
        unreadPref.edit().putInt(room.getConv().getConversationId(), count).apply();
    }

    /**
     * The listener list is copied under the lock and called outside it, so a listener that removes
     * itself does not break the loop. Every message also fires a rooms change.
     */
    private void notifyMessage(AVIMConversation conv, AVIMMessage msg) {
        List<MessageListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<MessageListener>(messageListeners);
        }
        for (MessageListener listener : listeners) {
            listener.onMessage(conv, msg);
        }
        notifyRoomsChanged();
    }

    private void notifyRoomsChanged() {
        List<RoomsListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<RoomsListener>(roomsListeners);
        }
        for (RoomsListener listener : listeners) {
            listener.onRoomsChanged();
        }
    }
}
