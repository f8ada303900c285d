/*
 * Shows unread comment notifications in a list that loads once, because pull refresh and pull load
 * are both disabled. A background task reads comment ids from the per-user CommentTable, fetches
 * the unread comments for them, and wraps each one as a CommentNote with status 0. On success the
 * notes are shown and each id is recorded with insertPollComment. Tapping a note removes it,
 * records it with insertComment, and opens the commented project with the "down" command.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.investapp.R;
import com.example.investapp.adapter.NotificationAdapter;
import com.example.investapp.db.CommentTable;
import com.example.investapp.entity.Comment;
import com.example.investapp.entity.CommentNote;
import com.example.investapp.entity.Notification;
import com.example.investapp.service.CommentService;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends InvestAppBaseActivity implements NotificationAdapter.ClickListener {
    private BaseListView<Notification> notificationBaseListView;
    private NotificationAdapter notificationAdapter;
    /**
     * The same list instance is handed to the adapter, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<Notification> datas = new ArrayList<Notification>() ;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        notificationBaseListView = (BaseListView<Notification>) findViewById(R.id.notificationlist);
        notificationAdapter = new NotificationAdapter(this);
        notificationAdapter.setDatas(datas);
        notificationBaseListView.setBaseListAdapter(notificationAdapter);
        notificationAdapter.setListener(this);

        new SimpleNetTask(ctx){
            List<Notification> loaded = new ArrayList<Notification>();

            @Override
            protected void doInBack() throws Exception {
                // The ids from the local table decide which comments the service looks up.
                List <String> ids=CommentTable.getCurrentUserInstance().selectComment();
                List<Comment> comments=CommentService.getUnReadComments(ids);
                for(Comment comment:comments){
                    CommentNote notification=new CommentNote();
                    notification.setContent(comment.getContent());
                    notification.setDate(comment.getCreatedAt());
                    notification.setProject(comment.getProject());
                    notification.setUser(comment.getFromUser());
                    notification.setComid(comment.getObjectId());
                    notification.setStatus(0);
                    // Collected off the main thread; onSucceed adds them to datas, the adapter's
                    // own list, on the main thread.
                    loaded.add(notification);
                }
            }

            @Override
            protected void onSucceed() {
                datas.addAll(loaded);
                notificationAdapter.notifyDataSetChanged();
                // At this point datas holds only this load's notes, because it starts empty and is
                // filled only here, so each note shown is recorded once.
                for(Notification notification:datas){
                    if(notification instanceof CommentNote){
                        CommentTable.getCurrentUserInstance().insertPollComment(1,((CommentNote) notification).getComid());
                    }
                }
            }
        }.execute();

        notificationBaseListView.setPullLoadEnable(false);
        notificationBaseListView.setPullRefreshEnable(false);
	}
	
	// 返回到主页面
    public void backToMainActivty(View v) {
        finish();
    }

    @Override
    public void onClickNotification(Notification n) {
        // The note is removed before navigating, so it is gone from the list when the user comes
        // back.
        datas.remove(n);
        notificationAdapter.notifyDataSetChanged();
        if(n instanceof CommentNote){
            CommentTable.getCurrentUserInstance().insertComment(1,((CommentNote) n).getComid());
            Intent intent=new Intent(this,ProjectDetailActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("projectId",((CommentNote) n).getProject().getObjectId());
            // Passed to ProjectDetailActivity with the project id under "command".
            bundle.putString("command","down");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
