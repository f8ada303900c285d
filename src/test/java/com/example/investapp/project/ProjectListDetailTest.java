/*
 * Drives the app's project screens under Robolectric. Each test creates users and projects through
 * ProjectService and the AppTest helpers, builds MainActivity or another screen, clicks views, and
 * compares what the lists and text views show with what the service stores. Small static helpers
 * read project names from a list, read a text view, pick a type in the chooser screen, tap a
 * filter popup entry and type a search keyword. idle() follows each action whose result is read
 * next. The import test and DocProvider share the static doc file, so doc must be written before
 * the provider's openFile is reached.
 */
package com.example.investapp.project;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.ChooseProjectActivity;
import com.example.investapp.app.MainActivity;
import com.example.investapp.app.NewProjectActivity;
import com.example.investapp.app.ProjectBasicInfoActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.app.ProjectNewInfoActivity;
import com.example.investapp.app.SearchProjectActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Attach;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.Project.ProjectType;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.filter.Criteria;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-11: project list and filters, search, create, import, detail, edit basic info. */
public class ProjectListDetailTest extends AppTest {

	/**
	 * Reads the evaluation of whoever is logged in at the time of the call, so the same project
	 * can give different evaluations after a logIn switch.
	 */
	static ProjectEval eval(Project p) throws Exception {
		return ProjectService.getProjectEvalByUser(AVUser.getCurrentUser(), p);
	}

