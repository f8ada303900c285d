package com.example.investapp.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.example.investapp.AppTest;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.avobject.AddRequest;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.AddRequestService;

import org.robolectric.Robolectric;

import java.util.Date;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the detail screen's tests share: a project as its creator publishes it, friends, navigation. */
abstract class DetailTest extends AppTest {

	/** A project of the current user, stored as ProjectNewInfoActivity publishes one. */
	static Project newProject(String name) throws AVException {
		Project project = new Project();
		project.setCreator(AVUser.getCurrentUser());
		project.setCreate_time(new Date());
		project.setName(name);
		project.setIntroduction(name + "简介");
		project.setType(Project.ProjectType.GAME);
		project.getRelation("group").add(AVUser.getCurrentUser());
		ProjectService.createProject(App.ctx, project);
		ProjectService.addProjectEval(App.ctx, AVUser.getCurrentUser(), project);
		return project;
	}

	/** a asks, b agrees: friends the app's own way. Ends logged in as b. */
	static void befriend(AVUser a, AVUser b) throws Exception {
		logIn(a);
		AddRequestService.createAddRequestInBackground(App.ctx, b, "你好");
		idle();
		logIn(b);
		AddRequest request = AddRequestService.findAddRequests().get(0);
		final AVException[] error = {new AVException(0, "no answer")};
		AddRequestService.agreeAddRequest(request, new com.avos.avoscloud.SaveCallback() {
			@Override
			public void done(AVException e) {
				error[0] = e;
			}
		});
		idle();
		if (error[0] != null) {
			throw error[0];
		}
	}

	static ProjectDetailActivity openDetail(String projectId) {
		Intent intent = new Intent(App.ctx, ProjectDetailActivity.class).putExtra("projectId", projectId);
		ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup().get();
		idle();
		return detail;
	}

	/** Clicks the view and starts the screen that the click opened. */
	static <T extends Activity> T click(Activity from, View view, Class<T> next) {
		view.performClick();
		idle();
		return start(from, next);
	}

	static <T extends Activity> T start(Activity from, Class<T> next) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(next.getSimpleName() + " not started", intent);
		T activity = Robolectric.buildActivity(next, intent).setup().get();
		idle();
		return activity;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void answer(Activity from, Activity finished) {
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}
}
