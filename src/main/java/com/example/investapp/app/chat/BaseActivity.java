/*
 * Base activity that locks the screen to portrait, keeps itself in ctx for subclasses, and turns
 * the action-bar home button into a back press. It also offers helpers that hide the soft
 * keyboard.
 */
package com.example.investapp.app.chat;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.example.investapp.util.Utils;

public class BaseActivity extends FragmentActivity {
	protected Context ctx;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ctx = this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()){
		case android.R.id.home:
			// Home goes through the normal back handling, so it behaves the same as the hardware
			// back key.
			super.onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	protected void hideSoftInputView() {
		Utils.hideSoftInputView(this);
	}

	protected void setSoftInputMode() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
