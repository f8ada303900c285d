/*
 * Lists the current user's recent conversations. Each load takes IM's room list, then a background
 * NetAsyncTask fetches into CacheService any missing other member of the one-to-one rooms, and
 * finally the rooms are handed to the adapter. The rooms listener is held only between onResume
 * and onPause, so a paused fragment gets no refresh calls from IM.
 */
package com.example.investapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.investapp.R;
import com.example.investapp.adapter.MessageListAdapter;
import com.example.investapp.app.chat.ChatActivity;
import com.example.investapp.entity.ConvType;
import com.example.investapp.entity.IMessage;
import com.example.investapp.entity.Room;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.IM;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's conversation tab: the recent conversations (Rooms) with their last message or
 * draft and unread count; a tap opens the chat. Reloads on resume and whenever the rooms change.
 */
public class ConversationFragment extends Fragment {
    private ListView conversationList;
    private MessageListAdapter adapter;

    /**
     * Kept in a field so that onPause removes the same listener object that onResume added.
     */
    private final IM.RoomsListener roomsListener = new IM.RoomsListener() {
        @Override
        public void onRoomsChanged() {
            refresh();
        }
    };

    public ConversationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        conversationList = (ListView) view.findViewById(R.id.conversation_list);
        adapter = new MessageListAdapter(getActivity());
        conversationList.setAdapter(adapter);
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter is only filled by refresh, from IM's Room list, so every item can be
                // cast to Room.
                Room room = (Room) adapter.getItem(position);
                ChatActivity.goByConvId(getActivity(), room.getConv().getConversationId());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added before the first load, so a room change that arrives while that
        // load runs starts another refresh.
        IM.getInstance().addRoomsListener(roomsListener);
        refresh();
    }

    @Override
    public void onPause() {
        IM.getInstance().removeRoomsListener(roomsListener);
        super.onPause();
    }

    /** Shows the rooms once the other members of the one-to-one ones are cached (names, avatars). */
    public void refresh() {
        // The list is read once, before the task starts; the task caches users for these rooms,
        // and onPost shows these same rooms.
        final List<Room> rooms = IM.getInstance().getRooms();
        new NetAsyncTask(getActivity(), false) {
            @Override
            protected void doInBack() throws Exception {
                for (Room room : rooms) {
                    // Group rooms are skipped; only one-to-one rooms have a single other user
                    // whose data is cached.
                    if (ConvManager.typeOfConv(room.getConv()) == ConvType.Single) {
                        CacheService.cacheUserIfNone(ConvManager.otherIdOfConv(room.getConv()));
                    }
                }
            }

            @Override
            protected void onPost(Exception e) {
                // The task can finish after the fragment is detached; the result is then dropped,
                // so the adapter and context are not touched.
                if (!isAdded()) {
                    return;
                }
                // A failed user fetch only shows a toast, and the rooms are still put in the list
                // below.
                if (e != null) {
                    Utils.toast(ctx, e.getMessage());
                }
                // The list is copied as a list of IMessage, the element type the adapter takes.
                adapter.setDatas(new ArrayList<IMessage>(rooms));
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
