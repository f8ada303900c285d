/*
 * Every navigation goes through mHandler messages. Each target starts its screen and finishes the
 * splash, so pressing back never returns to it. With a current user, onCreate posts the
 * main-screen message at once. Otherwise only the two click handlers post messages.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;

/**
 * Splash screen: a logged-in user goes straight to the main screen; otherwise it navigates when the
 * register or login button is tapped.
 */
public class SplashActivity extends InvestAppBaseActivity {
	
    private static final int GOTO_REGISTER_ACTIVITY = 1;
    private static final int GOTO_LOGIN_ACTIVITY = 2;
    private static final int GOTO_MAIN_ACTIVITY = 3;
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * messages are handled there after the current callback returns.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOTO_REGISTER_ACTIVITY:
				Intent intent = new Intent(SplashActivity.this,
	                    RegisterPhoneActivity.class);
				SplashActivity.this.startActivity(intent);
                finish();
				break;
			case GOTO_LOGIN_ACTIVITY:
				Intent loginIntent = new Intent(SplashActivity.this,
	                    LoginActivity.class);
				SplashActivity.this.startActivity(loginIntent);
                finish();
				break;
			case GOTO_MAIN_ACTIVITY:
				// MainActivity.goMainActivity starts the main screen; the finish that follows
				// removes the splash from the back stack.
				MainActivity.goMainActivity(SplashActivity.this);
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
        setContentView(R.layout.activity_welcome);
        // The buttons are hidden so that a second navigation cannot be triggered while the
        // main-screen message is pending.
        if(AVUser.getCurrentUser()!=null){//如果用户不为空，不显示注册和登录按钮
        	findViewById(R.id.regButton).setVisibility(View.GONE);
        	findViewById(R.id.loginButton).setVisibility(View.GONE);
        	// Posted without delay, but it is handled only after onCreate returns, because it goes
        	// through the message queue.
        	mHandler.sendEmptyMessage(GOTO_MAIN_ACTIVITY);
        }
	}
	public void wel_register(View v){
		mHandler.sendEmptyMessage(GOTO_REGISTER_ACTIVITY);
	}

	public void wel_login(View v){
		mHandler.sendEmptyMessage(GOTO_LOGIN_ACTIVITY);
	}

}
