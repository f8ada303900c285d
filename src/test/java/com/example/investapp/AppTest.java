package com.example.investapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.app.EditTextActivity;
import com.example.investapp.app.NumberActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.base.App;
import com.example.investapp.db.DBHelper;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.Project.ProjectType;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.AddRequestService;
import com.example.investapp.service.chat.chat.IM;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

	/**
	 * A project of the logged-in user as ProjectNewInfoActivity publishes it (the creator in "group"
	 * and an evaluation of their own), with members as ProjectMemberActivity adds them.
	 */
	protected static Project project(String name, String intro, ProjectType type, AVUser... members) throws Exception {
		Project p = new Project();
		p.setCreator(AVUser.getCurrentUser());
		p.setCreate_time(new Date());
		p.setName(name);
		p.setIntroduction(intro);
		p.setType(type);
		p.getRelation("group").add(AVUser.getCurrentUser());
		ProjectService.createProject(App.ctx, p);
		ProjectService.addProjectEval(App.ctx, AVUser.getCurrentUser(), p);
		for (AVUser m : members) {
			ProjectService.addProjectEval(App.ctx, m, p);
		}
		ProjectService.addMemberToProject(App.ctx, p, Arrays.asList(members));
		return p;
	}

	/** from asks to for friendship, with the message. Ends logged in as from. */
	protected static void request(AVUser from, AVUser to, String message) throws Exception {
		logIn(from);
		AddRequestService.createAddRequestInBackground(App.ctx, to, message);
		idle();
	}

	/** from asks, to agrees as NewFriendActivity does: friends the app's own way. Ends logged in as to. */
	protected static void befriend(AVUser from, AVUser to) throws Exception {
		request(from, to, "hi");
		logIn(to);
		final AVException[] error = {new AVException(0, "no answer")};
		AddRequestService.agreeAddRequest(AddRequestService.findAddRequests().get(0), new SaveCallback() {
			@Override
			public void done(AVException e) {
				error[0] = e;
			}
		});
		idle();
		assertNull(error[0]);
	}

	/** Starts the screen that `from` started last, as the system would. */
	protected static Activity open(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view and starts the screen it opens, which must be a `next`. */
	protected static <T extends Activity> T click(Activity from, View view, Class<T> next) {
		view.performClick();
		idle();
		return next.cast(open(from));
	}

	protected static ProjectDetailActivity openDetail(String projectId) {
		Intent i = new Intent(App.ctx, ProjectDetailActivity.class).putExtra("projectId", projectId);
		ProjectDetailActivity d = Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get();
		idle();
		return d;
	}

	/** Hands the result of the finished screen back to the screen that started it. */
	protected static void answer(Activity from, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** Clicks row `id` of `from`, types `text` in the editor it opens, saves and hands the result back. */
	protected static void edit(Activity from, int id, String text) {
		from.findViewById(id).performClick();
		Activity ed = open(from);
		EditText et = (EditText) ed.findViewById(R.id.text);
		shadowOf(ed).setCurrentFocus(et); // the field the layout focuses; Robolectric does not track it
		et.setText(text);
		if (ed instanceof NumberActivity) ((NumberActivity) ed).save(null);
		else ((EditTextActivity) ed).save(null);
		answer(from, ed);
	}
}
