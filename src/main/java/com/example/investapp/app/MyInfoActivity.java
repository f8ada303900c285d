/*
 * Shows the signed-in user's profile and lets each field be edited in a separate activity started
 * for result. An edited value comes back with result code 1 under the "text" extra and is saved
 * through UserService; the shared saveCallback then calls refresh, which re-reads the current
 * AVUser into the views and into the string fields. The avatar goes through three steps: pick an
 * image, crop it square, then save the cropped bitmap locally and upload it in a background task
 * that refreshes on success. Logging out closes the IM connection and the per-user database
 * helper, logs out of AVOS, and returns result code 2.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.R;
import com.example.investapp.db.DBHelper;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.service.chat.chat.IM;
import com.example.investapp.util.Logger;
import com.example.investapp.util.PathUtils;
import com.example.investapp.util.PhotoUtils;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyInfoActivity extends InvestAppBaseActivity {

	/**
	 * Request codes for the six text fields; onActivityResult handles them only when the editor
	 * returns result code 1, never RESULT_OK.
	 */
	private static final int REALNAME = 1;
	private static final int PHONE = 2;
	private static final int WORK = 3;
	private static final int COMPANY = 4;
	private static final int SCHOOL = 5;
	private static final int EMAIL = 6;
	/**
	 * Image request codes are handled only on RESULT_OK and differ from the field codes 1 to 6, so
	 * the two result branches never share a code.
	 */
	private static final int IMAGE_PICK_REQUEST = 11;
	private static final int CROP_REQUEST = 21;
	
	private TextView usernameView;
	private ImageView headView;
	private TextView phoneView;
	private TextView workView;
	private TextView companyView;
	private TextView schoolView;
	private TextView emailView;
	
	/**
	 * A failed save is shown; the views re-read the user after both successful and failed saves.
	 */
	SaveCallback saveCallback=new SaveCallback(){
		@Override
		public void done(AVException e) {
			Utils.filterException(e);
			refresh();
		}
	};
	
	/**
	 * Raw values from the last refresh. When one is null or empty, the matching editor opens with
	 * null content instead of the view's text, so the "未填写" placeholder shown for company, school
	 * and email is never passed as existing content.
	 */
	private String username=null;//联系信息
	private String phonenumber=null;
	private String workstr=null;
	private String companystr=null;
	private String schoolstr=null;
	private String emailstr=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		//获得控件
		usernameView=(TextView)findViewById(R.id.usernametxt);
		headView=(ImageView)findViewById(R.id.me_head);
		phoneView=(TextView)findViewById(R.id.phonetxt);
		workView=(TextView)findViewById(R.id.worktext);
		companyView=(TextView)findViewById(R.id.companytext);
		schoolView=(TextView)findViewById(R.id.schooltext);
		emailView=(TextView)findViewById(R.id.emailtext);
		//获得布局
		View headinfo=findViewById(R.id.headpng);
		View realname=findViewById(R.id.realnamelayout);
		View phone=findViewById(R.id.phonelayout);
		View work=findViewById(R.id.worklayout);
		View company=findViewById(R.id.companylayout);
		View school=findViewById(R.id.schoollayout);
		View email=findViewById(R.id.emaillayout);
		View qr=findViewById(R.id.erweimalayout);
		
		//设置布局监听
		headinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,null);
		        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        startActivityForResult(intent, IMAGE_PICK_REQUEST);
			}
		});
		realname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyInfoActivity.this, EditTextActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "真实姓名");
				// Pre-fills the editor from the view. For example, a stored name of "Li" sends
				// "Li", and an empty stored name sends null.
				bundle.putString("content", (username!=null && !username.equals("")?usernameView.getText().toString():null));
				intent.putExtras(bundle);
				startActivityForResult(intent,REALNAME);
			}
		});
		phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyInfoActivity.this, EditTextActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "手机号码");
				bundle.putString("content", (phonenumber!=null && !phonenumber.equals("")?phoneView.getText().toString():null));
				intent.putExtras(bundle);
				startActivityForResult(intent,PHONE);
			}
		});
		work.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Work is chosen in ChooseWorkActivity rather than the text editor, but it uses
				// the same title/content bundle and must also return result code 1 with a "text"
				// extra to be saved.
				Intent intent=new Intent(MyInfoActivity.this, ChooseWorkActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "就业信息");
				bundle.putString("content", (workstr!=null && !workstr.equals("")?workView.getText().toString():null));
				intent.putExtras(bundle);
				startActivityForResult(intent,WORK);
			}
		});
		company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyInfoActivity.this, EditTextActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "单位名称");
				bundle.putString("content", (companystr!=null && !companystr.equals("")?companyView.getText().toString():null));
				intent.putExtras(bundle);
				startActivityForResult(intent,COMPANY);
			}
		});
		school.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyInfoActivity.this, EditTextActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "毕业学校");
				bundle.putString("content", (schoolstr!=null && !schoolstr.equals("")?schoolView.getText().toString():null));
				intent.putExtras(bundle);
				startActivityForResult(intent,SCHOOL);
			}
		});
		email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyInfoActivity.this, EditTextActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "联系邮箱");
				bundle.putString("content", (emailstr!=null && !emailstr.equals("")?emailView.getText().toString():null));
				intent.putExtras(bundle);
				startActivityForResult(intent,EMAIL);
			}
		});
		qr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started without a request code, so it never reaches onActivityResult.
				Intent intent=new Intent(MyInfoActivity.this, QRCodeActivity.class);
				startActivity(intent);
			}
		});
		View logout=findViewById(R.id.logoutlayout);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the IM session and the user's database helper before logging out of AVOS,
				// then returns result code 2 to the caller.
				IM.getInstance().close();
		        DBHelper.getCurrentUserInstance(MyInfoActivity.this).closeHelper();
		        AVUser.logOut();
				Intent resultIntent = new Intent();
				setResult(2, resultIntent);
				finish();
				
			}
		});
		
		// Fills every view once at creation; later refreshes come from save callbacks and the
		// avatar upload.
		refresh();
	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK) {
	    	if(requestCode==IMAGE_PICK_REQUEST){
	    		// The picked image's URI becomes the crop input.
	    		Uri uri = data.getData();
	    		// Requests a 200 by 200 square crop that reports back under CROP_REQUEST.
	    		startImageCrop(uri, 200, 200, CROP_REQUEST);
	    	}else if(requestCode==CROP_REQUEST){
	    		// The bitmap is written on the main thread and only the upload runs in the
	    		// background. path is the crop's output file when the result carries no bitmap.
	    		String path=saveCropAvatar(data);
	    		new SimpleNetTask(ctx){
	    			@Override
	    			protected void doInBack() throws Exception {
	    				Log.i("IMAGE",path);
	    				// Uploads whichever file saveCropAvatar chose, either the rounded
	    				// timestamp file or the crop's temp output.
	    				UserService.saveAvatar(path);
	    			}
	    			
	    			@Override
	    			protected void onSucceed() {
	    				refresh();
	    			}
	    		}.execute();

	    	}
	    }
	    // This branch is separate from the RESULT_OK one. Editors signal "save" with result code
	    // 1, and the request code selects the UserService setter.
	    if(resultCode==1){
	    	if(requestCode==REALNAME){
	    		UserService.saveRealName(data.getStringExtra("text"),saveCallback);
	    	}else if(requestCode==PHONE){
	    		UserService.savePhone(data.getStringExtra("text"), saveCallback);
	    	}else if(requestCode==WORK){
	    		UserService.saveWork(data.getStringExtra("text"), saveCallback);
	    	}else if(requestCode==COMPANY){
	    		UserService.saveCompany(data.getStringExtra("text"), saveCallback);
	    	}else if(requestCode==SCHOOL){
	    		UserService.saveSchool(data.getStringExtra("text"), saveCallback);
	    	}else if(requestCode==EMAIL){
	    		UserService.saveEmail(data.getStringExtra("text"), saveCallback);
	    	}
	    }
	}
	/**
	 * Reads realName, phone and work from custom keys and sets them on their views as they are,
	 * with no placeholder. Company, school and email show "未填写" when null or empty. The email
	 * comes from getEmail rather than a custom key.
	 */
	private void refresh(){
		AVUser curUser=AVUser.getCurrentUser();
		usernameView.setText((String)curUser.get("realName"));
		username=(String)curUser.get("realName");
		phoneView.setText((String)curUser.get("phone"));
		phonenumber=(String)curUser.get("phone");
		workView.setText((String)curUser.get("work"));
		workstr=(String)curUser.get("work");
		companystr= (String) curUser.get("company");
		schoolstr=(String) curUser.get("school");
		emailstr=curUser.getEmail();
		if(curUser.get("company")!=null && !curUser.get("company").equals("")){
			companyView.setText((String)curUser.get("company"));
		}else{
			companyView.setText("未填写");
		}
		if(curUser.get("school")!=null && !curUser.get("school").equals("")){
			schoolView.setText((String)curUser.get("school"));
		}else{
			schoolView.setText("未填写");
		}
		if(curUser.getEmail()!=null && !curUser.getEmail().equals("")){
			emailView.setText(curUser.getEmail());
		}else{
			emailView.setText("未填写");
		}
		
		// The avatar URL is derived from the same user object, so a refresh after upload shows the
		// new image.
		UserService.displayAvatar(User.getAvatarUrl(curUser), headView);
	}
    public Uri startImageCrop(Uri uri, int outputX, int outputY,
            int requestCode) {
        // Aspect 1:1 plus outputX/outputY make the crop square at the given size. EXTRA_OUTPUT
        // points to the temp path that saveCropAvatar falls back to, and "return-data" asks for
        // the bitmap in the result's "data" extra, which saveCropAvatar uses first.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        String outputPath=PathUtils.getAvatarTmpPath();
        Uri outputUri = Uri.fromFile(new File(outputPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, requestCode);
        return outputUri;
    }
    /**
     * Rounds the corners (radius 10) and saves under a timestamp name in the yyMMddHHmmss pattern,
     * for example 250102153045. Two crops within one second get the same name. With no extras or
     * no bitmap, returns the crop's output file, where the crop app wrote the image.
     */
    private String saveCropAvatar(Intent data) {
        Bundle extras = data.getExtras();
        String path=PathUtils.getAvatarTmpPath();

        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            if (bitmap != null) {
            	bitmap=PhotoUtils.toRoundCorner(bitmap,10);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
                String filename = dateFormat.format(new Date());
                path=PathUtils.getAvatarDir()+filename;
                Logger.d("save bitmap to " + path);
                PhotoUtils.saveBitmap(PathUtils.getAvatarDir(), filename, bitmap, true);
            }
        }
        return path;
    }
	// 返回到主页面
	public void backToMainActivty(View v) {
		finish();
	}


}
