/*
 * Chooses the first screen when the app starts. The "isFirstIn" flag in a private preferences file
 * decides it: if the flag is true or absent, the guide opens. If the flag is false and a session
 * exists, the main screen opens after a 3000 ms delay. Otherwise the user must choose register or
 * login. All navigation runs through mHandler messages, and each target finishes this activity.
 * onDestroy drops a pending main-screen message, and this class only reads the flag.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;

public class WelcomeActivity extends InvestAppBaseActivity {
	
    private static final int GOTO_REGISTER_ACTIVITY = 1;
    private static final int GOTO_LOGIN_ACTIVITY = 2;
    private static final int GOTO_MAIN_ACTIVITY = 3;
    private static final int GOTO_GUIDE_ACTIVITY = 4;
    
    /**
     * Name of the private preferences file that holds the "isFirstIn" flag.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    
    /**
     * Delay, in milliseconds, before a returning logged-in user is sent to the main screen.
     */
    private static final long SPLASH_DELAY_MILLIS = 3000;
    
    /**
     * Set from preferences in init; a missing key counts as a first run.
     */
    boolean isFirstIn = false;
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOTO_REGISTER_ACTIVITY:
				Intent intent = new Intent(WelcomeActivity.this,
	                    RegisterPhoneActivity.class);
				WelcomeActivity.this.startActivity(intent);
                finish();
				break;
			case GOTO_LOGIN_ACTIVITY:
				Intent loginIntent = new Intent(WelcomeActivity.this,
	                    LoginActivity.class);
				WelcomeActivity.this.startActivity(loginIntent);
                finish();
				break;
			case GOTO_MAIN_ACTIVITY:
				MainActivity.goMainActivity(WelcomeActivity.this);
                finish();
				break;
			case GOTO_GUIDE_ACTIVITY:
				Intent guideIntent = new Intent(WelcomeActivity.this,GuideActivity.class);
				WelcomeActivity.this.startActivity(guideIntent);
                finish();
				break;
			default:
				break;
			}
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs before the layout is set; its messages are queued, so no navigation runs until
		// onCreate has returned.
		init();
        setContentView(R.layout.activity_welcome);
        // On a first run with a session the buttons are hidden too, while the guide message is
        // pending.
        if(AVUser.getCurrentUser()!=null){//如果用户不为空，不显示注册和登录按钮
        	findViewById(R.id.regButton).setVisibility(View.GONE);
        	findViewById(R.id.loginButton).setVisibility(View.GONE);
        }
	}
	
	private void init() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
                MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if(!isFirstIn){
			if(AVUser.getCurrentUser()!=null){
				// A returning user with a session goes to the main screen after the delay; one without
				// gets no automatic navigation and must use the register or login buttons.
				mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, SPLASH_DELAY_MILLIS);
			}
		}else{
			// A zero delay still posts through the queue instead of starting the guide inside
			// onCreate.
			mHandler.sendEmptyMessageDelayed(GOTO_GUIDE_ACTIVITY, 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving during the delay cancels the pending start of the main screen.
		mHandler.removeMessages(GOTO_MAIN_ACTIVITY);
		super.onDestroy();
	}

	public void wel_register(View v){
		mHandler.sendEmptyMessage(GOTO_REGISTER_ACTIVITY);
	}

	public void wel_login(View v){
		mHandler.sendEmptyMessage(GOTO_LOGIN_ACTIVITY);
	}

	
}
