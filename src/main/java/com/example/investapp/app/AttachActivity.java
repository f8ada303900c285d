/*
 * Lists the attachments of the project named by the "projectId" extra, loading the project and its
 * attachments in a background task. The project's creator gets an edit button that puts the
 * adapter in mode 2 for selection. The delete button then returns it to mode 1, removes every
 * checked attachment from the project and from the shared list, and refreshes the rows. Tapping an
 * attachment downloads a fresh copy into the app directory and opens it if its name ends with a
 * supported extension.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.AttachListAdapter;
import com.example.investapp.entity.Attach;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.util.HttpDownloader;
import com.example.investapp.util.PathUtils;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 项目附件页面
 */
public class AttachActivity extends InvestAppBaseActivity implements AttachListAdapter.ClickListener {

	private ListView attachlist;
	/**
	 * Replaced by the loaded list in doInBack, passed to the adapter through updateData, and
	 * shrunk in place by the delete task.
	 */
	private List<Attach> list = new ArrayList<Attach>();
	private AttachListAdapter attachListAdapter;
	private Project project;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attach);
		attachlist = (ListView) findViewById(R.id.attach_list);
		attachListAdapter = new AttachListAdapter(this, list);
		attachListAdapter.setListener(this);
		attachlist.setAdapter(attachListAdapter);
		final String projectId = getIntent().getStringExtra("projectId");

		new SimpleNetTask(ctx) {
            @Override
            protected void doInBack() throws Exception {
                project = ProjectService.getProjectById(projectId);
                list = ProjectService.getAttachmentsByProject(project);
            }

            @Override
            protected void onSucceed() {
            	// Only the creator has the edit button made visible here; other users keep
            	// whatever visibility the layout gives it.
            	if (project.getCreator().getObjectId()
						.equals(AVUser.getCurrentUser().getObjectId())) {
					findViewById(R.id.editattachbtn).setVisibility(View.VISIBLE);
				}
				attachListAdapter.updateData(list);
				findViewById(R.id.editattachbtn).setOnClickListener(  
		                new View.OnClickListener() {  
		                    @Override  
		                    public void onClick(View v) {  
		                    	findViewById(R.id.editattachbtn).setVisibility(View.GONE);
		                    	findViewById(R.id.deleteattachbtn).setVisibility(View.VISIBLE);
		                    	// 2: 选择模式
		                    	attachListAdapter.setMode(2);
		                        // Rebuilds the rows so they are drawn in the selection mode just
		                        // set.
		                        attachListAdapter.notifyDataSetChanged();
		                    }   
		                }   
		            );  
				findViewById(R.id.deleteattachbtn).setOnClickListener(  
		                new View.OnClickListener() {  
		                    @Override  
		                    public void onClick(View v) {  
		                    	// The buttons are switched back before the deletion task starts,
		                    	// so the screen leaves selection mode whether or not the task
		                    	// succeeds.
		                    	findViewById(R.id.deleteattachbtn).setVisibility(View.GONE);
		                    	findViewById(R.id.editattachbtn).setVisibility(View.VISIBLE);
		                    	// 1: 普通模式
		                    	attachListAdapter.setMode(1);
		                    	new SimpleNetTask(ctx) {
		                    		@Override  
		                 		   protected void doInBack() throws Exception {
		                    		 	// Removal goes through the iterator so the list can shrink
		                    		 	// while it is walked. Each checked attachment is first
		                    		 	// removed from the project through ProjectService.
		                    		 	for (Iterator<Attach> iterator = list.iterator(); iterator.hasNext();) {
											Attach attach = iterator.next();
											if (attach.ischecked()) {
												ProjectService.deleteAttachmentFromProject(project,attach);
												iterator.remove();
											}
										}
		                    		}
		                    		@Override  
		                    		protected void onSucceed() {
		                    			Utils.toast("删除成功");
		                    			// Rows are refreshed only when every deletion went
		                    			// through.
		                    			attachListAdapter.notifyDataSetChanged();
		                    		}
		                    	}.execute();
		                    }   
		                }   
		            );  
            }
        }.execute();
	}

	/**
	 * Returns true at the first matching ending and false for an empty array. For example,
	 * "report.pdf" against {".doc", ".pdf"} stops at ".pdf".
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean result = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Both paths are made canonical, so ".." segments and links are resolved before the prefix
	 * test. The base gets a trailing separator, so "/app2/x" does not count as inside "/app". Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String baseDir, File file) {
		try {
			String basePath = new File(baseDir).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 返回到项目详细
	 */
	public void backToProjectDetail(View view) {
		finish();
	}

	public void edit(View view) {

	}

	@Override
	public void onItemClick(Attach attach) {
		final String url_path = attach.getFile().getUrl();
		final String appPath = PathUtils.getAppPath();
		// The attachment name is appended directly to the app path. A name that climbs out with
		// ".." fails the check below, and nothing is downloaded.
		final File file = new File(appPath + attach.getName());
		if (!isInsideDirectory(appPath, file)) {
			return;
		}
		if (file.exists()) {
			// Removing the old file means downloadFileIfNotExists always fetches a fresh copy.
			file.delete(); // 删除旧文件,重新下载
		}
		new SimpleNetTask(ctx) {

            @Override
            protected void doInBack() throws Exception {
            	Utils.downloadFileIfNotExists(url_path, file);
            }

            @Override
            protected void onSucceed() {
            	// Only files whose names end with an entry in R.array.fileSupport are opened, and
            	// all of them go through getOpenFileIntent, which types the file by its ending.
            	if (checkEndsWithInStringArray(file.getName(), getResources()
        				.getStringArray(R.array.fileSupport))) {
        			Intent intent = Utils.getOpenFileIntent(file);
        			startActivity(intent);
        		}
            }
        }.execute();
	}

	/**
	 * Downloads url_path through HttpDownloader into "/investapp" under filename + "temp.pdf" and
	 * logs the result code. The no-argument constructor leaves both fields null.
	 */
	class MyThread extends Thread {
		private String url_path;
		private String filename;

		public MyThread() {

		}

		public MyThread(String url, String str) {
			this.url_path = url;
			this.filename = str;
		}

		@Override
		public void run() {
			HttpDownloader httpDownloader = new HttpDownloader();
			int resultInt = httpDownloader.downloadAllFile(url_path,
					"/investapp", "/" + filename + "temp.pdf");
			Log.i("GGGGGGGGGGGGGGGGGGGGG", resultInt + "");
		}

	}

}
