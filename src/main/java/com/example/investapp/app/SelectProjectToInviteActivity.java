/*
 * Shows the current user's own projects and returns the one the user picks to the calling screen
 * as an invite message. onCreate binds the adapter, gives the BaseListView a factory that pages
 * through ProjectService.getAllMyProjects, and refreshes once to load the first page. An item
 * click turns the project into a message string with MsgUtils.projectMsg, and chooseProjectResult
 * returns it under "sendInfo" with RESULT_OK. The back handlers finish without a result, so the
 * caller then gets RESULT_CANCELED.
 */
package com.example.investapp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.investapp.R;
import com.example.investapp.adapter.ExistProjectListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.chat.MsgUtils;
import com.example.investapp.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class SelectProjectToInviteActivity extends InvestAppBaseActivity implements ExistProjectListAdapter.ClickListener {

    private ExistProjectListAdapter mAdapter;
    private BaseListView<Project> mListView;
    private String path;
    private List<Project> projects = new ArrayList<Project>();

    @Override
                   protected void onCreate(Bundle savedInstanceState) {
                       super.onCreate(savedInstanceState);
                       setContentView(R.layout.activity_choose_project);
                       mListView = (BaseListView)findViewById(R.id.list_project);
                       mAdapter = new ExistProjectListAdapter(SelectProjectToInviteActivity.this);
                       // The adapter reports item clicks to this activity through onItemClick.
                       mAdapter.setListener(this);
                       mAdapter.setDatas(projects);
                       mListView.init(new BaseListView.DataFactory<Project>() {
                           @Override
                           public List<Project> getDatas(int skip, int limit,
                                                         List<Project> currentDatas) throws Exception {
                               return ProjectService.getAllMyProjects(skip, limit);
                           }
                       }, mAdapter);
                       // init only installs the factory; this refresh triggers the first load.
                       refresh();
     }

    /**
     * The caller reads the message string from the "sendInfo" extra when the result is RESULT_OK.
     */
    public void chooseProjectResult(String content) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("sendInfo", content);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public void back(View view) {
        finish();
    }

    // the shared layout's back button
    public void backToNewProjectActivity(View view) {
        back(view);
    }

    public void refresh(){
        mListView.onRefresh();
    }

    @Override
    public void onItemClick(Project project) {
        // The message is the project invite; getType() must not be null here.
        chooseProjectResult(MsgUtils.projectMsg(project));
    }
}