	/** Names of the projects a list shows, top down. */
	static List<String> names(Activity a, int listId) {
		// Only items that are Project instances are collected, so header rows or other adapter
		// items are skipped while the top-down order is kept; an empty adapter gives an empty
		// list.
		ListAdapter ad = ((ListView) a.findViewById(listId)).getAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof Project) r.add(((Project) ad.getItem(i)).getName());
		}
		return r;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the type label in from, takes the chooser screen that opens, clicks the row at t's
	 * ordinal and passes the chooser's result back to from through answer; this relies on the
	 * list_type rows being in ProjectType declaration order.
	 */
	static void chooseType(Activity from, int id, ProjectType t) {
		from.findViewById(id).performClick();
		Activity ch = open(from);
		ListView lv = (ListView) ch.findViewById(R.id.list_type);
		lv.getAdapter().getView(t.ordinal(), null, lv).performClick();
		answer(from, ch);
	}

	/** Opens a filter popup of the project tab and taps the entry named `item`. */
	static void filter(Activity main, int labelId, String item) {
		// The label gets a synthetic ACTION_UP touch at (0,0) rather than a click; the popup's
		// list is then taken from the latest PopupWindow Robolectric recorded for the application.
		main.findViewById(labelId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ListView lv = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_sort_call);
		// Every entry whose Criteria name equals item is clicked; if none matches, nothing is
		// clicked and the list keeps its earlier filters.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((Criteria) lv.getAdapter().getItem(i)).getName().equals(item)) lv.getAdapter().getView(i, null, lv).performClick();
		}
		idle();
	}

	static MainActivity main() {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before idle() and the caller's assertions.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	@Test
	public void listShowsLaunchedAndInvolvedTabs() throws Exception {
		// Ann launches A1 and A2 (A2 with Bob), Bob launches B1 (with Ann), B2 and B3, then adds
		// Ann to B3 afterwards; Ann's default tab shows her own two newest first, and the involved
		// tab shows B3 and B1 but not B2, which she never joined.
		AVUser a = newUser("13800000001", "Ann"), b = newUser("13800000002", "Bob");
		logIn(a);
		project("A1", "x", ProjectType.GAME);
		project("A2", "x", ProjectType.GAME, b);
		logIn(b);
		project("B1", "x", ProjectType.TOOL, a);
		project("B2", "x", ProjectType.TOOL);
		Project b3 = project("B3", "x", ProjectType.TOOL);
		ProjectService.addMemberToProject(App.ctx, b3, Arrays.asList(a)); // a member with no evaluation yet
		logIn(a);
		MainActivity main = main();
		assertEquals(Arrays.asList("A2", "A1"), names(main, R.id.projects_list));
		main.findViewById(R.id.involved).performClick();
		idle();
		assertEquals(Arrays.asList("B3", "B1"), names(main, R.id.projects_list));
		// Ann's evaluation of B3, the project she joined through addMemberToProject, reads back
		// with status FINANCING.
		assertEquals(Project.ProjectStatus.FINANCING, eval(b3).getStatus());
		// a filter picked on one tab narrows the other too
		filter(main, R.id.all_field, "工具软件");
		main.findViewById(R.id.created).performClick();
		idle();
		// Both of Ann's own projects are GAME, so the tool-type filter picked on the involved tab
		// empties the created tab.
		assertEquals(Arrays.asList(), names(main, R.id.projects_list));
	}

	@Test
	public void filterPopupsNarrowTheList() throws Exception {
		// P1 is the only EBUSINESS project, P2's evaluation has its status cleared, P3 is rated 0
		// and P4 is rated 5; filters add up, so each assertion keeps only projects that pass every
		// filter picked so far.
		logIn(newUser("13800000001", "Ann"));
		project("P1", "x", ProjectType.EBUSINESS);
		Project p2 = project("P2", "x", ProjectType.GAME);
		Project p3 = project("P3", "x", ProjectType.GAME);
		Project p4 = project("P4", "x", ProjectType.GAME);
		ProjectEval e = eval(p2);
		e.setStatus(null);
		ProjectService.updateProjectEvalByUser(App.ctx, e);
		e = eval(p3);
		e.setRating(0);
		ProjectService.updateProjectEvalByUser(App.ctx, e);
		e = eval(p4);
		e.setRating(5);
		ProjectService.updateProjectEvalByUser(App.ctx, e);
		MainActivity main = main();
		assertEquals(4, names(main, R.id.projects_list).size());
		filter(main, R.id.all_field, "游戏");
		// The type filter drops P1; the remaining three are listed newest first.
		assertEquals(Arrays.asList("P4", "P3", "P2"), names(main, R.id.projects_list));
		filter(main, R.id.project_quality, "判断保留");
		// This quality label removes P4, rated 5, but keeps P3, rated 0, and P2, whose rating was
		// never set.
		assertEquals(Arrays.asList("P3", "P2"), names(main, R.id.projects_list));
		filter(main, R.id.project_status, "后续跟踪");
		// Only P2, whose status was set to null, passes this status label; P3 and P4 keep the
		// status their evaluations started with.
		assertEquals(Arrays.asList("P2"), names(main, R.id.projects_list));
	}

	/**
	 * Only sets the keyword; no button is pressed, so the results shown are expected to follow the
	 * text once idle() has run.
	 */
	static void search(SearchProjectActivity s, String keyword) {
		((EditText) s.findViewById(R.id.search_project_text)).setText(keyword);
		idle();
	}

	@Test
	public void searchFindsByNameOrIntroWithinTab() throws Exception {
		AVUser a = newUser("13800000001", "Ann"), b = newUser("13800000002", "Bob");
		logIn(b);
		project("Beta", "cloud gamma", ProjectType.TOOL, a);
		logIn(a);
		project("Alpha", "cloud storage", ProjectType.TOOL);
		MainActivity main = main();
		main.findViewById(R.id.searchprojbtn).performClick();
		SearchProjectActivity s = (SearchProjectActivity) open(main);
		// Beta also has "cloud" in its intro and Ann is a member, yet only Alpha is found, because
		// search opened from the created tab looks only in that tab; name substrings such as "lph"
		// match, and an empty keyword lists nothing.
		search(s, "cloud");
		assertEquals(Arrays.asList("Alpha"), names(s, R.id.search_results_list));
		search(s, "lph");
		assertEquals(Arrays.asList("Alpha"), names(s, R.id.search_results_list));
		search(s, "");
		assertEquals(0, names(s, R.id.search_results_list).size());
		// Switching to the involved tab before reopening search makes the new
		// SearchProjectActivity look in Ann's involved projects, where Beta is found by its intro
		// word and by a name prefix.
		main.findViewById(R.id.involved).performClick();
		main.findViewById(R.id.searchprojbtn).performClick();
		s = (SearchProjectActivity) open(main);
		search(s, "gamma");
		assertEquals(Arrays.asList("Beta"), names(s, R.id.search_results_list));
		search(s, "Bet");
		assertEquals(Arrays.asList("Beta"), names(s, R.id.search_results_list));
	}

	@Test
	public void createPublishesAndRefusesMissingNameOrType() throws Exception {
		// Saving with no name, then with a name but no type, each leaves a toast naming the
		// missing field; only with both does the screen finish, and answer hands its result to
		// MainActivity, so the list shows the new project.
		AVUser a = logIn(newUser("13800000001", "Ann"));
		MainActivity main = main();
		main.findViewById(R.id.add_project).performClick();
		ProjectNewInfoActivity n = (ProjectNewInfoActivity) open(main);
		n.findViewById(R.id.addcontactbtn).performClick();
		assertEquals("项目名称不能为空", ShadowToast.getTextOfLatestToast());
		edit(n, R.id.project_name, "Rocket");
		n.findViewById(R.id.addcontactbtn).performClick();
		assertEquals("项目类型不能为空", ShadowToast.getTextOfLatestToast());
		chooseType(n, R.id.project_field, ProjectType.HEALTH);
		edit(n, R.id.project_description, "to the moon");
		assertEquals("医疗健康", text(n, R.id.project_fieldtxt));
		n.findViewById(R.id.addcontactbtn).performClick();
		idle();
		assertTrue(n.isFinishing());
		answer(main, n);
		assertEquals(Arrays.asList("Rocket"), names(main, R.id.projects_list));
		// getMyProjects(0, 10, null) reads the first ten of Ann's projects with no filter; the
		// only one is the new project, which must keep the intro and type, list Ann as a member
		// and have an evaluation for her.
		Project p = ProjectService.getMyProjects(0, 10, null).get(0);
		assertEquals("to the moon", p.getIntroduction());
		assertEquals(ProjectType.HEALTH, p.getType());
		assertTrue(ProjectService.getMembersInProject(p).contains(a));
		assertNotNull(eval(p));
	}

	/**
	 * The bytes written into doc and compared with every attachment read back in the import test.
	 */
	static byte[] pdf = "%PDF-1.4 test".getBytes();
	static File doc;

	/** Another app's provider that serves a pdf. */
	public static class DocProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Only path /1 reports a MIME type; /2 and any other path report null, which lets the test
		 * share an item whose provider names no type.
		 */
		public String getType(Uri uri) { return uri.getPath().equals("/1") ? "application/pdf" : null; }
		/**
		 * Every uri opens the same doc read-only, whatever mode is asked for.
		 */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(doc, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/**
		 * The remaining provider methods are not reached by the import and answer null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static byte[] bytes(Attach attach) throws Exception {
		try (InputStream in = new URL(attach.getFile().getUrl()).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Asserts that exactly one activity resolves the intent and that it is NewProjectActivity; the
	 * intent's toString is the failure message, so a failing MIME type is named.
	 */
	static void assertHandles(Intent intent) {
		List<ResolveInfo> found = App.ctx.getPackageManager().queryIntentActivities(intent, 0);
		assertEquals(intent.toString(), 1, found.size());
		assertEquals(NewProjectActivity.class.getName(), found.get(0).activityInfo.name);
	}

	@Test
	public void importCreatesProjectOrAttachesToExisting() throws Exception {
		logIn(newUser("13800000001", "Ann"));
		// doc must exist before the intents below point at it and before DocProvider opens it.
		doc = new File(App.ctx.getCacheDir(), "plan.pdf");
		Files.write(doc.toPath(), pdf);
		// a share sheet and a file manager find the import screen for each document type
		for (String type : new String[]{"application/pdf", "application/msword", "application/vnd.ms-powerpoint",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation"}) {
			assertHandles(new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc)));
		}
		// The VIEW intent is checked only for the pdf type.
		assertHandles(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(doc), "application/pdf"));
		// shared from a file manager: a new project with it attached
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc));
		// Built with the SEND intent so the activity receives the shared stream;
		// goToProjectBasicInfoActivity is a click handler, given null in place of a View.
		NewProjectActivity np = Robolectric.buildActivity(NewProjectActivity.class, send).setup().get();
		np.goToProjectBasicInfoActivity(null);
		ProjectNewInfoActivity n = (ProjectNewInfoActivity) open(np);
		edit(n, R.id.project_name, "Plan");
		chooseType(n, R.id.project_field, ProjectType.TOOL);
		n.findViewById(R.id.addcontactbtn).performClick();
		idle();
		// The newest of Ann's projects is the one just saved, and its first attachment must keep
		// the shared file's name and bytes.
		Project plan = ProjectService.getMyProjects(0, 10, null).get(0);
		List<Attach> attached = ProjectService.getAttachmentsByProject(plan);
		assertEquals("plan.pdf", attached.get(0).getName());
		assertArrayEquals(pdf, bytes(attached.get(0)));
		// opened from a mail app's provider: attached to the existing project, whose detail opens
		Robolectric.setupContentProvider(DocProvider.class, "mail.docs");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://mail.docs/1"), "application/pdf");
		np = Robolectric.buildActivity(NewProjectActivity.class, view).setup().get();
		// This time the document goes to an existing project instead of a new one.
		np.goToChooseProjectActivity(null);
		ChooseProjectActivity ch = (ChooseProjectActivity) open(np);
		idle();
		ListView lv = (ListView) ch.findViewById(R.id.list_project);
		// The row just after any header views is the first project, here Plan, Ann's only project.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		idle();
		answer(np, ch);
		// After the choice, NewProjectActivity starts ProjectDetailActivity with the chosen
		// project's objectId as the projectId extra.
		Intent detail = shadowOf(np).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(plan.getObjectId(), detail.getStringExtra("projectId"));
		attached = ProjectService.getAttachmentsByProject(plan);
		// Plan now holds the file from the first share and the one read through the provider, both
		// with the pdf bytes.
		assertEquals(2, attached.size());
		for (Attach at : attached) {
			assertArrayEquals(pdf, bytes(at));
		}
		// shared from the provider, which names no type for this one: a new project with it attached
		send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://mail.docs/2"));
		// DocProvider gives no type for /2, yet the import must still read its bytes through
		// openFile and attach them to the new project Memo.
		np = Robolectric.buildActivity(NewProjectActivity.class, send).setup().get();
		np.goToProjectBasicInfoActivity(null);
		n = (ProjectNewInfoActivity) open(np);
		edit(n, R.id.project_name, "Memo");
		chooseType(n, R.id.project_field, ProjectType.TOOL);
		n.findViewById(R.id.addcontactbtn).performClick();
		idle();
		Project memo = ProjectService.getMyProjects(0, 10, null).get(0);
		assertEquals("Memo", memo.getName());
		assertArrayEquals(pdf, bytes(ProjectService.getAttachmentsByProject(memo).get(0)));
	}

	@Test
	public void detailShowsFieldsCreatorAndViewersEvaluation() throws Exception {
		// Ann stores an avatar, creates Rocket with Bob as a member, sets an amount and fills her
		// evaluation; the detail shows project fields to everyone, but the evaluation fields come
		// from the viewer's own evaluation.
		AVUser a = newUser("13800000001", "Ann"), b = newUser("13800000002", "Bob");
		logIn(a);
		File png = new File(App.ctx.getCacheDir(), "ann.png");
		// Only a few bytes are written; the test later checks the avatar URL, not the image.
		Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		UserService.saveAvatar(png.getPath());
		Project p = project("Rocket", "to the moon", ProjectType.CAR, b);
		p.setInvestmoney("50");
		ProjectService.updateProject(App.ctx, p);
		ProjectEval e = eval(p);
		e.setStatus(Project.ProjectStatus.COMPLETE);
		e.setRating(4);
		e.setContact("call Ann");
		e.setInvestmoney(100);
		e.setInvesteval(10);
		e.setFinaleval(80);
		ProjectService.updateProjectEvalByUser(App.ctx, e);
		idle();
		MainActivity main = main();
		ListView lv = (ListView) main.findViewById(R.id.projects_list);
		// Clicks the first project row after the headers, Rocket, Ann's only project.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		ProjectDetailActivity d = (ProjectDetailActivity) open(main);
		assertEquals("Rocket", text(d, R.id.project_name));
		assertEquals("汽车&交通", text(d, R.id.project_type));
		assertEquals("to the moon", text(d, R.id.project_intro));
		assertEquals("融资额：50万元", text(d, R.id.price));
		assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(d, R.id.create_time));
		assertEquals("Ann", text(d, R.id.creator_name));
		// The avatar view's tag must hold the current user's avatar URL.
		assertEquals(User.getAvatarUrl(AVUser.getCurrentUser()), d.findViewById(R.id.me_head).getTag());
		assertEquals("8", text(d, R.id.investvalue));
		assertEquals("四星", text(d, R.id.qualitytxt));
		assertEquals("融资完成", text(d, R.id.statustxt));
		assertEquals("call Ann", text(d, R.id.contactwaytxt));
		assertEquals("未填写", text(d, R.id.jintiaotxt));
		// Edit is enabled for the creator; Bob, checked below, sees it disabled.
		assertTrue(d.findViewById(R.id.editbasicinfo).isEnabled());
		logIn(b);
		// Bob never filled in an evaluation, so his view shows the default quality and status
		// labels and no contact, while the creator name is still Ann.
		d = openDetail(p.getObjectId());
		assertEquals("Ann", text(d, R.id.creator_name));
		assertEquals("判断保留", text(d, R.id.qualitytxt));
		assertEquals("融资开放", text(d, R.id.statustxt));
		assertEquals("未填写", text(d, R.id.contactwaytxt));
		assertFalse(d.findViewById(R.id.editbasicinfo).isEnabled());
	}

	@Test
	public void editBasicInfoIsSavedAndShownOnDetail() throws Exception {
		// Each field edited in ProjectBasicInfoActivity must appear on the detail after answer
		// hands back the result, and must be stored on the project read back by id.
		logIn(newUser("13800000001", "Ann"));
		Project p = project("Rocket", "to the moon", ProjectType.CAR);
		ProjectDetailActivity d = openDetail(p.getObjectId());
		d.findViewById(R.id.editbasicinfo).performClick();
		ProjectBasicInfoActivity bi = (ProjectBasicInfoActivity) open(d);
		idle();
		edit(bi, R.id.project_name, "Orbit");
		chooseType(bi, R.id.project_field, ProjectType.MEDIA);
		edit(bi, R.id.project_description, "to mars");
		edit(bi, R.id.money, "80");
		edit(bi, R.id.project_source, "angel club");
		bi.findViewById(R.id.savebtn).performClick();
		idle();
		answer(d, bi);
		assertEquals("Orbit", text(d, R.id.project_name));
		assertEquals("媒体", text(d, R.id.project_type));
		assertEquals("to mars", text(d, R.id.project_intro));
		assertEquals("融资额：80万元", text(d, R.id.price));
		assertEquals("angel club", text(d, R.id.sourcetxt));
		Project saved = ProjectService.getProjectById(p.getObjectId());
		assertEquals("Orbit", saved.getName());
		assertEquals(ProjectType.MEDIA, saved.getType());
		assertEquals("to mars", saved.getIntroduction());
		assertEquals("80", saved.getInvestmoney());
		assertEquals("angel club", saved.getSource());
		// a cleared amount is cleared on the project too
		bi = click(d, d.findViewById(R.id.editbasicinfo), ProjectBasicInfoActivity.class);
		// Clearing the amount must remove it: the stored investmoney becomes null and the price
		// label shows the not-filled text instead of an empty amount.
		edit(bi, R.id.money, "");
		bi.findViewById(R.id.savebtn).performClick();
		idle();
		answer(d, bi);
		assertEquals("融资额：未填写", text(d, R.id.price));
		assertNull(ProjectService.getProjectById(p.getObjectId()).getInvestmoney());
	}
}
