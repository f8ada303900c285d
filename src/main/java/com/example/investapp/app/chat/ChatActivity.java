/*
 * Shows one conversation, taken from CacheService by the id in the intent, and talks to it through
 * MsgAgent for sending and IM for live messages. onCreate first loads the history and caches the
 * members' users; the message listener then appends each new message of this conversation to the
 * same adapter. The input's text is saved to TempMsgTable in onPause and read back in onCreate.
 * The unread count of the conversation is cleared on open, on each live message and on pause.
 */
package com.example.investapp.app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.example.investapp.R;
import com.example.investapp.adapter.BaseListAdapter;
import com.example.investapp.adapter.EmotionPagerAdapter;
import com.example.investapp.app.InvestAppBaseActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.app.SelectProjectToInviteActivity;
import com.example.investapp.db.TempMsgTable;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.IM;
import com.example.investapp.service.chat.chat.MsgAgent;
import com.example.investapp.service.chat.chat.MsgUtils;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.TimeUtils;
import com.example.investapp.util.Utils;
import com.example.investapp.view.EmotionEditText;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A conversation: its messages (history, then live ones), a text input with emotions, and project
 * invites ("//PROJECT:{json}" messages shown as cards that open the project). The unsent text is
 * kept as the conversation's draft.
 */
public class ChatActivity extends InvestAppBaseActivity {
    /**
     * Intent extra holding the conversation id; goByConvId sets it and onCreate reads it.
     */
    public static final String CONV_ID = "convid";
    /**
     * Request code for SelectProjectToInviteActivity.
     */
    private static final int INVITE = 1;
    /** emotions on one page of the panel (3 rows of 7) */
    private static final int EMOTIONS_PER_PAGE = 21;
    private static final String[] EMOTIONS = {
            "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍", "😘", "😗",
            "🙂", "🤗", "🤔", "😐", "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪", "😫",
            "😴", "😌", "😛", "😜", "😝", "😒", "😓", "😔", "😕", "🙃", "😲", "🙁", "😖", "😞",
            "😟", "😤", "😢", "😭", "😨", "😩", "😬", "😰", "😱", "😳", "😵", "😡", "😠", "😷",
            "👍", "👎", "👏", "🙏", "💪", "🤝", "👌", "✌", "🌹", "🎉", "💰", "📈", "☕", "❤"};

    private AVIMConversation conv;
    private MsgAgent msgAgent;
    private EmotionEditText editText;
    private ViewPager emotionPager;
    private ListView messageList;
    private ChatMsgAdapter adapter;
    private TextView titleView;

    /**
     * Registered in onCreate and removed in onDestroy; messages of other conversations pass
     * through untouched.
     */
    private final IM.MessageListener messageListener = new IM.MessageListener() {
        @Override
        public void onMessage(AVIMConversation c, AVIMMessage msg) {
            if (c.getConversationId().equals(conv.getConversationId())) {
                // The message is on screen, so it is not counted as unread.
                IM.getInstance().clearUnread(conv.getConversationId());
                adapter.add(msg);
                // Scrolls to the new message at the end of the list.
                messageList.setSelection(adapter.getCount() - 1);
            }
        }
    };

