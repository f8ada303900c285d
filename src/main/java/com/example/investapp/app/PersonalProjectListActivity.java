/*
 * Lists either the completed or the invited projects of the user named by the "userId" extra, as
 * selected by the "type" extra. The user and the matching projects are fetched in a SimpleNetTask,
 * and onSucceed hands the list to a ProjectsListAdapter bound to the ListView.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.ProjectsListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.SimpleNetTask;

import java.util.List;

public class PersonalProjectListActivity extends InvestAppBaseActivity {

    private ListView projectList;
    private List<Project> list;
    private AVUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_project_list);

        Intent intent = getIntent();
        final String userId = intent.getStringExtra("userId");
        // Type 1, which is also the default when the extra is absent, selects completed projects
        // and 2 selects invited ones; any other value leaves list unassigned.
        final int type = intent.getIntExtra("type", 1);

        projectList = (ListView) findViewById(R.id.list_project);
        final ProjectsListAdapter projectsListAdapter = new ProjectsListAdapter(this);

        new SimpleNetTask(ctx) {

            @Override
            protected void doInBack() throws Exception {
                user = UserService.findUser(userId);
                if (type == 1) {
                    list = ProjectService.getCompleteProjectsByUser(user);
                } else if (type == 2) {
                    list = ProjectService.getInviteProjectsByUser(user);
                }
            }

            @Override
            protected void onSucceed() {
                // The adapter gets its data before it is attached, so the list stays empty until
                // the fetch succeeds.
                projectsListAdapter.setDatas(list);
                projectList.setAdapter(projectsListAdapter);
            }

        }.execute();
    }

    public void back(View view) {
        finish();
    }

}
