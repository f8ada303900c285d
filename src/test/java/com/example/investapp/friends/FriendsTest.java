/*
 * Drives the friend features end to end under Robolectric: the contacts tab with its per-friend
 * project counts, sort popup and pending-request header; accepting a request; matching device
 * contacts to users; searching by phone and sending a verify message; and the person-info screen.
 * Each test seeds users, friendships, requests and projects through the AppTest helpers. It
 * switches the logged-in user so each side acts as itself, then starts real activities and reads
 * what their adapters draw. Activities started by a click are read off the starter's shadow and
 * built again from the captured intent. Once Phonebook is registered under the contacts authority,
 * the add-friend screen reads it as the device's contacts.
 */
package com.example.investapp.friends;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.AddFriendActivity;
import com.example.investapp.app.FriendVerifyActivity;
import com.example.investapp.app.MainActivity;
import com.example.investapp.app.NewFriendActivity;
import com.example.investapp.app.PersonInfoActivity;
import com.example.investapp.app.PersonalProjectListActivity;
import com.example.investapp.app.SearchFriendActivity;
import com.example.investapp.app.chat.ChatActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.avobject.AddRequest;
import com.example.investapp.entity.Project.ProjectType;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.service.chat.chat.IM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-22: contacts, friend requests, adding friends, person info. */
public class FriendsTest extends AppTest {
	/**
	 * Ignores the save result; the profile fields saved with it are checked later through what
	 * PersonInfoActivity shows.
	 */
	private static final SaveCallback NONE = new SaveCallback() {
		@Override
		public void done(AVException e) {
		}
	};
	/**
	 * Created anew by users() for each test; their object ids are what the userId extras compared
	 * below hold.
	 */
	private AVUser amy, bob, cat;

	@Before
	public void users() throws Exception {
		// Each user gets a distinct phone number; Bob's and Cat's are the ones the Phonebook
		// entries and the phone search must match.
		amy = newUser("13800000001", "Amy");
		bob = newUser("13800000002", "Bob");
		cat = newUser("13800000003", "Cat");
	}