    /** Opens the one-to-one conversation with the user (created on first use). */
    public static void goByUserId(final Context ctx, String userId) {
        // The conversation is registered in CacheService before the screen starts, because
        // onCreate takes it from CacheService.lookupConv by its id.
        ConvManager.getInstance().fetchConvWithUserId(userId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVException e) {
                if (Utils.filterException(e)) {
                    CacheService.registerConv(conversation);
                    goByConvId(ctx, conversation.getConversationId());
                }
            }
        });
    }

    public static void goByConvId(Context ctx, String convId) {
        Intent intent = new Intent(ctx, ChatActivity.class);
        intent.putExtra(CONV_ID, convId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The conversation comes from the cache, so it must be registered there before this screen
        // is started.
        conv = CacheService.lookupConv(getIntent().getStringExtra(CONV_ID));
        msgAgent = new MsgAgent(conv);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(ConvManager.nameOfConv(conv));
        messageList = (ListView) findViewById(R.id.messageList);
        adapter = new ChatMsgAdapter(this, new ArrayList<AVIMMessage>());
        messageList.setAdapter(adapter);
        editText = (EmotionEditText) findViewById(R.id.textEdit);
        emotionPager = (ViewPager) findViewById(R.id.emotionPager);
        initEmotionPages();

        // the draft left last time
        editText.setText(TempMsgTable.getCurrentUserInstance().selectTempMsg(conv.getConversationId()));
        // Puts the cursor after the draft, so typing continues it.
        editText.setSelection(editText.getText().length());
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input hides the emotion panel, so the keyboard and the panel do not
                // both cover the list.
                emotionPager.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Text made only of spaces is not sent, but other text is sent as typed, spaces
                // included.
                if (text.trim().length() == 0) {
                    return;
                }
                msgAgent.sendText(text);
                // Clearing the input also makes the draft saved in onPause empty.
                editText.setText("");
            }
        });
        findViewById(R.id.emotionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emotionPager.getVisibility() == View.VISIBLE) {
                    emotionPager.setVisibility(View.GONE);
                } else {
                    // The keyboard is hidden before the panel is shown, so only one of them is
                    // open at a time.
                    hideSoftInputView();
                    emotionPager.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.inviteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatActivity.this, SelectProjectToInviteActivity.class), INVITE);
            }
        });

        // Marks the conversation read and starts listening before the history loads, so messages
        // arriving meanwhile are caught.
        IM.getInstance().clearUnread(conv.getConversationId());
        IM.getInstance().addMessageListener(messageListener);
        // Both loads run without waiting for each other; whichever ends later refreshes the list
        // again.
        loadHistory();
        loadUsers();
    }

    private void loadHistory() {
        conv.queryMessages(new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVException e) {
                // On a failed query the message is shown and the list stays as it was.
                if (Utils.filterException(e)) {
                    List<AVIMMessage> shown = new ArrayList<AVIMMessage>();
                    for (AVIMMessage msg : messages) {
                        // Messages that MsgUtils marks as hidden are left out of the list.
                        if (!MsgUtils.isHideMsg(msg)) {
                            shown.add(msg);
                        }
                    }
                    // Replaces the adapter's list with the history, so earlier rows are dropped.
                    adapter.setDatas(shown);
                    adapter.notifyDataSetChanged();
                    // Jumps to the newest message.
                    messageList.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }

    /** Caches the members, for the title and the avatars. */
    private void loadUsers() {
        new NetAsyncTask(ctx, false) {
            @Override
            protected void doInBack() throws Exception {
                // Caches every member's user in the background, so names and avatars can be read
                // from the cache.
                for (String id : conv.getMembers()) {
                    CacheService.cacheUserIfNone(id);
                }
            }

            @Override
            protected void onPost(Exception e) {
                if (Utils.filterException(e)) {
                    // With the users now cached, the title and the rows' avatars are drawn again.
                    titleView.setText(ConvManager.nameOfConv(conv));
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /** Pages of emotions; a tap inserts the emotion at the input's cursor. */
    private void initEmotionPages() {
        List<View> pages = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // With 70 emotions and 21 per page, start takes 0, 21, 42 and 63, giving four pages; the
        // last page holds subList(63, 70), its 7 emotions.
        for (int start = 0; start < EMOTIONS.length; start += EMOTIONS_PER_PAGE) {
            final List<String> emotions = Arrays.asList(EMOTIONS)
                    .subList(start, Math.min(start + EMOTIONS_PER_PAGE, EMOTIONS.length));
            // Inflated against the pager only for its layout parameters and not attached; the
            // pager adapter adds the page.
            GridView grid = (GridView) inflater.inflate(R.layout.chat_emotion_grid, emotionPager, false);
            grid.setAdapter(new ArrayAdapter<String>(this, R.layout.chat_emotion_item, emotions));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Editable text = editText.getText();
                    // getSelectionStart gives -1 when the input has no selection, so that case
                    // inserts at the start.
                    int cursor = Math.max(editText.getSelectionStart(), 0);
                    text.insert(cursor, emotions.get(position));
                }
            });
            pages.add(grid);
        }
        emotionPager.setAdapter(new EmotionPagerAdapter(pages));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INVITE && resultCode == RESULT_OK) {
            // The text picked in SelectProjectToInviteActivity is sent as an ordinary text
            // message.
            msgAgent.sendText(data.getStringExtra("sendInfo"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the unsent text stays as the draft (an empty one clears it)
        TempMsgTable.getCurrentUserInstance().insertTempMsg(editText.getText().toString(), conv.getConversationId());
        // Messages received while the screen was open are not left counted as unread.
        IM.getInstance().clearUnread(conv.getConversationId());
    }

    @Override
    protected void onDestroy() {
        // Stops live messages from reaching this finished screen's list.
        IM.getInstance().removeMessageListener(messageListener);
        super.onDestroy();
    }

    public void back(View v) {
        finish();
    }

    /** Messages of the user on the right, the others' on the left; invites as project cards. */
    private class ChatMsgAdapter extends BaseListAdapter<AVIMMessage> {
        /**
         * The two view types let the list hand back only rows built from the same layout, since
         * getView inflates a layout only when convertView is null.
         */
        private static final int TYPE_OTHER = 0, TYPE_MINE = 1;

        ChatMsgAdapter(Context ctx, List<AVIMMessage> datas) {
            super(ctx, datas);
        }

        void add(AVIMMessage msg) {
            datas.add(msg);
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A message counts as the user's own when its sender id equals the current user's
            // object id.
            String selfId = AVUser.getCurrentUser().getObjectId();
            return selfId.equals(datas.get(position).getFrom()) ? TYPE_MINE : TYPE_OTHER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AVIMMessage msg = datas.get(position);
            boolean mine = getItemViewType(position) == TYPE_MINE;
            if (convertView == null) {
                convertView = inflater.inflate(mine ? R.layout.chat_item_right : R.layout.chat_item_left, parent, false);
            }
            TextView time = (TextView) convertView.findViewById(R.id.msg_time);
            ImageView head = (ImageView) convertView.findViewById(R.id.msg_head);
            TextView text = (TextView) convertView.findViewById(R.id.msg_text);
            View card = convertView.findViewById(R.id.msg_project);

            time.setText(TimeUtils.getDate(new Date(msg.getTimestamp())));
            // Other senders' avatars come from the user cache that loadUsers fills.
            UserService.displayAvatar(mine ? AVUser.getCurrentUser() : CacheService.lookupUser(msg.getFrom()), head);

            // A message carrying a project is drawn as a card; a recycled row may have been the
            // other kind, so both branches set the visibility of the text and of the card.
            final JSONObject project = MsgUtils.projectOfMsg(msg);
            if (project != null) {
                text.setVisibility(View.GONE);
                card.setVisibility(View.VISIBLE);
                ((TextView) card.findViewById(R.id.project_card_name)).setText(project.optString("name"));
                ((TextView) card.findViewById(R.id.project_card_type)).setText(project.optString("type"));
                ((TextView) card.findViewById(R.id.project_card_intro)).setText(project.optString("intro"));
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatActivity.this, ProjectDetailActivity.class);
                        // The project's "objectid" is passed as the "projectId" extra of
                        // ProjectDetailActivity.
                        intent.putExtra("projectId", project.optString("objectid"));
                        startActivity(intent);
                    }
                });
            } else {
                card.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setText(msg.getContent());
            }
            return convertView;
        }
    }
}
