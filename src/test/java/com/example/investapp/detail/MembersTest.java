package com.example.investapp.detail;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.ChooseContactActivity;
import com.example.investapp.app.PersonInfoActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.app.ProjectMemberActivity;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.Room;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.chat.IM;
import com.example.investapp.view.ExpandGridView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MembersTest extends DetailTest {

	/**
	 * Job 13: the creator adds two friends as members (each gets an evaluation and the project card
	 * in chat), removes one, and opens a member's profile.
	 */
	@Test
	public void creatorAddsAndRemovesMembers() throws Exception {
		AVUser creator = newUser("13800000001", "甲");
		AVUser friend = newUser("13800000002", "乙");
		AVUser other = newUser("13800000003", "丙");
		befriend(other, creator);
		befriend(friend, creator);
		Project project = newProject("鱼塘");
		ProjectDetailActivity detail = openDetail(project.getObjectId());

		ProjectMemberActivity members = click(detail, detail.findViewById(R.id.project_group), ProjectMemberActivity.class);
		ExpandGridView grid = (ExpandGridView) members.findViewById(R.id.usersGrid);
		ListAdapter cells = grid.getAdapter();
		assertEquals(1 + 2, cells.getCount());
		ChooseContactActivity choose = click(members, cells.getView(1, null, grid), ChooseContactActivity.class);
		ListView contacts = (ListView) choose.findViewById(R.id.list_contact);
		assertEquals(2, contacts.getAdapter().getCount());
		contacts.getAdapter().getView(0, null, contacts).performClick();
		contacts.getAdapter().getView(1, null, contacts).performClick();
		choose.findViewById(R.id.comfirmbtn).performClick();
		answer(members, choose);
		assertEquals(3, ProjectService.getMembersInProject(project).size());
		assertNotNull(ProjectService.getProjectEvalByUser(friend, project));
		assertNotNull(ProjectService.getProjectEvalByUser(other, project));

		cells.getView(cells.getCount() - 1, null, grid).performClick();
		int removed = ((AVUser) cells.getItem(1)).equals(other) ? 1 : 2;
		cells.getView(removed, null, grid).findViewById(R.id.iv_msg_tips).performClick();
		idle();
		List<AVUser> group = ProjectService.getMembersInProject(project);
		assertEquals(2, group.size());
		assertTrue(group.contains(friend));
		assertNull(ProjectService.getProjectEvalByUser(other, project));

		cells.getView(1, null, grid).performClick();
		Intent profile = shadowOf(members).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.getObjectId(), profile.getStringExtra("userId"));
		members.back(null);
		answer(detail, members);
		assertEquals("2个", ((TextView) detail.findViewById(R.id.numberOfGroup)).getText().toString());

		logIn(friend);
		List<Room> rooms = IM.getInstance().getRooms();
		assertEquals(1, rooms.size());
		assertEquals(1, rooms.get(0).getUnreadCount());
		String card = rooms.get(0).getLastMsg().getContent();
		assertTrue(card, card.startsWith("//PROJECT:") && card.contains(project.getObjectId()));
	}
}
