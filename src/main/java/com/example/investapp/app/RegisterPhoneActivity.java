/*
 * First registration step: reads the phone number and opens RegisterDetailActivity with it under
 * "phone". Both the back button handler and the system back key start WelcomeActivity and close
 * this screen.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.investapp.R;

public class RegisterPhoneActivity extends InvestAppBaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		
	}
	public void next(View view) {
		gotoRegisterDetailActivity(null);
	}
	
	
	public void gotoRegisterDetailActivity(View view) {
		Intent intent = new Intent(this, RegisterDetailActivity.class);
		Bundle bundle=new Bundle();
		// The text is passed as typed, so an empty number still moves on.
		bundle.putString("phone", ((EditText) (findViewById(R.id.phoneText))).getText().toString());
		intent.putExtras(bundle);
		// This screen stays open, so going back from the detail step returns here.
		startActivity(intent);
	}
	public void backToWelcomeActivity(View v) {
		Intent intent = new Intent(this,WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		// Instead of the default back behaviour, WelcomeActivity is started explicitly before this
		// screen finishes.
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
}
