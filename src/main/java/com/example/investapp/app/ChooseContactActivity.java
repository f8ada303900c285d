/*
 * Lets the user pick friends for a project group chat. Once the project named by the "projectId"
 * extra has loaded, loadData fetches the friends and drops those already in the project or equal
 * to its creator. The rest are shown as checkable contacts. The confirm button returns the object
 * ids of the checked contacts under "groupids" with result code 1, then closes the screen.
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
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 创建群聊,选择联系人
 */
public class ChooseContactActivity extends InvestAppBaseActivity {
	/**
	 * Swapped for the filtered contacts in loadData. The confirm handler reads it at click time,
	 * so it holds loaded contacts only after loadData has finished.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	private ListView contactsList;
	private ChooseContactListAdapter chooseContactListAdapter;
	private Project project;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_contact);
		final String projectId = getIntent().getStringExtra("projectId");

		new SimpleNetTask(ctx) {
            @Override
            protected void doInBack() throws Exception {
                project = ProjectService.getProjectById(projectId);
            }

            @Override
            protected void onSucceed() {
            	// The list, the adapter and loadData wait for the project, because loadData
            	// filters against project.
            	contactsList = (ListView) findViewById(R.id.list_contact);
				chooseContactListAdapter = new ChooseContactListAdapter(
						ChooseContactActivity.this, contacts);
				contactsList.setAdapter(chooseContactListAdapter);
				loadData();
				findViewById(R.id.comfirmbtn).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								ArrayList<String> group = new ArrayList<>();
								for (Contact contact : contacts) {
									if (contact.isChecked()) {
										group.add(contact.getInnerUser()
												.getObjectId());
									}
								}
								Intent intent = new Intent();
								intent.putStringArrayListExtra(
										"groupids", group);
								setResult(1, intent);
								finish();

							}
						});
            }
        }.execute();
	}

	public void loadData() {
		new NetAsyncTask(this, false) {
			boolean haveAddRequest;
			List<AVUser> friends;
			List<AVUser> members;

			@Override
			protected void doInBack() throws Exception {
				friends = UserService.findFriends();
				members = ProjectService.getMembersInProject(project);
			}

			@Override
			protected void onPost(Exception e) {
				if (e != null) {
					// On error, only the message is toasted and the list stays empty.
					Utils.toast(ctx, e.getMessage());
				} else {
					nextFriend:
					for (Iterator<AVUser> iterator = friends.iterator(); iterator
							.hasNext();) {
						AVUser friend = iterator.next();
						for (AVUser member : members) {
							// Friends are compared by object id. For example, friends A, B and C
							// with member B and creator C leave only A.
							if (friend.getObjectId().equals(
									member.getObjectId())) {
								iterator.remove();  
								// Once a friend is removed, the remaining members and the creator
								// check are skipped.
								continue nextFriend;
							}
						}
						if (friend.getObjectId().equals(
								project.getCreator().getObjectId())) {
							iterator.remove();
						}
					}
					List<Contact> sortUsers = UserService
							.convertAVUser(friends);
					// contacts wraps the same Contact objects the adapter receives, so check flags
					// changed on them are seen by the confirm handler. The wrapper only blocks
					// adding or removing through contacts.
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
