/*
 * Lists incoming friend add requests and lets the user accept them. BaseListView loads the list
 * through a data factory that fetches every request, drops those with no sender, and records the
 * remaining count in the user's PreferenceMap. Accepting a request through the adapter listener
 * sets op to 1, reloads the list, then fetches the conversation with the sender and opens the
 * chat. Going back returns op and the number of requests still at status 0, with result code 1.
 */
package com.example.investapp.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.example.investapp.R;
import com.example.investapp.adapter.NewFriendListAdapter;
import com.example.investapp.app.chat.ChatActivity;
import com.example.investapp.entity.avobject.AddRequest;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.AddRequestService;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.PreferenceMap;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.util.Utils;
import com.example.investapp.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends InvestAppBaseActivity implements NewFriendListAdapter.Listener {
    private BaseListView<AddRequest> newFriendList;
    private NewFriendListAdapter newFriendAdapter;
    /**
     * Starts at 0 and becomes 1 after any successful accept; it is returned as the "operation"
     * extra.
     */
    private int op=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);

        newFriendList = (BaseListView) findViewById(R.id.newfriendslist);
        newFriendAdapter = new NewFriendListAdapter(this);
        newFriendAdapter.setListener(this);
        newFriendList.init(new BaseListView.DataFactory<AddRequest>() {
            @Override
            public List<AddRequest> getDatas(int skip, int limit, List<AddRequest> currentDatas) throws Exception {
                // Fetches the full list in one call regardless of skip and limit. Pull-to-load is
                // disabled below, so only refreshes call this factory.
                List<AddRequest> addRequests = AddRequestService.findAddRequests();
                Log.i("message", addRequests.size() + "");
                List<AddRequest> filters=new ArrayList<AddRequest>();
                for (AddRequest addRequest : addRequests) {
                    if (addRequest.getFromUser() != null) {
                        filters.add(addRequest);
                    }
                }
                addRequests=filters;
                PreferenceMap preferenceMap = new PreferenceMap(ctx, User.getCurrentUserId());
                // Stores the count after filtering. For example, 5 fetched requests with 1 missing
                // its sender stores 4.
                preferenceMap.setAddRequestN(addRequests.size());
                return addRequests;
            }
        }, newFriendAdapter);
        newFriendList.setPullLoadEnable(false);
        refresh();
    }



    // 返回到主页面
    public void backToMainActivty(View v) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("operation",op);
        int unhandle=0;
        // Counts status-0 entries in the adapter's current data. For example, statuses 0, 1, 0
        // give an "unhandle" of 2.
        for(AddRequest addRequest:newFriendAdapter.getDatas()){
        	if(addRequest.getStatus()==0){
        		unhandle++;
        	}
        }
        resultIntent.putExtra("unhandle", unhandle);
        setResult(1, resultIntent);
        finish();
    }
    public void goToSearchFriendActivity(View v){
    	Intent intent=new Intent(this,AddFriendActivity.class);
    	startActivity(intent);
    }
    @Override
    public void onAgreeAddRequest(final AddRequest addRequest) {
        final ProgressDialog dialog = Utils.showSpinnerDialog(this);
        AddRequestService.agreeAddRequest(addRequest, new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The dialog is dismissed before the error check, so it also closes when the
                // accept fails.
                dialog.dismiss();
                if (Utils.filterException(e)) {
                    op=1;
                	refresh();
                    //同意后立即获取与对方的会话并进入聊天
                    CacheService.registerUser(addRequest.getFromUser());
                    ConvManager.getInstance().fetchConvWithUserId(addRequest.getFromUser().getObjectId(), new AVIMConversationCreatedCallback() {
                        @Override
                        public void done(AVIMConversation conversation, AVException e) {
                            if (!Utils.filterException(e)) return;
                            CacheService.registerConv(conversation);
                            ChatActivity.goByUserId(NewFriendActivity.this,addRequest.getFromUser().getObjectId());
                        }
                    });
                }
            }
        });
    }
    public void refresh() {
        newFriendList.onRefresh();
    }
}
