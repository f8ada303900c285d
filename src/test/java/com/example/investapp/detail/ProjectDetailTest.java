/*
 * Drives the project detail screen and the screens it starts, then checks what was stored through
 * ProjectService, CommentService and the chat classes. Each test makes users, logs one in, creates
 * a project with the project helper, opens it with openDetail and clicks real views. A child
 * screen opened by click acts and is then passed with its starter to answer before the starter's
 * texts are read. The static helpers read list rows and texts, send a comment with focus, pick the
 * delete entry of the more sheet, write files to attach and fetch the last chat message with a
 * user. The logged-in user decides what each screen shows, so the logIn calls fix the order of the
 * steps.
 */
package com.example.investapp.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.adapter.CommentListAdapter;
import com.example.investapp.app.AttachActivity;
import com.example.investapp.app.ChooseContactActivity;
import com.example.investapp.app.ChooseCooperatorActivity;
import com.example.investapp.app.ChooseProjectStatusActivity;
import com.example.investapp.app.EditTextActivity;
import com.example.investapp.app.InvestActivity;
import com.example.investapp.app.PersonInfoActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.app.ProjectMemberActivity;
import com.example.investapp.app.QualityActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Attach;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.Project.ProjectStatus;
import com.example.investapp.entity.Project.ProjectType;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.entity.Room;
import com.example.investapp.service.CommentService;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.IM;
import com.example.investapp.util.MD5Tool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-17: what starts from a project's detail screen. */
public class ProjectDetailTest extends AppTest {

	/** Job 12: the evaluation rows save contact way, jintiao, source, rating and status. */
	@Test
	public void evaluate() throws Exception {
		AVUser creator = logIn(newUser("13800000001", "甲"));
		Project project = project("鱼塘", "鱼塘简介", ProjectType.GAME);
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		edit(detail, R.id.contactway, "微信 yutang");
		edit(detail, R.id.jintiao, "天使轮");
		edit(detail, R.id.source, "朋友介绍");
		QualityActivity quality = click(detail, detail.findViewById(R.id.quality), QualityActivity.class);
		// Row 4 of the rating list gives the text "四星" and a stored rating of 4.
		row(quality, R.id.quality_list, 4).performClick();
		answer(detail, quality);
		ChooseProjectStatusActivity status = click(detail, detail.findViewById(R.id.states), ChooseProjectStatusActivity.class);
		// Row 2 of the status list gives "融资完成" and ProjectStatus.COMPLETE.
		row(status, R.id.list_status, 2).performClick();
		answer(detail, status);

		assertEquals("四星", text(detail, R.id.qualitytxt));
		assertEquals("融资完成", text(detail, R.id.statustxt));
		assertEquals("天使轮", text(detail, R.id.jintiaotxt));
		// Contact, jintiao, rating and status are read from the creator's own evaluation, while
		// source is checked on the project itself.
		ProjectEval eval = ProjectService.getProjectEvalByUser(creator, project);
		assertEquals("微信 yutang", eval.getContact());
		assertEquals("天使轮", eval.getJintiao());
		assertEquals(4, eval.getRating());
		assertEquals(ProjectStatus.COMPLETE, eval.getStatus());
		assertEquals("朋友介绍", ProjectService.getProjectById(project.getObjectId()).getSource());
	}

