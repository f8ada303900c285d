/*
 * Tests the comment notifications a project's creator receives. A comment left through the
 * project's detail screen lights the main screen's notice tip and is listed in
 * NotificationActivity with project, text and author; clicking it marks it read and opens the
 * project. The tip tracks comments not yet listed rather than unread ones, so listing hides it
 * while the row stays unread until clicked. Users are switched with logIn so each side acts as
 * itself.
 */
package com.example.investapp.notice;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.MainActivity;
import com.example.investapp.app.NotificationActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.Project.ProjectType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

	@Test
	public void unreadCommentOpensProject() throws Exception {
		// The creator owns the project; a second user then comments on it.
		AVUser creator = logIn(newUser("13800000001", "张三"));
		Project project = project("鱼塘", null, ProjectType.GAME);
		logIn(newUser("13800000002", "李四"));
		comment(project, "想了解一下");

		logIn(creator);
		// The controller is kept so the main screen can later be paused and resumed.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		View tip = main.get().findViewById(R.id.notice_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		NotificationActivity notices = openNotices(main.get());
		ListView list = notices.findViewById(R.id.notificationlist);
		// Unwrapped so counts and positions cover notification rows only, not header or footer
		// views.
		ListAdapter rows = rows(notices);
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, list);
		assertEquals("鱼塘", text(row, R.id.project_name));
		assertEquals("想了解一下", text(row, R.id.message_info));
		assertEquals("李四", text(row, R.id.message_name));
		main.pause().resume(); // back on the main screen: all listed, no tip
		idle();
		assertEquals(View.GONE, tip.getVisibility());

		// Clicking marks the comment read, removes it from the list and opens its project with
		// these extras.
		row.performClick();
		assertEquals(0, rows.getCount());
		Intent open = shadowOf(notices).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(project.getObjectId(), open.getStringExtra("projectId"));
		assertEquals("down", open.getStringExtra("command"));
		// read: listed no more
		assertEquals(0, rows(openNotices(main.get())).getCount());
	}

	/** A comment newer than those listed brings the tip back; the listed one stays unread. */
	@Test
	public void tipOnlyForCommentsNotListedYet() throws Exception {
		AVUser creator = logIn(newUser("13800000001", "张三"));
		Project project = project("鱼塘", null, ProjectType.GAME);
		AVUser viewer = logIn(newUser("13800000002", "李四"));
		comment(project, "第一条");
		logIn(creator);
		// Listing the first comment once makes it seen, not read.
		openNotices(Robolectric.buildActivity(MainActivity.class).setup().get());

		logIn(viewer);
		comment(project, "第二条");
		logIn(creator);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.notice_tip).getVisibility());
		NotificationActivity notices = openNotices(main.get());
		ListView list = notices.findViewById(R.id.notificationlist);
		// Both comments are listed, the newest first.
		assertEquals(2, rows(notices).getCount());
		assertEquals("第二条", text(rows(notices).getView(0, null, list), R.id.message_info));
	}

	/** The current user comments on the project through its detail screen's input bar. */
	private static void comment(Project project, String text) {
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		EditText input = detail.findViewById(R.id.textEdit);
		// The input gets focus before the text is set, as a user's tap would give it.
		shadowOf(detail).setCurrentFocus(input);
		input.setText(text);
		detail.findViewById(R.id.sendtxtBtn).performClick();
		idle();
	}

	/** The main screen's notification entry. */
	private static NotificationActivity openNotices(MainActivity main) {
		main.findViewById(R.id.notice_entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fails early if the entry starts some other screen.
		assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
		NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
		idle();
		return notices;
	}

	private static ListAdapter rows(NotificationActivity notices) {
		ListAdapter adapter = ((ListView) notices.findViewById(R.id.notificationlist)).getAdapter();
		// A list with headers or footers wraps its adapter, and the inner adapter holds the rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
