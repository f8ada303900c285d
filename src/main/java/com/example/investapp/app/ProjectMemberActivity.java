/*
 * Lists a project's members in a grid and lets the user open a member's profile, remove a member
 * or add new ones. onCreate looks up the project from the "projectId" extra in a background task,
 * then binds GroupUsersAdapter to the shared members list and calls refresh to fill it. Adding
 * goes through ChooseContactActivity: the ids it returns are turned into users, stored on the
 * server for the project, appended to members and then contacted over chat. back hands the current
 * member count to the caller.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.example.investapp.R;
import com.example.investapp.adapter.GroupUsersAdapter;
import com.example.investapp.base.App;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.MsgAgent;
import com.example.investapp.service.chat.chat.MsgUtils;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;
import com.example.investapp.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class ProjectMemberActivity extends InvestAppBaseActivity implements GroupUsersAdapter.ClickListener {
    /**
     * The one list the adapter reads; refresh, onRemoveClick and onActivityResult all change it in
     * place and then call notifyDataSetChanged, so the adapter keeps seeing the same object.
     */
    List<AVUser> members=new ArrayList<>();
    ExpandGridView usergrid;
    GroupUsersAdapter adapter;
    private Project project;
    private MsgAgent msgAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_member);

        Intent intent=getIntent();
        String projectId=intent.getStringExtra("projectId");
        // The project is loaded first, and refresh() is called only from onPost, so the member
        // query always runs after the project lookup has finished, and only when it succeeded.
        new NetAsyncTask(App.ctx,false) {
            @Override
            protected void doInBack() throws Exception {
                project=ProjectService.getProjectById(projectId);
            }

            @Override
            protected void onPost(Exception e) {
                // When filterException rejects the outcome, the adapter and grid are never set up
                // and refresh is never called.
                if (!Utils.filterException(e)) return;
                adapter=new GroupUsersAdapter(ctx,members);
                adapter.setClickListener(ProjectMemberActivity.this);
                usergrid=(ExpandGridView)findViewById(R.id.usersGrid);
                usergrid.setAdapter(adapter);
                refresh();
            }
        }.execute();
    }

    public void refresh(){

        // Fetched users are appended to members rather than replacing them, and the grid is
        // redrawn only in onSucceed.
        new SimpleNetTask(ctx) {
            List<AVUser> group;

            @Override
            protected void doInBack() throws Exception {
                // project was set by onCreate's task before refresh was reached.
                group = ProjectService.getMembersInProject(project);

            }

            @Override
            protected void onSucceed() {
                members.addAll(group);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
    public void back(View view) {
        Intent intent = new Intent();
        // The caller gets result code 1 and the size at leave time, e.g. 3 members plus 2 added
        // gives "number" 5.
        intent.putExtra("number",members.size());
        setResult(1, intent);
        finish();
    }
    @Override
    public void onAddButtonClick() {
        Intent intent = new Intent(this, ChooseContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("projectId", project.getObjectId());
        intent.putExtras(bundle);
        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void goToPersonInfo(String userId) {
        Intent intent = new Intent(ctx, PersonInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRemoveClick(AVUser groupUser) {
        ProjectService.removeMemberFromProject(ctx,groupUser,project);
        // List.remove drops the first entry equal to groupUser, and the grid is redrawn right
        // after the service call.
        members.remove(groupUser);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ChooseContactActivity request returning code 1 is handled; data is read only
        // inside this branch.
        if (resultCode == 1 && requestCode == 1) {
            final ArrayList<String> ids = data.getStringArrayListExtra("groupids");
            new SimpleNetTask(ctx) {
                List<AVUser> groups;

                @Override
                protected void doInBack() throws Exception {
                    // The ids are first resolved to user objects; the nested task that writes to
                    // the project starts only after this succeeds.
                    groups = UserService.getUsersByIds(ids);
                }

                @Override
                protected void onSucceed() {
                    new SimpleNetTask(ctx) {
                        @Override
                        protected void doInBack() throws Exception {
                            // Each chosen user gets an evaluation record for the project before
                            // the whole list is added as members in one call.
                            for(AVUser u:groups)
                                ProjectService.addProjectEval(ctx,u,project);
                            ProjectService.addMemberToProject(ctx, project, groups);
                        }

                        @Override
                        protected void onSucceed() {
                            // The local list changes only after both server steps succeeded, so a
                            // failure leaves the grid as it was.
                            members.addAll(groups);
                            adapter.notifyDataSetChanged();

                            // Every added user receives a message in a one-to-one conversation.
                            // The text is the project invite (MsgUtils.projectMsg).
                            for(AVUser u:groups) {
                                ConvManager.getInstance().fetchConvWithUserId(u.getObjectId(), new AVIMConversationCreatedCallback() {
                                    @Override
                                    public void done(AVIMConversation avimConversation, AVException e) {
                                        if (!Utils.filterException(e)) return;
                                        // msgAgent is overwritten in each callback, but each send
                                        // uses the agent built in that same callback.
                                        msgAgent = new MsgAgent(avimConversation);
                                        CacheService.registerConv(avimConversation);
                                        msgAgent.sendText(MsgUtils.projectMsg(project));
                                    }
                                });
                            }
                        }
                    }.execute();
                }
            }.execute();

        }
    }
}
