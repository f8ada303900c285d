package com.example.investapp.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.example.investapp.R;

/**
 * Shown on the first start only: it clears WelcomeActivity's "isFirstIn" flag, and its start
 * button goes back to the welcome screen.
 */
public class GuideActivity extends InvestAppBaseActivity {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}

	public void start(View view) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
}
