/*
 * Checks the main screen under Robolectric: which fragment each tab puts in main_content, which
 * activity each side entry starts, and that back first closes an open filter popup and only then
 * finishes the activity.
 */
package com.example.investapp.main;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.FeedbackActivity;
import com.example.investapp.app.MainActivity;
import com.example.investapp.app.MyInfoActivity;
import com.example.investapp.app.NotificationActivity;
import com.example.investapp.fragment.ContactsFragment;
import com.example.investapp.fragment.ConversationFragment;
import com.example.investapp.fragment.ProjectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the main screen's tabs, entries and back key. */
public class MainScreenTest extends AppTest {

	private static Class<?> shown(MainActivity main) {
		// The fragment now in main_content; the tests expect one to be there.
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		return f.getClass();
	}

	private static String opened(MainActivity main, int entry) {
		// Each call reads, and so uses up, the intent the click started.
		main.findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tabsEntriesAndBackClosingTheFilterPopupFirst() throws Exception {
		logIn(newUser("13800000001", "甲"));
		// The projects tab is the one shown at start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals(ProjectFragment.class, shown(main));
		main.findViewById(R.id.tab_conversation).performClick();
		idle();
		assertEquals(ConversationFragment.class, shown(main));
		main.findViewById(R.id.tab_contacts).performClick();
		idle();
		assertEquals(ContactsFragment.class, shown(main));

		assertEquals(MyInfoActivity.class.getName(), opened(main, R.id.myinfo_entry));
		assertEquals(NotificationActivity.class.getName(), opened(main, R.id.notice_entry));
		assertEquals(FeedbackActivity.class.getName(), opened(main, R.id.feedback_entry));

		main.findViewById(R.id.tab_project).performClick();
		idle();
		assertEquals(ProjectFragment.class, shown(main));
		View industry = main.findViewById(R.id.all_field);
		// A down and an up at the same moment inside the field act as a tap that opens the filter
		// popup.
		long t = SystemClock.uptimeMillis();
		industry.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		industry.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The first back only dismisses the popup and keeps the activity; the second finishes it.
		main.onBackPressed();
		assertFalse(popup.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