	@Test
	public void contactsShowCountsSortByEachAndPendingRequests() throws Exception {
		// Bob and Cat become Amy's friends; Dan only sends a request, so he is not listed but
		// makes the pending count of 1 on the header row.
		befriend(bob, amy);
		befriend(cat, amy);
		request(newUser("13800000004", "Dan"), amy, "hi");
		// Projects are made by whoever is logged in, so Bob launches P1 and P2 naming Amy and Cat,
		// and Cat launches and completes P3.
		logIn(bob);
		project("P1", null, ProjectType.GAME, amy, cat);
		project("P2", null, ProjectType.GAME, amy, cat);
		logIn(cat);
		complete(cat, project("P3", null, ProjectType.GAME));
		logIn(amy);
		MainActivity main = contactsTab();
		ListView list = main.findViewById(R.id.contacts_list);
		// Bob: launched 2, involved 2, completed 0, invites Amy to 2; Cat: 1, 3, 1, 0
		assertEquals("发起2个项目 参与2个项目", text(row(list, "Bob"), R.id.intro));
		assertEquals("发起1个项目 参与3个项目", text(row(list, "Cat"), R.id.intro));
		// The header is the only row holding msgTips, so it is found by that view rather than by a
		// name.
		View head = rowWith(list, R.id.msgTips);
		assertEquals(View.VISIBLE, head.findViewById(R.id.msgTips).getVisibility());
		assertEquals("1", text(head, R.id.message_num));
		// Worked choice per sort item: involve 3 vs 2 puts Cat first, launch 2 vs 1 puts Bob
		// first, complete 1 vs 0 puts Cat first, invite 2 vs 0 puts Bob first; each pair differs,
		// so the first row shows which order was applied.
		int[] items = {1, 0, 2, 3}; // involve, launch, complete, invite
		String[] firsts = {"Cat", "Bob", "Cat", "Bob"};
		for (int i = 0; i < items.length; i++) {
			// A lone ACTION_UP touch on the sort button opens the popup again on each pass, so
			// each pass reads the popup it has just opened.
			main.findViewById(R.id.sortbtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// The popup list's rows are drawn through its adapter, and index items[i] picks the
			// sort item named in the comment above.
			rows((ListView) popup.getContentView().findViewById(R.id.list_sort_call)).get(items[i]).performClick();
			assertEquals(firsts[i], texts(list, R.id.contact_name).get(0));
		}
	}

	@Test
	public void acceptingRequestMakesBothFriendsAndOpensChat() throws Exception {
		// Bob's message must reappear as the subinfo of his request row.
		request(bob, amy, "我是Bob");
		logIn(amy);
		MainActivity main = contactsTab();
		ListView contacts = main.findViewById(R.id.contacts_list);
		// Clicking the header starts NewFriendActivity for a result; its intent is kept to hand
		// the result back and to reopen the screen later.
		rowWith(contacts, R.id.msgTips).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		NewFriendActivity newFriend = start(NewFriendActivity.class, intent);
		ListView requests = newFriend.findViewById(R.id.newfriendslist);
		assertEquals("我是Bob", text(row(requests, "Bob"), R.id.subinfo));
		// Accepting finishes asynchronously, hence idle() before reading the started chat and the
		// redrawn row.
		row(requests, "Bob").findViewById(R.id.acceptbtn).performClick();
		idle();
		ChatActivity chat = start(ChatActivity.class, shadowOf(newFriend).getNextStartedActivity());
		assertEquals("Bob", text(chat.getWindow().getDecorView(), R.id.title));
		// The row is drawn again from the adapter, so its label and clickability reflect the
		// accepted state.
		View accepted = row(requests, "Bob").findViewById(R.id.acceptbtn);
		assertEquals("已添加", ((TextView) accepted).getText().toString());
		assertFalse(accepted.isClickable());

		// backToMainActivty sets the result, which the shadow then delivers to main under the
		// original request; main's contacts list and header tip must update from it.
		newFriend.backToMainActivty(null);
		shadowOf(main).receiveResult(intent, shadowOf(newFriend).getResultCode(), shadowOf(newFriend).getResultIntent());
		idle();
		assertEquals(Arrays.asList("Bob"), texts(contacts, R.id.contact_name));
		assertEquals(View.GONE, rowWith(contacts, R.id.msgTips).findViewById(R.id.msgTips).getVisibility());
		// Bob's own contacts list Amy, so the friendship exists on both sides.
		logIn(bob);
		ListView bobs = contactsTab().findViewById(R.id.contacts_list);
		assertEquals(Arrays.asList("Amy"), texts(bobs, R.id.contact_name));
		// chat unreachable: Cat's request is still agreed, and no chat opens
		request(cat, amy, "我是Cat");
		logIn(amy);
		// Closing the chat client before accepting is what makes the chat unreachable for Cat's
		// request.
		IM.getInstance().close();
		newFriend = start(NewFriendActivity.class, intent);
		requests = newFriend.findViewById(R.id.newfriendslist);
		// Clears intents left by earlier starts, so the null check sees only what the accept click
		// started.
		shadowOf(newFriend).clearNextStartedActivities();
		row(requests, "Cat").findViewById(R.id.acceptbtn).performClick();
		idle();
		assertNull(shadowOf(newFriend).getNextStartedActivity());
		assertEquals("已添加", text(row(requests, "Cat"), R.id.acceptbtn));
	}

	@Test
	public void contactsTabTipShowsWhileSomeRequestIsUnseen() throws Exception {
		// Any request not yet handled shows the tab tip; accepting Bob's in NewFriendActivity
		// hides it, and Cat's new request brings it back.
		request(bob, amy, "hi");
		logIn(amy);
		assertEquals(View.VISIBLE, start(MainActivity.class, null).findViewById(R.id.contact_tip).getVisibility());
		ListView requests = start(NewFriendActivity.class, null).findViewById(R.id.newfriendslist);
		row(requests, "Bob").findViewById(R.id.acceptbtn).performClick();
		idle();
		assertEquals(View.GONE, start(MainActivity.class, null).findViewById(R.id.contact_tip).getVisibility());
		request(cat, amy, "hi");
		logIn(amy);
		assertEquals(View.VISIBLE, start(MainActivity.class, null).findViewById(R.id.contact_tip).getVisibility());
	}

	@Test
	public void phoneContactsAreAddedWhenUsersAndInvitedBySmsOtherwise() throws Exception {
		logIn(amy);
		start(AddFriendActivity.class, null); // contacts unreadable: the lookup fails, the spinner still goes
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Registers Phonebook for ContactsContract.AUTHORITY; from here on, AddFriendActivity's
		// contact queries reach it.
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		befriend(bob, amy);
		logIn(amy);
		MainActivity main = contactsTab();
		main.findViewById(R.id.addcontactbtn).performClick();
		AddFriendActivity add = start(AddFriendActivity.class, shadowOf(main).getNextStartedActivity());
		ListView joined = add.findViewById(R.id.joinedfriendslist);
		// Sorted because only membership is checked; the rows show users' names, not the names
		// stored in Phonebook, and the prefixed and spaced numbers must still match Bob and Cat.
		assertEquals(Arrays.asList("Bob", "Cat"), sorted(texts(joined, R.id.contact_name)));
		// Bob is already a friend, so his button shows 已添加; Cat's button starts
		// FriendVerifyActivity carrying Cat's id.
		assertEquals("已添加", text(row(joined, "Bob"), R.id.acceptbtn));
		row(joined, "Cat").findViewById(R.id.acceptbtn).performClick();
		Intent verify = shadowOf(add).getNextStartedActivity();
		assertEquals(FriendVerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(cat.getObjectId(), verify.getStringExtra("userId"));

		ListView others = add.findViewById(R.id.allContactslist);
		// Dan's number belongs to no user, so he appears only among the other contacts, where the
		// button invites him by SMS to that number.
		assertEquals(Arrays.asList("Dan"), texts(others, R.id.contact_name));
		row(others, "Dan").findViewById(R.id.invitebtn).performClick();
		Intent sms = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertEquals("我是Amy，邀请你进入投资之家，请点击后面的链接下载", sms.getStringExtra("sms_body"));
	}

	@Test
	public void searchByPhoneAndSendRequestWithMessage() throws Exception {
		// The phonebook is registered so AddFriendActivity starts with readable contacts before
		// the phone search is opened.
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		logIn(amy);
		FriendVerifyActivity gone = start(FriendVerifyActivity.class, new Intent().putExtra("userId", "gone"));
		gone.findViewById(R.id.addFriendBtn).performClick(); // the lookup failed: nothing is sent
		idle();
		// No AddRequest exists after the click, which shows that the failed lookup stopped the
		// send.
		assertEquals(0, AVObject.getQuery(AddRequest.class).count());
		AddFriendActivity add = start(AddFriendActivity.class, null);
		add.findViewById(R.id.phone).performClick();
		SearchFriendActivity search = start(SearchFriendActivity.class, shadowOf(add).getNextStartedActivity());
		EditText phone = search.findViewById(R.id.search_phone_text);
		ListView results = search.findViewById(R.id.search_results_list);
		// A query of only dashes finds nobody, while the dashed 138-0000-0002 below matches Bob's
		// number.
		phone.setText("--");
		search.findViewById(R.id.searchbtn).performClick();
		idle();
		assertEquals(Collections.emptyList(), texts(results, R.id.contact_name));
		phone.setText("138-0000-0002");
		search.findViewById(R.id.searchbtn).performClick();
		idle();
		assertEquals(Arrays.asList("Bob"), texts(results, R.id.contact_name));

		// The result row's button opens FriendVerifyActivity for Bob; the message typed there must
		// reach Bob's request list.
		row(results, "Bob").findViewById(R.id.acceptbtn).performClick();
		FriendVerifyActivity verify = start(FriendVerifyActivity.class, shadowOf(search).getNextStartedActivity());
		((EditText) verify.findViewById(R.id.sendcontent)).setText("我是Amy");
		verify.findViewById(R.id.addFriendBtn).performClick();
		idle();
		logIn(bob);
		ListView requests = start(NewFriendActivity.class, null).findViewById(R.id.newfriendslist);
		assertEquals("我是Amy", text(row(requests, "Amy"), R.id.subinfo));
	}

	@Test
	public void personInfoShowsProfileCountsProjectsAndMail() throws Exception {
		befriend(bob, amy);
		logIn(bob);
		// Bob fills in work, company and email but not school, which is why school is expected to
		// show 未填写.
		UserService.saveWork("投资经理", NONE);
		UserService.saveCompany("红杉", NONE);
		UserService.saveEmail("bob@example.com", NONE);
		// Waits for the three saves to finish before another user logs in.
		idle();
		logIn(amy);
		// Trace for Bob: Amy launches P0 with him, he launches P1 naming Amy and launches P2
		// alone, and P0 and P2 are completed. So Bob launched 2, is involved in 3, completed 2 and
		// invited Amy to 1, the counts expected below.
		Project p0 = project("P0", null, ProjectType.GAME, bob);
		logIn(bob);
		complete(bob, p0);
		project("P1", null, ProjectType.GAME, amy);
		complete(bob, project("P2", null, ProjectType.GAME));
		logIn(amy);
		MainActivity main = contactsTab();
		row((ListView) main.findViewById(R.id.contacts_list), "Bob").performClick();
		PersonInfoActivity info = start(PersonInfoActivity.class, shadowOf(main).getNextStartedActivity());
		View screen = info.getWindow().getDecorView();
		int[] ids = {R.id.usernametxt, R.id.work, R.id.company, R.id.school, R.id.email, R.id.launchNumber, R.id.involvedNumber,
				R.id.completeNumber, R.id.inviteNumber};
		String[] shown = {"Bob", "投资经理", "红杉", "未填写", "bob@example.com", "2", "3", "2个", "1个"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(screen, ids[i]));
		}
		// Bob is Amy's friend, so only the message button shows.
		assertEquals(View.GONE, info.findViewById(R.id.addFriendBtn).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.sendMsgBtn).getVisibility());

		// Each layout click starts PersonalProjectListActivity, which projectsListed builds from
		// the intent that click left.
		info.findViewById(R.id.completelayout).performClick();
		assertEquals(Arrays.asList("P0", "P2"), sorted(projectsListed(info)));
		info.findViewById(R.id.invitelayout).performClick();
		assertEquals(Arrays.asList("P1"), projectsListed(info));
		info.findViewById(R.id.emaillayout).performClick();
		// The email row starts a chooser, and the mail intent sits in its EXTRA_INTENT.
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		info.findViewById(R.id.sendMsgBtn).performClick();
		idle();
		assertEquals(ChatActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personInfoOffersAddToStrangersAndNothingOnOwnProfile() throws Exception {
		logIn(amy);
		// Cat is not Amy's friend, so only adding is offered, and the click passes Cat's id on.
		PersonInfoActivity stranger = start(PersonInfoActivity.class, personIntent(cat));
		assertEquals(View.VISIBLE, stranger.findViewById(R.id.addFriendBtn).getVisibility());
		assertEquals(View.GONE, stranger.findViewById(R.id.sendMsgBtn).getVisibility());
		stranger.findViewById(R.id.addFriendBtn).performClick();
		assertEquals(cat.getObjectId(), shadowOf(stranger).getNextStartedActivity().getStringExtra("userId"));
		// On one's own profile neither button shows.
		PersonInfoActivity own = start(PersonInfoActivity.class, personIntent(amy));
		assertEquals(View.GONE, own.findViewById(R.id.addFriendBtn).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.sendMsgBtn).getVisibility());
		start(PersonInfoActivity.class, new Intent().putExtra("userId", "gone")); // a failed lookup is shown, not a crash
	}

	/** Device contacts: one whose number belongs to Bob, one Cat's, one of no user. */
	public static class Phonebook extends ContentProvider {
		/**
		 * Each row holds contact id, display name and phone number; the numbers are written with a
		 * prefix and dashes, with spaces, or plain, so matching has to cope with each form.
		 */
		private static final String[][] PEOPLE = {{"1", "老鲍", "+86 138-0000-0002"}, {"2", "猫", "138 0000 0003"}, {"3", "Dan", "13900000009"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone.CONTENT_URI gets the number column of one contact; any other URI gets every
			// contact's id and display name.
			boolean phones = uri.equals(Phone.CONTENT_URI);
			MatrixCursor cursor = new MatrixCursor(phones ? new String[]{Phone.NUMBER}
					: new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
			for (String[] p : PEOPLE) {
				if (!phones) {
					cursor.addRow(new Object[]{p[0], p[1]});
				} else if (selection.equals(Phone.CONTACT_ID + "=" + p[0])) {
					cursor.addRow(new Object[]{p[2]});
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations do nothing and report no type, row or change.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; idle() then runs
		// the work those steps posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The current user's main screen with the contacts tab open. */
	private static MainActivity contactsTab() {
		MainActivity main = start(MainActivity.class, null);
		// idle() lets the tab's fragment change finish before lists are read.
		main.findViewById(R.id.tab_contacts).performClick();
		idle();
		return main;
	}

	private static Intent personIntent(AVUser user) {
		// userId is the extra PersonInfoActivity uses to load the person.
		return new Intent(App.ctx, PersonInfoActivity.class).putExtra("userId", user.getObjectId());
	}

	private static List<String> projectsListed(Activity from) {
		// Reads the activity that the latest click on from started, so call it right after that
		// click.
		PersonalProjectListActivity list = start(PersonalProjectListActivity.class, shadowOf(from).getNextStartedActivity());
		return texts((ListView) list.findViewById(R.id.list_project), R.id.project_name);
	}

	private static void complete(AVUser user, Project project) throws Exception {
		// Loads the user's evaluation of the project, marks it COMPLETE and saves it, then waits
		// for the save.
		ProjectEval eval = ProjectService.getProjectEvalByUser(user, project);
		eval.setStatus(Project.ProjectStatus.COMPLETE);
		ProjectService.updateProjectEvalByUser(App.ctx, eval);
		idle();
	}

	/** Every row of a list, headers too, as its adapter draws it. */
	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		// getView with no recycled view inflates each row afresh from the adapter's current data;
		// a HeaderViewListAdapter counts its headers too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/**
	 * Returns the first row holding the view, and fails the test if none does.
	 */
	private static View rowWith(ListView list, int id) {
		for (View row : rows(list)) {
			if (row.findViewById(id) != null) {
				return row;
			}
		}
		throw new AssertionError("no row with " + id);
	}

	private static View row(ListView list, String name) {
		for (View row : rows(list)) {
			// Rows without a contact_name view, such as the request header, are skipped; the first
			// exact name match wins.
			if (row.findViewById(R.id.contact_name) != null && name.equals(text(row, R.id.contact_name))) {
				return row;
			}
		}
		throw new AssertionError("no row of " + name);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (View row : rows(list)) {
			// Rows lacking the view are left out, so the result follows the adapter's order over
			// matching rows only.
			if (row.findViewById(id) != null) {
				texts.add(text(row, id));
			}
		}
		return texts;
	}

	private static String text(View parent, int id) {
		// The view must exist and be a TextView, or this throws.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static List<String> sorted(List<String> list) {
		// Sorts in place and returns the same list, for checks where row order is not asserted.
		Collections.sort(list);
		return list;
	}
}
