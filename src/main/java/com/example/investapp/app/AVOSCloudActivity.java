/*
 * Registers a new account: register reads username, password, email and phone from the form and
 * signs up an AVUser in the background. On success it opens LoginActivity through gotoActivity,
 * and on failure it shows an alert dialog. gotoActivity takes a View, so a layout can bind it
 * directly as a click handler.
 */
package com.example.investapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.example.investapp.R;

/**
 * 注册页面
 */
public class AVOSCloudActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avoscloud);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.avoscloud, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The settings item is consumed here without doing anything else.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void register(View view) {
		AVUser user = new AVUser(); 

		user.setUsername(((EditText) findViewById(R.id.usernameText)).getText().toString());
		user.setPassword(((EditText) findViewById(R.id.passwordText)).getText().toString());
		user.setEmail(((EditText) findViewById(R.id.emailText)).getText().toString());

		// other fields can be set just like with AVObject
		user.put("phone", ((EditText) findViewById(R.id.phoneText)).getText().toString());

		// The callback gets a null exception on success, and any non-null exception, whatever its
		// cause, shows the same failure message.
		user.signUpInBackground(new SignUpCallback() {
			public void done(AVException e) {
				if (e == null) {
					// Passing null is harmless because gotoActivity never reads its View argument.
					gotoActivity(null);
				} else {
					new AlertDialog.Builder(AVOSCloudActivity.this)
							.setTitle("注册")
							.setMessage("注册失败")
							.setPositiveButton("确定", null)
							.show();
				}
			}
		});
	}

	public void gotoActivity(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