	/**
	 * Backing out of an editor changes nothing; a viewer without an evaluation gets no evaluation
	 * rows, no more button and no attachment editing; a project that does not load hides the input bar.
	 */
	@Test
	public void detailFollowsTheViewer() throws Exception {
		AVUser creator = logIn(newUser("13800000001", "甲"));
		Project project = project("鱼塘", "鱼塘简介", ProjectType.GAME);
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		EditTextActivity editor = click(detail, detail.findViewById(R.id.contactway), EditTextActivity.class);
		((EditText) editor.findViewById(R.id.text)).setText("微信");
		// Back is pressed with typed text still in the focused field; the contact stays "未填写" on
		// screen and null in storage.
		shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.text));
		editor.back(null);
		answer(detail, editor);
		assertEquals("未填写", text(detail, R.id.contactwaytxt));
		assertNull(ProjectService.getProjectEvalByUser(creator, project).getContact());

		// A second user without an evaluation of the project sees neither the evaluation rows nor
		// the edit and more buttons, and the attachment screen offers no edit button.
		logIn(newUser("13800000002", "乙"));
		detail = openDetail(project.getObjectId());
		assertEquals(View.GONE, detail.findViewById(R.id.visibleforme).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.editbasicinfo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.morebtn).getVisibility());
		AttachActivity attach = click(detail, detail.findViewById(R.id.getattach), AttachActivity.class);
		assertEquals(View.GONE, attach.findViewById(R.id.editattachbtn).getVisibility());

		// "missing" is no saved project's id; the screen still opens but hides its bottom input
		// bar.
		assertEquals(View.GONE, openDetail("missing").findViewById(R.id.bottomLayout).getVisibility());
	}

	/** Job 13: two friends added as members (an evaluation and the project card in chat each), one removed, a profile opened. */
	@Test
	public void members() throws Exception {
		AVUser creator = newUser("13800000001", "甲");
		AVUser friend = newUser("13800000002", "乙");
		AVUser other = newUser("13800000003", "丙");
		// Both users become friends of the creator before the project exists, so the chooser can
		// offer them.
		befriend(other, creator);
		befriend(friend, creator);
		Project project = project("鱼塘", "鱼塘简介", ProjectType.GAME);
		ProjectDetailActivity detail = openDetail(project.getObjectId());

		ProjectMemberActivity members = click(detail, detail.findViewById(R.id.project_group), ProjectMemberActivity.class);
		ListAdapter cells = ((GridView) members.findViewById(R.id.usersGrid)).getAdapter();
		// One member, the creator, plus two action cells: cell 1 opens the contact chooser and the
		// last cell switches to removal, as used below.
		assertEquals(1 + 2, cells.getCount());
		ChooseContactActivity choose = click(members, cells.getView(1, null, null), ChooseContactActivity.class);
		assertEquals(2, list(choose, R.id.list_contact).getCount());
		// Both friends are ticked, then the chooser is confirmed and handed back to the member
		// screen.
		row(choose, R.id.list_contact, 0).performClick();
		row(choose, R.id.list_contact, 1).performClick();
		ImageView tick = (ImageView) row(choose, R.id.list_contact, 0).findViewById(R.id.checked); // a redrawn row keeps its tick
		assertEquals(R.drawable.ic_tick_sl, shadowOf(tick.getDrawable()).getCreatedFromResId());
		choose.findViewById(R.id.comfirmbtn).performClick();
		answer(members, choose);
		// The creator plus the two added gives 3, and each added member now has an evaluation of
		// the project.
		assertEquals(3, ProjectService.getMembersInProject(project).size());
		assertNotNull(ProjectService.getProjectEvalByUser(friend, project));
		assertNotNull(ProjectService.getProjectEvalByUser(other, project));
		// With three members the add cell moves to index 3 (cells 0 to 2 are members, 4 is
		// removal), and the chooser is empty since every friend of the creator is already a
		// member.
		choose = click(members, cells.getView(3, null, null), ChooseContactActivity.class);
		assertEquals(0, list(choose, R.id.list_contact).getCount());

		cells.getView(cells.getCount() - 1, null, null).performClick();
		// The grid order of the two added members is not fixed, so the cell holding other is
		// picked; afterwards friend is at cell 1.
		int removed = other.equals(cells.getItem(1)) ? 1 : 2;
		// In removal mode each member cell carries a delete mark; removing other also removes
		// other's evaluation.
		cells.getView(removed, null, null).findViewById(R.id.iv_msg_tips).performClick();
		idle();
		assertEquals(2, ProjectService.getMembersInProject(project).size());
		assertNull(ProjectService.getProjectEvalByUser(other, project));
		cells.getView(1, null, null).performClick();
		Intent profile = shadowOf(members).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.getObjectId(), profile.getStringExtra("userId"));
		// Going back hands the member screen to the detail screen, which then shows "2个" for two
		// members.
		members.back(null);
		answer(detail, members);
		assertEquals("2个", text(detail, R.id.numberOfGroup));

		logIn(friend);
		// The friend has one conversation with one unread message: a project card whose text
		// starts with "//PROJECT:" and holds the project's object id.
		List<Room> rooms = IM.getInstance().getRooms();
		assertEquals(1, rooms.size());
		assertEquals(1, rooms.get(0).getUnreadCount());
		String card = rooms.get(0).getLastMsg().getContent();
		assertTrue(card, card.startsWith("//PROJECT:") && card.contains(project.getObjectId()));
		// a member whose friend is the creator, also a member, is offered no one
		detail = openDetail(project.getObjectId());
		members = click(detail, detail.findViewById(R.id.project_group), ProjectMemberActivity.class);
		// With two members, cell 2 is the add cell.
		choose = click(members, ((GridView) members.findViewById(R.id.usersGrid)).getAdapter().getView(2, null, null), ChooseContactActivity.class);
		assertEquals(0, list(choose, R.id.list_contact).getCount());
		// chat unreachable: the creator still adds the member
		logIn(creator);
		IM.getInstance().close();
		detail = openDetail(project.getObjectId());
		members = click(detail, detail.findViewById(R.id.project_group), ProjectMemberActivity.class);
		// Two members remain, so cell 2 is the add cell again, and other is offered; after
		// confirming, the count is back to 3.
		choose = click(members, ((GridView) members.findViewById(R.id.usersGrid)).getAdapter().getView(2, null, null), ChooseContactActivity.class);
		row(choose, R.id.list_contact, 0).performClick();
		choose.findViewById(R.id.comfirmbtn).performClick();
		answer(members, choose);
		assertEquals(3, ProjectService.getMembersInProject(project).size());
	}

	/** Job 14: attachments listed, one downloaded and opened by its type, a ticked one deleted by the creator. */
	@Test
	public void attachments() throws Exception {
		logIn(newUser("13800000001", "甲"));
		Project project = project("鱼塘", "鱼塘简介", ProjectType.GAME);
		// Two files written to the cache directory by document are stored as attachments of the
		// project.
		ProjectService.saveAttachment(project, document("计划书.pdf", "%PDF 计划"));
		ProjectService.saveAttachment(project, document("介绍.pptx", "幻灯片"));
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		AttachActivity attach = click(detail, detail.findViewById(R.id.getattach), AttachActivity.class);
		ListAdapter items = list(attach, R.id.attach_list);
		assertEquals(2, items.getCount());
		// The order of the two attachments is not fixed, so the PDF's index is found by name.
		int pdf = "计划书.pdf".equals(((Attach) items.getItem(0)).getName()) ? 0 : 1;
		row(attach, R.id.attach_list, pdf).performClick();
		idle();
		// Tapping the PDF starts ACTION_VIEW with type application/pdf, and the file behind the
		// intent's data path holds the same bytes that were uploaded.
		Intent open = shadowOf(attach).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("%PDF 计划", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));

		// editattachbtn enters selection mode, the PDF row is ticked, and deleteattachbtn removes
		// it from the list and from storage, leaving the pptx.
		attach.findViewById(R.id.editattachbtn).performClick();
		row(attach, R.id.attach_list, pdf).performClick();
		attach.findViewById(R.id.deleteattachbtn).performClick();
		idle();
		assertEquals(1, items.getCount());
		List<Attach> left = ProjectService.getAttachmentsByProject(project);
		assertEquals(1, left.size());
		assertEquals("介绍.pptx", left.get(0).getName());
	}

	/** Job 15: a comment, the creator's reply naming its recipient, the reply deleted; hidden notices only. */
	@Test
	public void comments() throws Exception {
		AVUser creator = logIn(newUser("13800000001", "甲"));
		Project project = project("鱼塘", "鱼塘简介", ProjectType.GAME);
		AVUser viewer = logIn(newUser("13800000002", "乙"));
		ProjectDetailActivity unfocused = openDetail(project.getObjectId()); // sent without focusing the input
		((EditText) unfocused.findViewById(R.id.textEdit)).setText("想了解一下");
		unfocused.findViewById(R.id.sendtxtBtn).performClick();
		idle();

		logIn(creator);
		// The creator gets no listed conversation from the comment, yet the last message with the
		// viewer is the MD5 digest of "HIDE", as with the notice in ChatTest.
		assertEquals(0, IM.getInstance().getRooms().size());
		assertEquals(MD5Tool.getMd5("HIDE"), lastMessageWith(viewer).getContent());
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		ListView list = (ListView) detail.findViewById(R.id.comment_list);
		// The comment list carries header views, so its adapter is a HeaderViewListAdapter and the
		// CommentListAdapter is unwrapped from it.
		CommentListAdapter comments = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, comments.getCount());
		// Replying to the viewer's comment sets the hint to "回复乙:"; the sent reply is stored with
		// the viewer as toUser and shown with that prefix before its text.
		comments.getView(0, null, list).findViewById(R.id.replyBtn).performClick();
		EditText input = (EditText) detail.findViewById(R.id.textEdit);
		assertEquals("回复乙:", input.getHint().toString());
		send(detail, "欢迎");
		assertEquals(2, comments.getCount());
		assertEquals(viewer, comments.getDatas().get(1).getToUser());
		assertEquals("回复乙:欢迎", ((TextView) comments.getView(1, null, list).findViewById(R.id.content)).getText().toString());
		// After sending, the hint is back to "留言或者回复"; the viewer's comment keeps its reply
		// button, while the creator's own reply has it INVISIBLE.
		assertEquals("留言或者回复", input.getHint().toString());
		assertEquals(View.VISIBLE, comments.getView(0, null, list).findViewById(R.id.replyBtn).getVisibility());
		assertEquals(View.INVISIBLE, comments.getView(1, null, list).findViewById(R.id.replyBtn).getVisibility());

		// Clicking the reply row opens an AlertDialog whose positive button deletes the reply,
		// leaving one comment on screen and in storage.
		comments.getView(1, null, list).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, comments.getCount());
		assertEquals(1, CommentService.getComments(0, 10, project).size());

		logIn(viewer);
		assertEquals(0, IM.getInstance().getRooms().size());
		// The reply gave the viewer a notice from the creator with the same digest text and no
		// listed conversation.
		AVIMMessage notice = lastMessageWith(creator);
		assertEquals(creator.getObjectId(), notice.getFrom());
		assertEquals(MD5Tool.getMd5("HIDE"), notice.getContent());
		IM.getInstance().close(); // chat unreachable: the comment is still posted
		send(openDetail(project.getObjectId()), "再问一下");
		assertEquals(2, CommentService.getComments(0, 10, project).size());
	}

	/** Job 16: invest figures saved on the viewer's evaluation, a co-investor added and removed, invest points shown. */
	@Test
	public void investmentFeedback() throws Exception {
		AVUser creator = newUser("13800000001", "甲");
		AVUser partner = newUser("13800000002", "乙");
		befriend(partner, creator);
		Project project = project("鱼塘", "鱼塘简介", ProjectType.GAME);
		// The creator's evaluation is marked COMPLETE with no figures, and the invest value reads
		// "0".
		evaluate(project, ProjectStatus.COMPLETE, null, null, null);
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		assertEquals("0", text(detail, R.id.investvalue));

		InvestActivity invest = click(detail, detail.findViewById(R.id.feedback), InvestActivity.class);
		((EditText) invest.findViewById(R.id.investmoney)).setText("100");
		((EditText) invest.findViewById(R.id.investeval)).setText("1000");
		((EditText) invest.findViewById(R.id.finaleval)).setText("2500");
		// save is called with a null view, as the button's onClick would call it, storing 100,
		// 1000 and 2500 on the creator's evaluation.
		invest.save(null);
		idle();
		ChooseCooperatorActivity choose = click(invest, invest.findViewById(R.id.addcooperatorbtn), ChooseCooperatorActivity.class);
		// The only candidate is partner, the creator's one friend.
		assertEquals(1, list(choose, R.id.list_contact).getCount());
		row(choose, R.id.list_contact, 0).performClick();
		choose.findViewById(R.id.comfirmbtn).performClick();
		answer(invest, choose);
		ProjectEval eval = ProjectService.getProjectEvalByUser(creator, project);
		assertEquals(Collections.singletonList(partner), ProjectService.getInvestMembersInProjectEval(eval));
		assertEquals(Integer.valueOf(100), eval.getInvestmoney());
		assertEquals(Integer.valueOf(1000), eval.getInvesteval());
		assertEquals(Integer.valueOf(2500), eval.getFinaleval());

		// Removing the co-investor empties both the list on screen and the stored invest members.
		row(invest, R.id.cooperator_list, 0).findViewById(R.id.removebtn).performClick();
		idle();
		assertEquals(0, list(invest, R.id.cooperator_list).getCount());
		assertEquals(0, ProjectService.getInvestMembersInProjectEval(eval).size());
		// A freshly opened detail screen shows "3" for the figures 100, 1000 and 2500, where it
		// showed "0" with none set.
		assertEquals("3", text(openDetail(project.getObjectId()), R.id.investvalue));
	}

	/** Job 17: "删除项目" in the more sheet: a member leaves, the creator deletes the project and its evaluations. */
	@Test
	public void deleteOrLeave() throws Exception {
		AVUser member = newUser("13800000002", "乙");
		AVUser creator = logIn(newUser("13800000001", "甲"));
		// Both projects get member as a member besides the creator.
		Project left = project("鱼塘", "鱼塘简介", ProjectType.GAME, member);
		Project deleted = project("果园", "果园简介", ProjectType.GAME, member);

		logIn(member);
		// A member choosing "删除项目" only leaves: the project keeps its creator and the creator's
		// evaluation, and only the member's evaluation goes.
		deleteFromSheet(openDetail(left.getObjectId()));
		assertEquals(Collections.singletonList(creator), ProjectService.getMembersInProject(left));
		assertNull(ProjectService.getProjectEvalByUser(member, left));
		assertNotNull(ProjectService.getProjectEvalByUser(creator, left));

		logIn(creator);
		// The creator choosing it deletes the project and every evaluation of it, so only left
		// remains among the creator's projects.
		deleteFromSheet(openDetail(deleted.getObjectId()));
		assertEquals(Collections.singletonList(left), ProjectService.getAllMyProjects(0, 10));
		assertNull(ProjectService.getProjectEvalByUser(creator, deleted));
		assertNull(ProjectService.getProjectEvalByUser(member, deleted));
	}

	static void evaluate(Project project, ProjectStatus status, Integer money, Integer investEval, Integer finalEval)
			throws AVException {
		// The current user must already have an evaluation of the project, as the lookup result is
		// used unchecked; the status and the three figures, any of them null, overwrite it before
		// it is saved.
		ProjectEval eval = ProjectService.getProjectEvalByUser(AVUser.getCurrentUser(), project);
		eval.setStatus(status);
		eval.setInvestmoney(money);
		eval.setInvesteval(investEval);
		eval.setFinaleval(finalEval);
		ProjectService.updateProjectEvalByUser(App.ctx, eval);
		idle();
	}

	static String document(String name, String text) throws Exception {
		// Writes the text as UTF-8 to a file of that name in the app's cache directory, replacing
		// any earlier one, and returns its path for saveAttachment.
		File file = new File(App.ctx.getCacheDir(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	static void send(ProjectDetailActivity detail, String text) {
		EditText input = (EditText) detail.findViewById(R.id.textEdit);
		// Focus is given before typing and tapping send, as a user would; comments() also sends
		// once without focus to cover that path.
		shadowOf(detail).setCurrentFocus(input);
		input.setText(text);
		detail.findViewById(R.id.sendtxtBtn).performClick();
		idle();
	}

	static void deleteFromSheet(ProjectDetailActivity detail) {
		// The more button must be visible to this user; the sheet's views whose text contains
		// "删除项目" are collected, the first is tapped, and the screen must then be finishing with
		// result code 3.
		View more = detail.findViewById(R.id.morebtn);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		ArrayList<View> items = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, "删除项目", View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		idle();
		assertTrue(detail.isFinishing());
		assertEquals(3, shadowOf(detail).getResultCode());
	}

	/** The last message of the current user's one-to-one conversation with the user. */
	static AVIMMessage lastMessageWith(AVUser user) {
		// The history is gathered inside the two callbacks and read after idle; the newest entry
		// is returned, and an empty history makes get throw IndexOutOfBoundsException.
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
		return messages.get(messages.size() - 1);
	}

	static ListAdapter list(Activity activity, int id) {
		return ((ListView) activity.findViewById(id)).getAdapter();
	}

	static View row(Activity activity, int id, int position) {
		ListView list = (ListView) activity.findViewById(id);
		// A fresh row view is built with nothing to reuse, so rows beyond the screen can be read
		// and clicked, and a redrawn row shows the stored state.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
