package com.example.investapp.app;

import android.os.Bundle;
import android.view.Window;

import com.example.investapp.app.chat.BaseActivity;

/**
 * Base of the app's screens: a BaseActivity without a title bar.
 */
public class InvestAppBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
