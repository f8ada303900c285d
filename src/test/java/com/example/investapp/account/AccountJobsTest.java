/*
 * Each test drives real screens under Robolectric. It builds every next activity from the intent
 * the previous one started, then checks both what the screens show and what the back end holds
 * afterwards. next() ties the flow together: it takes the latest started intent, asserts its
 * target class and returns it, so the test can build that screen. Results between screens are
 * passed back by hand with receiveResult.
 */
package com.example.investapp.account;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.AVOSCloudActivity;
import com.example.investapp.app.ChooseWorkActivity;
import com.example.investapp.app.GuideActivity;
import com.example.investapp.app.LoginActivity;
import com.example.investapp.app.MainActivity;
import com.example.investapp.app.MyInfoActivity;
import com.example.investapp.app.RegisterDetailActivity;
import com.example.investapp.app.RegisterPhoneActivity;
import com.example.investapp.app.SplashActivity;
import com.example.investapp.app.WelcomeActivity;
import com.example.investapp.base.App;
import com.example.investapp.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4: start, register by phone, register by form, log in and out. */
public class AccountJobsTest extends AppTest {

	/** The screen that a started next: checks its class and returns its intent. */
	static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one.
		// With none started the name is null and the assertion fails.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/**
	 * Sets the text directly, the same way typing would fill the field before the screen's action
	 * reads it.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void startGuideOnceThenButtonsOrMainAfterThreeSeconds() throws Exception {
		// The first start of WelcomeActivity goes to the guide, and the guide's start button leads
		// back to welcome.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(welcome, GuideActivity.class)).setup().get();
		guide.findViewById(R.id.startButton).performClick();
		next(guide, WelcomeActivity.class);

		// On the second start there is no guide; with no user logged in nothing is started even
		// after four seconds, and only the buttons lead on.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		welcome.findViewById(R.id.regButton).performClick();
		idle();
		next(welcome, RegisterPhoneActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.loginButton).performClick();
		idle();
		next(splash, LoginActivity.class);

		// When a user is logged in, welcome hides its login button and moves on after three
		// seconds: nothing at 2.9 s, MainActivity at 3.0 s, and then welcome finishes.
		logIn(newUser("13800000001", "甲"));
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.GONE, welcome.findViewById(R.id.loginButton).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		next(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
		// SplashActivity also goes straight to the main screen when a user is logged in.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		next(splash, MainActivity.class);
	}

	@Test
	public void registerByPhoneWithSmsCode() throws Exception {
		String phone = "13800000001";
		RegisterPhoneActivity first = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(first, R.id.phoneText, phone);
		first.next(null);
		RegisterDetailActivity detail = Robolectric.buildActivity(RegisterDetailActivity.class,
				next(first, RegisterDetailActivity.class)).setup().get();
		// Polls up to 100 times 20 ms, about two seconds, for the back end to record the code sent
		// to this phone.
		detail.sendSMS(detail.findViewById(R.id.getSMSCodebutton));
		for (int i = 0; i < 100 && AVOSCloud.getLastSMSCode(phone) == null; i++) {
			Thread.sleep(20);
		}
		String code = AVOSCloud.getLastSMSCode(phone);

		View work = detail.findViewById(R.id.workText);
		long t = SystemClock.uptimeMillis();
		// A down and an up at (1, 1) with the same time act as a tap on the work field, which must
		// start ChooseWorkActivity.
		work.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		work.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent chooseIntent = next(detail, ChooseWorkActivity.class);
		ChooseWorkActivity choose = Robolectric.buildActivity(ChooseWorkActivity.class, chooseIntent).setup().get();
		ListView works = (ListView) choose.findViewById(R.id.list_work);
		// Row 1 is picked here; the work saved at the end must equal that row's label.
		works.getAdapter().getView(1, null, works).performClick();
		// The chooser's result is handed back to the form by hand, as the system would do.
		shadowOf(detail).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

		type(detail, R.id.pwdText, "secret");
		type(detail, R.id.nameText, "张三");
		// A code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(detail, R.id.smsCodeText, code.equals("000000") ? "111111" : "000000");
		detail.registerDetail(null);
		idle();
		// The wrong code shows verify_fail and creates no user.
		assertEquals(detail.getString(R.string.verify_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AVUser.getQuery().count());

		type(detail, R.id.smsCodeText, code);
		detail.registerDetail(null);
		idle();
		// With the right code, registration leads to the login screen, and the new account logs in
		// with the chosen password.
		next(detail, LoginActivity.class);
		AVUser user = AVUser.logIn(phone, "secret");
		assertEquals("张三", user.getString("realName"));
		assertEquals("机构投资者", user.getString("work"));
		assertEquals(phone, user.getString("phone"));
		// Fields the phone form does not ask for are saved as empty strings, not left unset.
		assertEquals("", user.getString("school"));
		assertEquals("", user.getString("company"));
	}

	@Test
	public void registerByFormRefusesTakenUsername() throws Exception {
		// Round 0 registers lisi; round 1 sends the same username with another password, which
		// must show a dialog and start no screen.
		for (int round = 0; round < 2; round++) {
			AVOSCloudActivity form = Robolectric.buildActivity(AVOSCloudActivity.class).setup().get();
			type(form, R.id.usernameText, "lisi");
			type(form, R.id.passwordText, "pw" + round);
			type(form, R.id.emailText, "lisi@example.com");
			type(form, R.id.phoneText, "13800000003");
			form.register(null);
			idle();
			if (round == 0) {
				next(form, LoginActivity.class);
			} else {
				assertNull(shadowOf(form).getNextStartedActivity());
				assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			}
		}
		// Only the first round's password works and one user exists, so the refused round changed
		// nothing.
		AVUser user = AVUser.logIn("lisi", "pw0");
		assertEquals("lisi@example.com", user.getEmail());
		assertEquals("13800000003", user.getString("phone"));
		assertEquals(1, AVUser.getQuery().count());
	}

	@Test
	public void logInThenLogOutToWelcome() throws Exception {
		newUser("13800000001", "甲");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameText, "13800000001");
		// A wrong password starts no screen, logs no one in and shows a toast.
		type(login, R.id.passwordText, "wrong");
		login.findViewById(R.id.loginButton).performClick();
		idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(AVUser.getCurrentUser());
		assertTrue(ShadowToast.shownToastCount() > 0);
		type(login, R.id.passwordText, "pw13800000001");
		login.findViewById(R.id.loginButton).performClick();
		idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
		assertEquals("甲", AVUser.getCurrentUser().getString("realName"));

		main.findViewById(R.id.myinfo_entry).performClick();
		Intent myInfoIntent = next(main, MyInfoActivity.class);
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class, myInfoIntent).setup().get();
		idle();
		// Opened before logout so the test holds the user's database and can check that logout
		// closed it.
		SQLiteDatabase db = DBHelper.getCurrentUserInstance(App.ctx).getWritableDatabase();
		myInfo.findViewById(R.id.logoutlayout).performClick();
		// Logout takes effect at once, with no idle(): the user is gone, the database is closed
		// and MyInfo is finishing.
		assertNull(AVUser.getCurrentUser());
		assertFalse(db.isOpen());
		assertTrue(myInfo.isFinishing());
		// MyInfo's result is fed back to main, which must then start the welcome screen and
		// finish.
		shadowOf(main).receiveResult(myInfoIntent, shadowOf(myInfo).getResultCode(), shadowOf(myInfo).getResultIntent());
		next(main, WelcomeActivity.class);
		assertTrue(main.isFinishing());
	}
}
