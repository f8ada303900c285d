package com.example.investapp.detail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeleteProjectTest extends DetailTest {

	/** Job 17: "删除项目" in the more sheet makes a member leave, and deletes the creator's project with its evaluations. */
	@Test
	public void memberLeavesAndCreatorDeletes() throws Exception {
		AVUser member = newUser("13800000002", "乙");
		AVUser creator = logIn(newUser("13800000001", "甲"));
		Project left = withMember(newProject("鱼塘"), member);
		Project deleted = withMember(newProject("果园"), member);

		logIn(member);
		deleteFromSheet(openDetail(left.getObjectId()));
		assertEquals(Collections.singletonList(creator), ProjectService.getMembersInProject(left));
		assertNull(ProjectService.getProjectEvalByUser(member, left));
		assertNotNull(ProjectService.getProjectEvalByUser(creator, left));

		logIn(creator);
		deleteFromSheet(openDetail(deleted.getObjectId()));
		List<Project> projects = ProjectService.getAllMyProjects(0, 10);
		assertEquals(1, projects.size());
		assertEquals(left, projects.get(0));
		assertNull(ProjectService.getProjectEvalByUser(creator, deleted));
		assertNull(ProjectService.getProjectEvalByUser(member, deleted));
	}

	/** Adds the user as ProjectMemberActivity does: an evaluation, then the group. */
	static Project withMember(Project project, AVUser user) throws Exception {
		ProjectService.addProjectEval(App.ctx, user, project);
		ProjectService.addMemberToProject(App.ctx, project, Collections.singletonList(user));
		return project;
	}

	static void deleteFromSheet(ProjectDetailActivity detail) {
		View more = detail.findViewById(R.id.morebtn);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		button(sheet.getWindow().getDecorView(), "删除项目").performClick();
		idle();
		assertTrue(detail.isFinishing());
		assertEquals(3, shadowOf(detail).getResultCode());
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
