/*
 * Collects a new project's name, type and description through child activities, then publishes it,
 * optionally with an attachment. onCreate prepares a Project with the current user as creator, the
 * current time, rating 0 and status FOLLOWING. Three click handlers open editors under distinct
 * request codes, and onActivityResult stores each returned value in a field and its label. The
 * publish button checks name and type, then one background task fills the project, creates it,
 * adds an evaluation for the current user and uploads a file given in the start intent as a path
 * or a content URI.
 */
package com.example.investapp.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.R;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.util.PathUtils;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ProjectNewInfoActivity extends InvestAppBaseActivity{

	private String project_name;
	private String project_description;
	private TextView projectnametxt;
	private TextView projectfieldtxt;
	private TextView projectdescription;
	private Project.ProjectType projectType = null;
	private Project project;
	SaveCallback saveCallback = new SaveCallback() {
		public void done(AVException e) {

		}
	};
	/**
	 * Request codes that tell onActivityResult which editor returned.
	 */
	private final static int PROJECTNAME = 1;
	private final static int PROJECTFIELD = 2;
	private final static int PROJECTDESP = 3;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_new_info);
		Intent intent = getIntent();
		final String path=intent.getStringExtra("path");
		final String uristr=intent.getStringExtra("uristr");

		Date curDate = new Date(System.currentTimeMillis());
		project = new Project();
		project.setCreator(AVUser.getCurrentUser());
		project.setCreate_time(curDate);
		project.setRating(0);
		project.setStatus(Project.ProjectStatus.FOLLOWING);
//        项目名称
		projectnametxt = (TextView) findViewById(R.id.project_nametxt);
		projectfieldtxt = (TextView) findViewById(R.id.project_fieldtxt);
		projectdescription = (TextView) findViewById(R.id.project_desptxt);
		findViewById(R.id.project_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectNewInfoActivity.this, EditTextActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "项目名称");
				bundle.putString("content", project_name);
				intent.putExtras(bundle);
				startActivityForResult(intent, PROJECTNAME);
			}
		});
//         项目领域
		findViewById(R.id.project_field).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectNewInfoActivity.this, ChooseProjectTypeActivity.class);
				Bundle bundle = new Bundle();
				// Before the first choice, projectType is null and the "type" extra is null.
				bundle.putString("type", projectType==null?null:projectType.toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, PROJECTFIELD);
			}
		});
//         项目描述
		findViewById(R.id.project_description).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectNewInfoActivity.this, EditTextActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "项目描述");
				bundle.putString("content", project_description);
				intent.putExtras(bundle);
				startActivityForResult(intent, PROJECTDESP);
			}
		});
//         发布项目
		findViewById(R.id.addcontactbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name must be non-null and non-empty and a type must be chosen; the description
				// may remain null.
				if (project_name == null || project_name.equals(""))
					Utils.toast(ctx, "项目名称不能为空");
				else if(projectType==null)
					Utils.toast(ctx,"项目类型不能为空");
				else
					new SimpleNetTask(ctx)
					{

						@Override
						protected void doInBack() throws Exception {
							project.setName(project_name);
							project.setIntroduction(project_description);
							project.setType(projectType);
							// The current user goes into the "group" relation before the project
							// is created.
							project.getRelation("group").add(AVUser.getCurrentUser());
							ProjectService.createProject(ProjectNewInfoActivity.this,project);
							ProjectService.addProjectEval(ctx,AVUser.getCurrentUser(),project);
							// path wins over uristr; when both are null the project is saved
							// without an attachment.
							if (path != null) {
								ProjectService.saveAttachment(project,path);
							} else if (uristr != null) {
								Uri uri = Uri.parse(uristr);
								ContentResolver cr = getContentResolver();
								// The suffix comes from the content resolver's MIME type, e.g.
								// "application/pdf" gives ".pdf"; any type not listed leaves it
								// empty.
								String postfix = "";
								if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(cr.getType(uri)))
									postfix = ".docx";
								else if ("application/pdf".equals(cr.getType(uri)))
									postfix = ".pdf";
								else if ("application/vnd.ms-powerpoint".equals(cr.getType(uri)))
									postfix = ".ppt";
								else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(cr.getType(uri)))
									postfix = ".pptx";
								else if ("application/msword".equals(cr.getType(uri)))
									postfix = ".doc";
								InputStream is = cr.openInputStream(uri);
								// The content is copied into one fixed file named "temp" under the
								// app path, overwritten on each publish, because
								// saveAttachmentWithFile takes a File.
								File f = new File(PathUtils.getAppPath() + "temp");
								// Both streams are closed even if reading or writing throws.
								try (is; OutputStream fos = new FileOutputStream(f)) {
									byte[] buffer = new byte[8192];
									int count = 0;
									// read returns -1 at the end; only count bytes are written, so
									// a last partial buffer of e.g. 300 bytes writes 300, not
									// 8192.
									while ((count = is.read(buffer, 0, 8192)) != -1) {
										fos.write(buffer, 0, count);
									}
								}
								ProjectService.saveAttachmentWithFile(project,f,postfix);
							}
						}

						@Override
						protected void onSucceed() {
							Utils.toast("项目创建成功");

							Intent resultIntent=new Intent();
							// Result code 3 tells the caller a project was created.
							setResult(3, resultIntent);
							finish();
						}
					}.execute();
			}
		});
	}
//    回调函数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 1 results are taken; other results leave fields and labels unchanged.
		if (resultCode == 1) {
			if (requestCode == PROJECTNAME) {
				// The field takes the returned text even when empty, which makes publishing fail
				// the name check until a name is entered again.
				project_name = data.getStringExtra("text");
				if (project_name != null && !project_name.equals("")) {
					projectnametxt.setText(project_name);
				} else {
					projectnametxt.setText("未填写");
				}
			} else if (requestCode == PROJECTFIELD) {
				// A missing "typeid" defaults to 0, and the parsed type is used for its label at
				// once.
				projectType = Project.ProjectType.parse(data.getIntExtra("typeid",0));
				projectfieldtxt.setText(projectType.getLabel());
			} else if (requestCode == PROJECTDESP) {
				project_description = data.getStringExtra("text");
				if (project_description != null && !project_description.equals("")) {
					projectdescription.setText(project_description);
				} else {
					projectdescription.setText("未填写");
				}
			}
		}
		
		
	}
//    返回函数
    public void newProject(View view){
        finish();
    }
    public void backToNewProjectAcitivity(View view){
        finish();
    }
}
