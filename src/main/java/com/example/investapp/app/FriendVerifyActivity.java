/*
 * Looks up the user whose id came in the "userId" extra on a background task. It then lets the
 * current user send that user a friend request carrying the message typed in the text field.
 */
package com.example.investapp.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.base.App;
import com.example.investapp.service.chat.AddRequestService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;

public class FriendVerifyActivity extends InvestAppBaseActivity {
	private EditText et;
	/**
	 * Set by the background lookup and read when the add button is pressed.
	 */
	private AVUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_verify);
		et = (EditText) findViewById(R.id.sendcontent);
		final String userId = getIntent().getStringExtra("userId");
		new NetAsyncTask(App.ctx, false) {

			@Override
			protected void doInBack() throws Exception {
				user = UserService.findUser(userId);
			}

			// The add button is wired only once the lookup finishes, and only when it succeeded.
			@Override
			protected void onPost(Exception e) {
				// When filterException returns false, the method stops here and the button keeps
				// no listener.
				if (!Utils.filterException(e)) return;
				Button addBtn = (Button) findViewById(R.id.addFriendBtn);
				addBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message is read at click time, so edits made after the lookup are
						// included.
						AddRequestService.createAddRequestInBackground(
								FriendVerifyActivity.this, user, et.getText()
										.toString());
					}
				});
			}
		}.execute();

	}

	public void back(View view) {
		finish();
	}
}
