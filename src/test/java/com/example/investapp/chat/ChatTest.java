/*
 * Exercises the chat features end to end under Robolectric, using users made and logged in through
 * AppTest helpers and clicks on real views. Screens are opened with open, which records each
 * controller so closeScreens can tear down any still running. A message, a project invite, a draft
 * with an emotion and a comment notice each go from one user's screen to the other user's
 * conversation list on MainActivity. That list is read through conversations, and a chat is then
 * opened from the intent the previous screen started, through nextChat. Each test calls idle after
 * an action before checking its effect.
 */
package com.example.investapp.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.MainActivity;
import com.example.investapp.app.PersonInfoActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.app.SelectProjectToInviteActivity;
import com.example.investapp.app.chat.ChatActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Comment;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.AddRequestService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.MsgAgent;
import com.example.investapp.util.MD5Tool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {
	/**
	 * Controllers opened through open, kept so closeScreens can destroy the ones a test did not
	 * close itself.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Closes the screens left open, so no listener of theirs outlives the test. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			// Tests destroy their chat screens themselves, so those are skipped instead of being
			// driven through pause, stop and destroy a second time.
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
	}

	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setup moves the activity through create, start and resume to a visible state; the intent
		// is null for MainActivity, and the controller is recorded for closeScreens before idle
		// runs.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		idle();
		return c;
	}

	private static String text(View root, int id) {
		// Fails with ClassCastException if the view is no TextView, or NullPointerException if
		// root has no view with that id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The main screen on its conversation tab, and that tab's list. */
	private static ListView conversations(ActivityController<MainActivity> main) {
		// The tab is clicked on every call, and populateItems then makes the shadow build the row
		// views so getChildAt returns rows instead of null.
		main.get().findViewById(R.id.tab_conversation).performClick();
		idle();
		ListView list = (ListView) main.get().findViewById(R.id.conversation_list);
		shadowOf(list).populateItems();
		return list;
	}

	/** The chat screen that the next started activity of a is. */
	private ActivityController<ChatActivity> nextChat(Activity a) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each launch is opened
		// once.
		return open(ChatActivity.class, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void messageFromPersonInfoIsReadInTheConversationList() throws Exception {
		AVUser a = newUser("13800000001", "Alice");
		AVUser b = newUser("13800000002", "Bob");
		logIn(a);
		// Alice asks to add Bob and Bob agrees to the first request found, which is what makes
		// sendMsgBtn visible on Bob's profile for Alice; the callback ignores its result.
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
		PersonInfoActivity info = open(PersonInfoActivity.class,
				new Intent().putExtra("userId", b.getObjectId())).get();
		assertEquals(View.VISIBLE, info.findViewById(R.id.sendMsgBtn).getVisibility());
		info.findViewById(R.id.sendMsgBtn).performClick();
		idle();
		// The click on sendMsgBtn started ChatActivity, opened here as a second controller.
		ActivityController<ChatActivity> chat = nextChat(info);
		((TextView) chat.get().findViewById(R.id.textEdit)).setText("hello Bob");
		chat.get().findViewById(R.id.sendBtn).performClick();
		idle();
		// The chat is destroyed before Bob logs in, so Bob sees the message only through his list.
		chat.pause().stop().destroy();

		logIn(b);
		ActivityController<MainActivity> main = open(MainActivity.class, null);
		ListView list = conversations(main);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Alice", text(row, R.id.message_name));
		assertEquals("hello Bob", text(row, R.id.message_info));
		// The time is two digits, a colon and two digits, as in "14:05", so it is checked by
		// pattern, not by value.
		assertTrue(text(row, R.id.timetxt).matches("\\d\\d:\\d\\d"));
		// One unread message gives the badge text "1" and a visible badge layout.
		assertEquals("1", text(row, R.id.message_num));
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_num_layout).getVisibility());

		// Opening the row starts a chat whose first message row holds Alice's text.
		shadowOf(list).performItemClick(0);
		idle();
		chat = nextChat(main.get());
		ListView messages = (ListView) chat.get().findViewById(R.id.messageList);
		shadowOf(messages).populateItems();
		assertEquals("hello Bob", text(messages.getChildAt(0), R.id.msg_text));
		chat.pause().stop().destroy();

		// After the chat was opened and closed, the main screen is paused and resumed and the list
		// read again; the badge layout must then be gone.
		main.pause().resume();
		idle();
		list = conversations(main);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.message_num_layout).getVisibility());
	}

	@Test
	public void projectInviteShowsAsACardAndAsItsNameInTheList() throws Exception {
		AVUser b = newUser("13800000002", "Bob");
		logIn(newUser("13800000001", "Alice"));
		Project project = new Project();
		project.setCreator(AVUser.getCurrentUser());
		project.setName("Robot");
		project.setType(Project.ProjectType.HARDWARE);
		// The quotes and the line break must reach the card unchanged.
		project.setIntroduction("Arms \"and\"\nlegs");
		ProjectService.createProject(App.ctx, project);
		ActivityController<MainActivity> main = open(MainActivity.class, null);
		// goByUserId starts a chat with Bob from the main screen; no friendship is set up in this
		// test.
		ChatActivity.goByUserId(main.get(), b.getObjectId());
		idle();
		ActivityController<ChatActivity> chat = nextChat(main.get());

		chat.get().findViewById(R.id.inviteBtn).performClick();
		// The picker's intent is kept so the result can be delivered against the same request.
		Intent pick = shadowOf(chat.get()).getNextStartedActivity();
		SelectProjectToInviteActivity select = open(SelectProjectToInviteActivity.class, pick).get();
		ListView projects = (ListView) select.findViewById(R.id.list_project);
		shadowOf(projects).populateItems();
		// getHeaderViewsCount skips any header rows, so this clicks the first project row.
		projects.getChildAt(projects.getHeaderViewsCount()).performClick();
		// The picker's result intent is handed to the chat as RESULT_OK for the pick request, as
		// on a return from the picker.
		shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		idle();

		ListView messages = (ListView) chat.get().findViewById(R.id.messageList);
		shadowOf(messages).populateItems();
		View row = messages.getChildAt(0);
		// An invite row hides the plain text view and shows a project card; HARDWARE appears as
		// "智能硬件".
		assertEquals(View.GONE, row.findViewById(R.id.msg_text).getVisibility());
		assertEquals("Robot", text(row, R.id.project_card_name));
		assertEquals("智能硬件", text(row, R.id.project_card_type));
		assertEquals("Arms \"and\"\nlegs", text(row, R.id.project_card_intro));
		// Tapping the card starts ProjectDetailActivity with projectId set to the project's object
		// id.
		row.findViewById(R.id.msg_project).performClick();
		Intent detail = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(project.getObjectId(), detail.getStringExtra("projectId"));
		chat.pause().stop().destroy();

		main.pause().resume();
		// In the conversation list the invite reads as the project's name.
		assertEquals("Robot", text(conversations(main).getChildAt(0), R.id.message_info));
	}

	@Test
	public void emotionsGoIntoTheInputAndUnsentTextStaysAsDraft() throws Exception {
		AVUser b = newUser("13800000002", "Bob");
		logIn(newUser("13800000001", "Alice"));
		ActivityController<MainActivity> main = open(MainActivity.class, null);
		ChatActivity.goByUserId(main.get(), b.getObjectId());
		idle();
		ActivityController<ChatActivity> chat = nextChat(main.get());
		EditText edit = (EditText) chat.get().findViewById(R.id.textEdit);
		edit.setText("hello");
		chat.get().findViewById(R.id.sendBtn).performClick();
		idle();

		edit.setText("ok");
		// The cursor is at 2, the end of "ok", so the emotion lands after it.
		edit.setSelection(2);
		chat.get().findViewById(R.id.emotionBtn).performClick();
		ViewPager pager = (ViewPager) chat.get().findViewById(R.id.emotionPager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Page 1 of the emotion pager is built directly and its first item taken; clicking
		// position 0 must insert that string at the cursor, giving "ok" followed by it.
		GridView page = (GridView) pager.getAdapter().instantiateItem(pager, 1);
		String emotion = (String) page.getAdapter().getItem(0);
		page.performItemClick(null, 0, 0);
		assertEquals("ok" + emotion, edit.getText().toString());
		// "ok" plus the emotion is still unsent when the chat closes.
		chat.pause().stop().destroy();

		main.pause().resume();
		// The list row shows the unsent text after the "[草稿]" prefix, and reopening the chat puts
		// it back into the input.
		assertEquals("[草稿]ok" + emotion, text(conversations(main).getChildAt(0), R.id.message_info));
		ChatActivity.goByUserId(main.get(), b.getObjectId());
		idle();
		chat = nextChat(main.get());
		assertEquals("ok" + emotion, ((EditText) chat.get().findViewById(R.id.textEdit)).getText().toString());
		chat.pause().stop().destroy();
	}

	@Test
	public void commentNoticeIsNoMessageAndShowsTheNotificationTip() throws Exception {
		final AVUser b = newUser("13800000002", "Bob");
		AVUser a = newUser("13800000001", "Alice");
		logIn(b);
		ActivityController<MainActivity> main = open(MainActivity.class, null);
		// Looked up while Bob is logged in and kept across the user switches; it starts hidden.
		View tip = main.get().findViewById(R.id.notice_tip);
		assertEquals(View.GONE, tip.getVisibility());

		// Alice comments on her project to Bob, and notifies him as ProjectDetailActivity does
		logIn(a);
		Project project = new Project();
		project.setCreator(AVUser.getCurrentUser());
		project.setName("Robot");
		ProjectService.createProject(App.ctx, project);
		Comment comment = new Comment();
		comment.setContent("nice");
		comment.setProject(project);
		comment.setFromUser(AVUser.getCurrentUser());
		comment.setToUser(b);
		comment.save();
		// Alice sends Bob "hi" and the MD5 digest of "HIDE"; the asserts below show that only "hi"
		// is listed and counted, while the tip turns visible.
		ConvManager.getInstance().fetchConvWithUserId(b.getObjectId(), new AVIMConversationCreatedCallback() {
			@Override
			public void done(AVIMConversation conv, AVException e) {
				new MsgAgent(conv).sendText("hi");
				new MsgAgent(conv).sendText(MD5Tool.getMd5("HIDE"));
			}
		});
		idle();

		logIn(b);
		// The tip changes on Bob's main screen, still open from before, once he logs in again.
		assertEquals(View.VISIBLE, tip.getVisibility());
		ListView list = conversations(main);
		assertEquals(1, list.getCount());
		assertEquals("hi", text(list.getChildAt(0), R.id.message_info));
		assertEquals("1", text(list.getChildAt(0), R.id.message_num));
		shadowOf(list).performItemClick(0);
		idle();
		ActivityController<ChatActivity> chat = nextChat(main.get());
		// The chat holds one message, so the digest text is not shown as a message either.
		assertEquals(1, ((ListView) chat.get().findViewById(R.id.messageList)).getCount());
		chat.pause().stop().destroy();
	}
}
