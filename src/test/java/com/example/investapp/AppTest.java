package com.example.investapp;

import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.example.investapp.base.App;
import com.example.investapp.db.DBHelper;
import com.example.investapp.service.chat.chat.IM;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: an empty back end and no one logged in at the start of each test; the app's
 * background tasks run at once, and idle() delivers what they post to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetBackEnd() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AVOSCloud.resetForTest();
	}

	@After
	public void closeUser() {
		logOut();
	}

	/** Runs the main thread until nothing is left to do now. */
	protected static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A user signed up with username = phone, as the register screens do, then logged out. */
	protected static AVUser newUser(String phone, String realName) throws Exception {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword("pw" + phone);
		user.put("realName", realName);
		user.put("phone", phone);
		user.signUp();
		AVUser.logOut();
		return user;
	}

	/** Logs in as the app's login screen does: the back end, then chat. */
	protected static AVUser logIn(AVUser user) throws Exception {
		logOut();
		AVUser current = AVUser.logIn(user.getUsername(), "pw" + user.getUsername());
		IM.getInstance().open(current.getObjectId());
		idle();
		return current;
	}

	/** Logs out as MyInfoActivity does: chat, the user's database, then the back end. */
	protected static void logOut() {
		IM.getInstance().close();
		if (AVUser.getCurrentUser() != null) {
			DBHelper.getCurrentUserInstance(App.ctx).closeHelper();
		}
		AVUser.logOut();
		idle();
	}
}
