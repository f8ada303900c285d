package com.example.investapp.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.MainActivity;
import com.example.investapp.app.PersonInfoActivity;
import com.example.investapp.app.chat.ChatActivity;
import com.example.investapp.base.App;
import com.example.investapp.service.chat.AddRequestService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The main screen on its conversation tab, and that tab's list. */
	private static ListView conversations(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.tab_conversation).performClick();
		idle();
		ListView list = (ListView) main.get().findViewById(R.id.conversation_list);
		shadowOf(list).populateItems();
		return list;
	}

	/** The chat screen that the next started activity of a is. */
	private static ActivityController<ChatActivity> nextChat(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		idle();
		return chat;
	}

	@Test
	public void messageFromPersonInfoIsReadInTheConversationList() throws Exception {
		AVUser a = newUser("13800000001", "Alice");
		AVUser b = newUser("13800000002", "Bob");
		logIn(a);
		AddRequestService.createAddRequestInBackground(App.ctx, b, "hi");
		idle();
		logIn(b);
		AddRequestService.agreeAddRequest(AddRequestService.findAddRequests().get(0), new SaveCallback() {
			@Override
			public void done(AVException e) {
			}
		});
		idle();

		logIn(a);
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class,
				new Intent().putExtra("userId", b.getObjectId())).setup().get();
		idle();
		info.findViewById(R.id.sendMsgBtn).performClick();
		idle();
		ActivityController<ChatActivity> chat = nextChat(info);
		((TextView) chat.get().findViewById(R.id.textEdit)).setText("hello Bob");
		chat.get().findViewById(R.id.sendBtn).performClick();
		idle();
		chat.pause().stop().destroy();

		logIn(b);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = conversations(main);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Alice", text(row, R.id.message_name));
		assertEquals("hello Bob", text(row, R.id.message_info));
		assertTrue(text(row, R.id.timetxt).matches("\\d\\d:\\d\\d"));
		assertEquals("1", text(row, R.id.message_num));
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_num_layout).getVisibility());

		shadowOf(list).performItemClick(0);
		idle();
		chat = nextChat(main.get());
		ListView messages = (ListView) chat.get().findViewById(R.id.messageList);
		shadowOf(messages).populateItems();
		assertEquals("hello Bob", text(messages.getChildAt(0), R.id.msg_text));
		chat.pause().stop().destroy();

		main.pause().resume();
		idle();
		list = conversations(main);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.message_num_layout).getVisibility());
	}
}
