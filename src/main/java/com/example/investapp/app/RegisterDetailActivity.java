/*
 * Second registration step for the phone number passed by the previous screen: it requests an SMS
 * code, verifies it and signs up a user. sendSMS starts the request on a worker thread and a
 * countdown on the code button; the worker reports back through handler, which runs on the main
 * thread and toasts any error. registerDetail verifies the typed code and only then creates the
 * user from the form fields, opening LoginActivity on success.
 */
package com.example.investapp.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.example.investapp.R;
import com.example.investapp.util.Utils;

public class RegisterDetailActivity extends InvestAppBaseActivity {
	
	private String phone;
	Button smscodeButton;
	TimeCount time;
	EditText workText;
	/**
	 * Created on the main thread, so handleMessage runs there and may toast; only the "error" key
	 * is read.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if (b.getString("error") != null) Utils.toast(RegisterDetailActivity.this, b.getString("error"));

		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_detail);
		// The cloud SDK is set up before this screen makes any AVOSCloud call.
		AVOSCloud.initialize(this, "YOUR_APP_ID",
				"YOUR_APP_KEY");
		Intent intent=getIntent();
		phone=intent.getStringExtra("phone");
        smscodeButton = (Button) findViewById(R.id.getSMSCodebutton);
        // 10000 ms in 1000 ms ticks; the label shows whole seconds by integer division, e.g. 7400
        // ms shows 7.
        time = new TimeCount(10000, 1000);
        workText=(EditText)findViewById(R.id.workText);
        workText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on ACTION_UP with x left of the right drawable, e.g. width 300 and
				// drawable 40 accept x up to 260; the field needs a right compound drawable, since
				// index 2 is read without a null check.
				if(event.getAction()==MotionEvent.ACTION_UP&&event.getX()<=(workText.getWidth()-workText.getCompoundDrawables()[2].getBounds().width())) {
					Intent intent = new Intent(RegisterDetailActivity.this, ChooseWorkActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("title","就业信息");
					String content = ((EditText) (findViewById(R.id.workText))).getText().toString();
					bundle.putString("content",content);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);

					return true;
				}
				else return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result 1 copies the returned "text" into the work field.
		if(requestCode==1&&resultCode==1){
			((EditText) (findViewById(R.id.workText))).setText(data.getStringExtra("text"));
		}
	}
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// requestSMSCode blocks, so it runs off the main thread. A failure is logged and its
			// message is handed on for the handler to show; the message is sent either way.
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				AVOSCloud.requestSMSCode(phone,"投资之家","注册",10);
			} catch (AVException e) {
				e.printStackTrace();
				Log.i("TEST","SMSCode error");
				data.putString("error", e.getMessage());
			}
			data.putString("value", phone);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	public void sendSMS(View view) {
		new Thread(runnable).start();
		// The countdown starts at once, whether or not the request later succeeds.
		time.start();
	}
	public void registerDetail(View view) {
		// The code is checked against the phone first; sign-up runs only when verification reports
		// no error.
		AVOSCloud.verifySMSCodeInBackground(((EditText) (findViewById(R.id.smsCodeText))).getText().toString(), phone, new AVMobilePhoneVerifyCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					AVUser user = new AVUser();
					// The phone number is both the username and the "phone" field; school and
					// company start empty.
					user.setUsername(phone);
					user.setPassword(((EditText) (findViewById(R.id.pwdText))).getText().toString());
					user.put("realName", ((EditText) (findViewById(R.id.nameText))).getText().toString());
					user.put("work",((EditText) (findViewById(R.id.workText))).getText().toString());
					user.put("phone", phone);
					user.put("school", "");
					user.put("company", "");
					user.signUpInBackground(new SignUpCallback() {
						public void done(AVException e) {
							if (e == null) {
								gotoActivity(null);
							} else {
								new AlertDialog.Builder(RegisterDetailActivity.this).setTitle("注册").setMessage("注册失败").setPositiveButton("确定", null).show();
							}
						}
					});
				} else {
					Toast.makeText(RegisterDetailActivity.this, R.string.verify_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	public void gotoActivity(View view) {
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			smscodeButton.setText("重新获取");
			smscodeButton.setClickable(true);
			smscodeButton.setBackgroundResource(R.drawable.shape);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and greyed; onFinish restores it for another
			// request.
			smscodeButton.setClickable(false);
			smscodeButton.setBackgroundResource(R.drawable.shape2);
			smscodeButton.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}
	}
	public void backToRegisterPhoneActivity(View v) {
		finish();
	}
}
