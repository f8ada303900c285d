package com.example.investapp.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.example.investapp.R;
import com.example.investapp.adapter.CommentListAdapter;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.entity.Comment;
import com.example.investapp.entity.Project;
import com.example.investapp.service.CommentService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.IM;
import com.example.investapp.util.MD5Tool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends DetailTest {

	/**
	 * Job 15: a viewer comments, the creator replies to them and deletes his reply; each recipient
	 * gets the hidden notice, which shows nothing in their chat.
	 */
	@Test
	public void commentReplyAndDelete() throws Exception {
		AVUser creator = logIn(newUser("13800000001", "甲"));
		Project project = newProject("鱼塘");
		AVUser viewer = logIn(newUser("13800000002", "乙"));
		send(openDetail(project.getObjectId()), "想了解一下");

		logIn(creator);
		assertEquals(0, IM.getInstance().getRooms().size());
		assertEquals(MD5Tool.getMd5("HIDE"), lastMessageWith(viewer).getContent());
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		ListView list = (ListView) detail.findViewById(R.id.comment_list);
		CommentListAdapter comments = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, comments.getCount());
		comments.getView(0, null, list).findViewById(R.id.replyBtn).performClick();
		EditText input = (EditText) detail.findViewById(R.id.textEdit);
		assertEquals("回复乙:", input.getHint().toString());
		send(detail, "欢迎");
		assertEquals(2, comments.getCount());
		Comment reply = comments.getDatas().get(1);
		assertEquals(viewer, reply.getToUser());
		assertEquals("回复乙:欢迎", ((TextView) comments.getView(1, null, list).findViewById(R.id.content)).getText().toString());
		assertEquals("留言或者回复", input.getHint().toString());

		comments.getView(1, null, list).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, comments.getCount());
		assertEquals(1, CommentService.getComments(0, 10, project).size());

		logIn(viewer);
		assertEquals(0, IM.getInstance().getRooms().size());
		AVIMMessage notice = lastMessageWith(creator);
		assertEquals(creator.getObjectId(), notice.getFrom());
		assertEquals(MD5Tool.getMd5("HIDE"), notice.getContent());
	}

	static void send(ProjectDetailActivity detail, String text) {
		EditText input = (EditText) detail.findViewById(R.id.textEdit);
		shadowOf(detail).setCurrentFocus(input);
		input.setText(text);
		detail.findViewById(R.id.sendtxtBtn).performClick();
		idle();
	}

	/** The last message of the current user's one-to-one conversation with the user. */
	static AVIMMessage lastMessageWith(AVUser user) {
		final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();
		ConvManager.getInstance().fetchConvWithUserId(user.getObjectId(), new AVIMConversationCreatedCallback() {
			@Override
			public void done(AVIMConversation conv, AVException e) {
				conv.queryMessages(new AVIMMessagesQueryCallback() {
					@Override
					public void done(List<AVIMMessage> history, AVException e) {
						messages.addAll(history);
					}
				});
			}
		});
		idle();
		assertTrue("no message", messages.size() > 0);
		return messages.get(messages.size() - 1);
	}
}
