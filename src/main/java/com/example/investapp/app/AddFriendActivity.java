/*
 * Builds the add-friend screen from the device address book. A background task reads every contact
 * phone number, normalises each with Utils.stdPhone and asks UserService which of them belong to
 * registered users. It then fills two lists: joined users with add buttons, and the remaining
 * contacts. Tapping the phone field opens SearchFriendActivity, and an add-button tap opens
 * FriendVerifyActivity with that user's id. After loading, both ListViews are stretched to their
 * full content height.
 */
package com.example.investapp.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.AllContactListAdapter;
import com.example.investapp.adapter.JoinedFriendListAdapter;
import com.example.investapp.entity.InvitedContact;
import com.example.investapp.entity.JoinedFriend;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 添加好友Activity
 */
public class AddFriendActivity extends InvestAppBaseActivity implements
		JoinedFriendListAdapter.ClickListener {

	private ListView joinedFriendList;
	private JoinedFriendListAdapter joinedFriendAdapter;
	/**
	 * Joined users, appended by the background task and handed to joinedFriendAdapter in onPost.
	 */
	private List<JoinedFriend> friends = new ArrayList<JoinedFriend>();
	private List<InvitedContact> contacts = new ArrayList<InvitedContact>();
	private ListView allContactsList;
	private AllContactListAdapter allContactListAdapter;
	/**
	 * Address-book entries, one per phone number. After a successful load, entries whose
	 * normalised number matches a joined user are removed.
	 */
	private List<InvitedContact> allFriends = new ArrayList<InvitedContact>();
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		joinedFriendList = (ListView) findViewById(R.id.joinedfriendslist);
		EditText et = (EditText) findViewById(R.id.phone);
		allContactsList = (ListView) findViewById(R.id.allContactslist);
		// The adapters start with the initially empty lists; the loaded data reaches them later
		// through updateDatas.
		joinedFriendAdapter = new JoinedFriendListAdapter(this, friends);
		joinedFriendAdapter.setClickListener(this);
		allContactListAdapter = new AllContactListAdapter(this, allFriends);
		allContactsList.setAdapter(allContactListAdapter);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendActivity.this,
						SearchFriendActivity.class);
				AddFriendActivity.this.startActivity(intent);
			}
		});
		joinedFriendList.setAdapter(joinedFriendAdapter);
		// The spinner stays up until onPost dismisses it, which happens on both success and
		// failure.
		dialog = Utils.showSpinnerDialog(this);
		getAllJoinedFriends();
	}

	/**
	 * 匹配号码监听
	 */
	private void searchJoinedFriends(String phone) {
		// Matching is a case-sensitive prefix test on phone or name. For example, "138" keeps
		// "13812345678", and an empty string keeps every entry.
		List<JoinedFriend> matchedFriends = new ArrayList<JoinedFriend>();
		for (JoinedFriend jf : friends) {
			if (jf.getPhone().startsWith(phone)
					|| jf.getName().startsWith(phone)) {
				matchedFriends.add(jf);
			}
		}
		List<InvitedContact> matchedContacts = new ArrayList<InvitedContact>();
		for (InvitedContact ic : allFriends) {
			if (ic.getPhone().startsWith(phone)
					|| ic.getName().startsWith(phone)) {
				matchedContacts.add(ic);
			}
		}
		joinedFriendAdapter.updateDatas(matchedFriends);
		allContactListAdapter.updateDatas(matchedContacts);
	}

	/**
	 * 获取所有好友放在InvitedContact中
	 */
	private List<InvitedContact> getAllFriends() {
		List<InvitedContact> ic = new ArrayList<InvitedContact>();
		// Every contact is queried first, then a second query per contact fetches its numbers. A
		// contact with two numbers therefore yields two entries with the same name, and a contact
		// with no number yields none.
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {
			// 取得联系人ID
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			String contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// 得到联系人电话号码的游标
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			while (phones.moveToNext()) {
				// 取得电话号码
				String phoneNumber = phones.getString(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				InvitedContact invitedContact = new InvitedContact();
				invitedContact.setName(contactName);
				invitedContact.setPhone(phoneNumber);
				ic.add(invitedContact);
			}
			// Each per-contact cursor is closed inside the loop, so only one phone cursor is open
			// at a time.
			phones.close();
		}
		cursor.close();
		return ic;
	}

	/**
	 * 获取加入LeanCloud的好友的信息
	 */
	private void getAllJoinedFriends() {
		new NetAsyncTask(ctx, false) {

			@Override
			protected void doInBack() throws Exception {
				// allFriends is replaced by a new list here, so allContactListAdapter keeps its
				// old list until onPost calls updateDatas.
				allFriends = getAllFriends();
				List<String> phones = new ArrayList<String>();
				for (InvitedContact invitedContact : allFriends) {
					phones.add(Utils.stdPhone(invitedContact.getPhone()));
				}
				List<AVUser> users = UserService.findUserExisted(phones);
				for (AVUser user : users) {
					JoinedFriend joinedFriend = new JoinedFriend();
					joinedFriend.setName((String) user.get("realName"));
					joinedFriend.setUser(user);
					// The username is stored as the phone, so onPost can compare it with the
					// standardised number of each contact.
					joinedFriend.setPhone((String) user.get("username"));
					friends.add(joinedFriend);
				}
			}

			@Override
			protected void onPost(Exception e) {
				dialog.dismiss();
				// On failure, neither list is updated and only a network toast is shown.
				if (e != null) {
					e.printStackTrace();
					Utils.toast(ctx, R.string.pleaseCheckNetwork);
				} else {
					joinedFriendAdapter.updateDatas(friends);
					Iterator<InvitedContact> iterator = allFriends.iterator();
					while (iterator.hasNext()) {
						InvitedContact ic = iterator.next();
						for (JoinedFriend joinedFriend : friends) {
							// Contact numbers are standardised again here because allFriends still
							// holds them as read from the address book.
							if (Utils.stdPhone(ic.getPhone()).equals(
									joinedFriend.getPhone())) {
								iterator.remove();
							}
						}
					}
					allContactListAdapter.updateDatas(allFriends);
					// Heights are set only after both adapters have their data, so the measured
					// rows reflect the loaded lists.
					setListViewHeight(joinedFriendList);
					setListViewHeight(allContactsList);
				}
			}
		}.execute();
	}

	/**
	 * 设置ListView的高度
	 */
	private void setListViewHeight(ListView listview) {
		ListAdapter adapter = listview.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each row is built and measured unconstrained with measure(0, 0), and the heights
				// are summed, then the dividers between rows are added. For example, 3 rows of 60
				// px with a 2 px divider give 180 + 2 × 2 = 184.
				View listItem = adapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight
					+ (listview.getDividerHeight() * (listview.getCount() - 1));
			listview.setLayoutParams(params);
		}
	}

	public void backToMainActivty(View view) {
		finish();
	}

	@Override
	public void onAddButtonClick(AVUser user) {
		Intent intent = new Intent(this, FriendVerifyActivity.class);
		Bundle bundle = new Bundle();
		// The id String is put as a Serializable under "userId".
		bundle.putSerializable("userId", user.getObjectId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
