/*
 * Checks that the per-user database is named after the logged-in user's object id, and that
 * comment flags and drafts written for one user stay apart from another user's and come back when
 * the first user logs in again.
 */
package com.example.investapp.db;

import com.avos.avoscloud.AVUser;
import com.example.investapp.AppTest;
import com.example.investapp.base.App;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The per-user database: comment flags, one draft per conversation, a database per user. */
public class UserDatabaseTest extends AppTest {

	@Test
	public void flagsAndDraftsAreKeptPerUser() throws Exception {
		AVUser b = newUser("13800000002", "乙");
		AVUser a = logIn(newUser("13800000001", "甲"));
		assertEquals("investapp_" + a.getObjectId() + ".db", DBHelper.getCurrentUserInstance(App.ctx).getDatabaseName());
		CommentTable comments = CommentTable.getCurrentUserInstance();
		comments.insertComment(1, "c1");          // read (NotificationActivity)
		comments.insertPollComment(1, "c2");      // listed, not read
		comments.insertPollComment(1, "c1");      // keeps c1's status
		comments.insertComment(1, "c2");          // keeps c2's poll flag
		comments.insertComment(0, "c3");
		// c3, inserted with 0, is in neither list, and the repeated inserts of c1 and c2 leave one
		// entry each.
		assertEquals(Arrays.asList("c1", "c2"), comments.selectComment());
		assertEquals(Arrays.asList("c1", "c2"), comments.selectPollComment());
		TempMsgTable drafts = TempMsgTable.getCurrentUserInstance();
		drafts.insertTempMsg("first", "conv1");
		drafts.insertTempMsg("second", "conv1");
		assertEquals("second", drafts.selectTempMsg("conv1"));
		// A conversation without a draft yields the empty string, and the second insert for conv1
		// replaced the first.
		assertEquals("", drafts.selectTempMsg("conv2"));

		logIn(b);  // after logOut's DBHelper.closeHelper
		assertEquals("investapp_" + b.getObjectId() + ".db", DBHelper.getCurrentUserInstance(App.ctx).getDatabaseName());
		assertEquals(Collections.emptyList(), CommentTable.getCurrentUserInstance().selectComment());
		assertEquals("", TempMsgTable.getCurrentUserInstance().selectTempMsg("conv1"));

		logIn(a);
		// Alice's flags and draft have outlived Bob's session.
		assertEquals(Arrays.asList("c1", "c2"), CommentTable.getCurrentUserInstance().selectPollComment());
		assertEquals("second", TempMsgTable.getCurrentUserInstance().selectTempMsg("conv1"));
	}
}
