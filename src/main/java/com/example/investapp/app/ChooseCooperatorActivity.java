/*
 * Loads a project evaluation by the id passed in the intent, then lists the user's friends as
 * selectable contacts. Friends who are already invested members of that evaluation, and the
 * project's creator, are left out. The evaluation must be loaded before loadData runs, because the
 * filtering reads it, so onCreate builds the list and starts loadData only from the first task's
 * success callback. Confirming returns the object ids of the checked contacts under "groupids"
 * with result code 1.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.ChooseContactListAdapter;
import com.example.investapp.entity.Contact;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChooseCooperatorActivity extends InvestAppBaseActivity {
	/**
	 * Starts as the same empty list handed to the adapter. loadData later replaces it with a
	 * read-only view of the filtered contacts, and the confirm handler reads whichever list it
	 * holds at click time.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	private ProjectEval projectEval;
	private ListView contactsList;
	private ChooseContactListAdapter chooseContactListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_cooperator);
		final String projectEvalId = getIntent().getStringExtra("projectEvalId");
		new SimpleNetTask(ctx) {
			@Override
			protected void doInBack() throws Exception {
				projectEval = ProjectService
						.getProjectEvalById(projectEvalId);
			}

			@Override
			protected void onSucceed() {
				contactsList = (ListView) findViewById(R.id.list_contact);
				chooseContactListAdapter = new ChooseContactListAdapter(
						ChooseCooperatorActivity.this, contacts);
				contactsList.setAdapter(chooseContactListAdapter);
				loadData();
				findViewById(R.id.comfirmbtn).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								ArrayList<String> group = new ArrayList<String>();
								// If loadData has not finished yet, this loops over the empty
								// initial list and returns an empty id list.
								for (Contact contact : contacts) {
									if (contact.isChecked()) {
										group.add(contact.getInnerUser()
												.getObjectId());
									}
								}
								Intent intent = new Intent();
								intent.putStringArrayListExtra("groupids", group);
								setResult(1, intent);
								finish();
							}
						});
			}

		}.execute();

	}

	public void loadData() {
		new NetAsyncTask(ChooseCooperatorActivity.this, false) {
			List<AVUser> friends;
			List<AVUser> members;
			boolean haveAddRequest;

			@Override
			protected void doInBack() throws Exception {
				friends = UserService.findFriends();
				members = ProjectService.getInvestMembersInProjectEval(projectEval);
			}

			@Override
			protected void onPost(Exception e) {
				if (e != null) {
					Utils.toast(ctx, e.getMessage());
				} else {
					// Removes through the iterator so the list can shrink while it is walked. The
					// labeled continue skips the creator check for a friend already removed as a
					// member; without it the iterator could call remove twice and throw
					// IllegalStateException. Example: friends A, B, C with member B and creator C
					// leaves only A.
					Iterator<AVUser> iterator = friends.iterator();
					nextFriend:
					while(iterator.hasNext()){
						AVUser friend = iterator.next();
						for(AVUser member :members){
							if(friend.getObjectId().equals(member.getObjectId())){
								iterator.remove();
								continue nextFriend;
							}
						}
						if(friend.getObjectId().equals(projectEval.getProject().getCreator().getObjectId())){
							iterator.remove();
						}
					}
					List<Contact> sortUsers = UserService
							.convertAVUser(friends);
					// This is the same object passed to updateDatas, so the checked flags set on
					// these contacts are what the confirm button sees.
					contacts = Collections.unmodifiableList(sortUsers);
					chooseContactListAdapter.updateDatas(sortUsers);
				}
			}
		}.execute();
	}

	public void back(View view) {
		finish();
	}
	
}
