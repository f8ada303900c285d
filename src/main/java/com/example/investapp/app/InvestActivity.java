/*
 * Loads the project, the current user's evaluation of it and that evaluation's members in one
 * background task, then fills the three number fields and the co-investor list. The members list
 * is shared with the adapter, so every change goes into that list and is followed by
 * notifyDataSetChanged. save, addCooperator and removeCooperator all work on the loaded
 * projectEval, and the first two do nothing until it has been set.
 */
package com.example.investapp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.BaseListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.SimpleNetTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Investment feedback of the current user on one project ("projectId"): the invest money and the
 * valuations at investment and at the end, kept on the user's ProjectEval, and the co-investors of
 * that evaluation, added through ChooseCooperatorActivity and removed from the list.
 */
public class InvestActivity extends InvestAppBaseActivity {

	/**
	 * Request code for ChooseCooperatorActivity, matched again in onActivityResult.
	 */
	private static final int ADD_COOPERATOR = 1;

	private Project project;
	private ProjectEval projectEval;
	/**
	 * The adapter keeps this same list instance, so adding to or removing from it changes what the
	 * list view shows once the adapter is notified.
	 */
	private List<AVUser> members = new ArrayList<AVUser>();
	private CooperatorAdapter adapter;

	private TextView projectName;
	private EditText investMoneyText;
	private EditText investEvalText;
	private EditText finalEvalText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest);
		projectName = (TextView) findViewById(R.id.project_name);
		investMoneyText = (EditText) findViewById(R.id.investmoney);
		investEvalText = (EditText) findViewById(R.id.investeval);
		finalEvalText = (EditText) findViewById(R.id.finaleval);
		adapter = new CooperatorAdapter(this, members);
		((ListView) findViewById(R.id.cooperator_list)).setAdapter(adapter);

		final String projectId = getIntent().getStringExtra("projectId");
		// The three loads depend on each other in order: the evaluation needs the project, and the
		// members need the evaluation.
		new SimpleNetTask(ctx) {
			List<AVUser> group;

			@Override
			protected void doInBack() throws Exception {
				project = ProjectService.getProjectById(projectId);
				projectEval = ProjectService.getProjectEvalByUser(AVUser.getCurrentUser(), project);
				group = ProjectService.getInvestMembersInProjectEval(projectEval);
			}

			@Override
			protected void onSucceed() {
				// Runs after the loads in doInBack, so project, projectEval and group are set by
				// now.
				projectName.setText(project.getName());
				investMoneyText.setText(textOf(projectEval.getInvestmoney()));
				investEvalText.setText(textOf(projectEval.getInvesteval()));
				finalEvalText.setText(textOf(projectEval.getFinaleval()));
				members.addAll(group);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * A value that is not set shows an empty field, and 500 shows "500".
	 */
	private static String textOf(Integer value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * An empty field clears the value.
	 */
	private static Integer valueOf(EditText editText) {
		String text = editText.getText().toString().trim();
		// The text is trimmed before it is parsed, so " 1200 " gives 1200 and a field with only
		// spaces gives null.
		return text.equals("") ? null : Integer.valueOf(text);
	}

	public void save(View view) {
		// projectEval stays null until the loading task sets it, so a tap before then is ignored.
		if (projectEval == null) {
			return;
		}
		// All three fields are read back into the evaluation before it is sent, so a field left
		// empty clears its stored value.
		projectEval.setInvestmoney(valueOf(investMoneyText));
		projectEval.setInvesteval(valueOf(investEvalText));
		projectEval.setFinaleval(valueOf(finalEvalText));
		ProjectService.updateProjectEvalByUser(this, projectEval);
	}

	public void addCooperator(View view) {
		if (projectEval == null) {
			return;
		}
		Intent intent = new Intent(this, ChooseCooperatorActivity.class);
		// The chooser gets the evaluation's id, not the project's.
		intent.putExtra("projectEvalId", projectEval.getObjectId());
		startActivityForResult(intent, ADD_COOPERATOR);
	}

	private void removeCooperator(AVUser user) {
		// The member is removed on the server and from the local list together, so the row
		// disappears right away.
		ProjectService.removeMemberFromProjectEval(this, projectEval, user);
		members.remove(user);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChooseCooperatorActivity returns the ticked users' ids under "groupids" with result 1.
		if (requestCode == ADD_COOPERATOR && resultCode == 1) {
			final ArrayList<String> ids = data.getStringArrayListExtra("groupids");
			// With nothing ticked, no users are fetched.
			if (ids == null || ids.isEmpty()) {
				return;
			}
			new SimpleNetTask(ctx) {
				List<AVUser> users;

				@Override
				protected void doInBack() throws Exception {
					// The returned ids are resolved to full users in the background before they
					// are added.
					users = UserService.getUsersByIds(ids);
				}

				@Override
				protected void onSucceed() {
					// Adds the fetched users to the evaluation on the server, then shows them in
					// the list.
					ProjectService.addMemberToProjectEval(ctx, projectEval, users);
					members.addAll(users);
					adapter.notifyDataSetChanged();
				}
			}.execute();
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * One row per co-investor: avatar, name and a remove button.
	 */
	private class CooperatorAdapter extends BaseListAdapter<AVUser> {

		public CooperatorAdapter(Context ctx, List<AVUser> datas) {
			super(ctx, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout; every field and the click listener are set
			// again below, so the row shows and removes the user now at this position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cooperator_item, parent, false);
			}
			final AVUser user = datas.get(position);
			UserService.displayAvatar(user, (ImageView) convertView.findViewById(R.id.cooperator_head));
			((TextView) convertView.findViewById(R.id.cooperator_name)).setText((String) user.get("realName"));
			convertView.findViewById(R.id.removebtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeCooperator(user);
				}
			});
			return convertView;
		}
	}
}
