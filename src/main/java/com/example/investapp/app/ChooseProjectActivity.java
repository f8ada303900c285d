/*
 * Lets the user pick one of their own projects from a paged list and attach a file to it, taken
 * either from a file path or from a content URI passed in the intent. Picking a project runs the
 * upload on a background task. On success it shows a toast and returns the project id under
 * "projectId" with result code 1. A content URI's bytes are first copied into a temp file in the
 * app directory, then uploaded with an extension chosen from the URI's MIME type. The path extra
 * wins if both extras are present.
 */
package com.example.investapp.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.example.investapp.R;
import com.example.investapp.adapter.ExistProjectListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.util.PathUtils;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;
import com.example.investapp.view.BaseListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChooseProjectActivity extends InvestAppBaseActivity implements ExistProjectListAdapter.ClickListener {

    /**
     * Initial, empty data given to the adapter; the project rows come from the data factory below.
     */
    private List<Project> projects = new ArrayList<Project>();
    private BaseListView<Project> mListView;
    private ExistProjectListAdapter mAdapter;
    private String path;
    private String uristr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_project);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        uristr = intent.getStringExtra("uristr");
        mListView = (BaseListView<Project>) findViewById(R.id.list_project);
        mAdapter = new ExistProjectListAdapter(this);
        mAdapter.setListener(ChooseProjectActivity.this);
        mAdapter.setDatas(projects);
        // Each page asks the service for the user's projects starting at offset skip, at most
        // limit items; the currently shown items are not passed on.
        mListView.init(new BaseListView.DataFactory<Project>() {
            @Override
            public List<Project> getDatas(int skip, int limit, List<Project> currentDatas) throws Exception {
                return ProjectService.getMyProjects(skip, limit, null);
            }
        }, mAdapter);
        // Loads the first page right away so the list is populated when the screen opens.
        refresh();

    }

    public void backToNewProjectActivity(View view) {
        finish();
    }

    public void chooseProjectResult(String projectId) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("projectId", projectId);
        setResult(1, resultIntent);
        finish();
    }

    public void refresh() {
        mListView.onRefresh();
    }

    @Override
    public void onItemClick(final Project project) {
        new SimpleNetTask(ctx) {
            @Override
            protected void doInBack() throws Exception {
                // If neither extra is set, the background step does no work.
                if (path != null) {
                    ProjectService.saveAttachment(project, path);
                } else if (uristr != null) {
                    Uri uri = Uri.parse(uristr);
                    ContentResolver cr = getContentResolver();
                    // Stays empty for any MIME type not listed below, so such an attachment is
                    // saved with no extension. For example, a URI reporting application/pdf yields
                    // ".pdf".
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
                    // The file name is fixed, so each upload overwrites the previous copy.
                    File file = new File(PathUtils.getAppPath() + "temp");
                    // Both streams are closed when the block exits, even if a read or write
                    // throws. The upload below starts only after the copy has completed.
                    try (is; OutputStream os = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                    }
                    ProjectService.saveAttachmentWithFile(project, file, postfix);
                }
            }

            @Override
            protected void onSucceed() {
                // Shows a success toast after either branch has uploaded, then returns the project
                // id to the caller.
                Utils.toast("添加成功");
                chooseProjectResult(project.getObjectId());
            }
        }.execute();
    }
}
