/*
 * Receives a document that was shared to the app or opened with it, when its MIME type is PDF,
 * Word or PowerPoint. It records the document as either a file path or a content URI string and
 * shows what was selected. The two button handlers forward that reference to
 * ProjectNewInfoActivity or to ChooseProjectActivity. A result of 1 from ChooseProjectActivity
 * opens the chosen project's detail. Any other launch hides the entries for attaching to an
 * existing project.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.investapp.R;

import java.io.File;

public class NewProjectActivity extends InvestAppBaseActivity  {
	private static final String FORMAT_RAW = "RAW";
	
	private static final String E_MAIL_PATH = "com.android.email";
	private static final String FORMAT_THUMBNAIL = "THUMBNAIL";
	
	private TextView filetext;
	/**
	 * The intent handling below sets at most one of path and uristr; the navigation methods check
	 * path first.
	 */
	private String path=null;
	private String uristr=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_project);
		filetext=(TextView) findViewById(R.id.text);
		TextView cancelbtn=(TextView)findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewProjectActivity.this.finish();
			}
		});
		Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        System.out.println(intent.getScheme());
        // The five accepted types are checked identically in each branch.
        if (Intent.ACTION_SEND.equals(action) && type!=null) {
        	Log.i("FFFFFFFFFFFFFFFFF", type);
			if("application/pdf".equals(type)||"application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(type)||
					"application/msword".equals(type)||"application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(type)||
					"application/vnd.ms-powerpoint".equals(type)){
				// A shared file arrives in EXTRA_STREAM rather than in the intent data.
				Uri fileuri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

				// A file URI's path is used directly as a file path; a content URI is kept as its
				// string. Only the last segment is shown.
				File file=new File(fileuri.getPath());
				filetext.setText("已选择"+file.getName());
				
				if ("content".equals(fileuri.getScheme())) uristr=fileuri.toString(); else path=file.getPath();
			}
		}
        else if (Intent.ACTION_VIEW.equals(action) && type!=null &&intent.getScheme().equals("content")) {
				if("application/pdf".equals(type)||"application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(type)||
						"application/msword".equals(type)||"application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(type)||
						"application/vnd.ms-powerpoint".equals(type)){
					Log.i("FFFFFFFFFFFFFFFFF", type);
		            filetext.setText("已选择"+intent.getDataString());
		            
		            Uri uri=intent.getData();
		            uristr=uri.toString();
		            Log.i("TYPPPPPPPPPPPPPP", String.valueOf(getContentResolver().getType(uri)));
					
				}
			}
        else if(Intent.ACTION_VIEW.equals(action) && type!=null && intent.getScheme().equals("file")){
        	if("application/pdf".equals(type)||"application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(type)||
					"application/msword".equals(type)||"application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(type)||
					"application/vnd.ms-powerpoint".equals(type)){
        		System.out.println();
        		File file=new File(intent.getData().getPath());
        		filetext.setText("已选择"+file.getName());
        		
        		path=file.getPath();
        	}
        }
        else {
			// Reached only when no branch condition matches. A send or view intent with an
			// unlisted type enters its branch, leaves path and uristr null, and both buttons below
			// then do nothing.
			findViewById(R.id.exist_project).setVisibility(View.GONE);
			findViewById(R.id.login_driver1).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from goToChooseProjectActivity. A result code of 1 must carry
		// "projectId", and this screen finishes after opening the detail.
		if(requestCode==1 && resultCode==1){
			Intent intent = new Intent(this,ProjectDetailActivity.class);
			intent.putExtra("projectId", data.getStringExtra("projectId"));
			startActivity(intent);
			finish();
				
		}
	}
	/**
	 * Forwards under "path" or "uristr", matching whichever was recorded; it does nothing when
	 * neither is set.
	 */
	public void goToProjectBasicInfoActivity(View v){
		if(path!=null){
			Intent intent = new Intent(this,ProjectNewInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("path", path);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(uristr!=null){
			Intent intent = new Intent(this,ProjectNewInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("uristr", uristr);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * Uses the same forwarding as above but waits for a result, so a chosen project can be opened
	 * from onActivityResult.
	 */
	public void goToChooseProjectActivity(View v){
		if(path!=null){
			Intent intent = new Intent(this,ChooseProjectActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("path", path);
			intent.putExtras(bundle);
			startActivityForResult(intent,1);
		}else if(uristr!=null){
			Intent intent = new Intent(this,ChooseProjectActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("uristr", uristr);
			intent.putExtras(bundle);
			startActivityForResult(intent,1);
		}
		
	}


}
