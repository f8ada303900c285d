package com.example.investapp.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.example.investapp.R;
import com.example.investapp.service.chat.chat.IM;
import com.example.investapp.util.Utils;

/**
 * Logs in with the phone number the user registered with (it is the username) and the password,
 * opens the user's chat and goes to the main screen.
 */
public class LoginActivity extends InvestAppBaseActivity {

	private EditText usernameText;
	private EditText passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameText = (EditText) findViewById(R.id.usernameText);
		passwordText = (EditText) findViewById(R.id.passwordText);
	}

	public void login(View view) {
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();
		final ProgressDialog dialog = Utils.showSpinnerDialog(this);
		AVUser.logInInBackground(username, password, new LogInCallback<AVUser>() {
			@Override
			public void done(AVUser user, AVException e) {
				dialog.dismiss();
				// A refused login (e.g. a wrong password) toasts the message and stays here.
				if (Utils.filterException(e)) {
					IM.getInstance().open(user.getObjectId());
					MainActivity.goMainActivity(LoginActivity.this);
					finish();
				}
			}
		});
	}

	public void goToRegister(View view) {
		Intent intent = new Intent(this, RegisterPhoneActivity.class);
		startActivity(intent);
		finish();
	}
}
