/*
 * Lets the user look up other users by phone number and open a verification screen for a chosen
 * result. onCreate binds the adapter to the results list and shows either the cancel or the search
 * button, depending on whether the input field has text. Tapping search clears the adapter and
 * runs search on a background task. That task's onPost stops the list's load-more state and then
 * either passes the matches to ChatUtils.handleListResult or shows a network toast. Tapping add on
 * a result starts FriendVerifyActivity with that user's object id.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.SearchFriendListAdapter;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.ChatUtils;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;
import com.example.investapp.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends InvestAppBaseActivity implements SearchFriendListAdapter.ClickListener {
    private Button cancelBtn;
    private Button searchBtn;
    private SearchFriendListAdapter search_friend_adapter;
    /**
     * Backing list handed to the adapter at creation; the search task collects its matches into
     * its own separate list.
     */
    private List<AVUser> users = new ArrayList<AVUser>();
    private XListView search_result_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        final EditText et= (EditText) findViewById(R.id.search_phone_text);
        searchBtn=(Button)findViewById(R.id.searchbtn);
        cancelBtn=(Button)findViewById(R.id.cancelbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is cleared before the length check, so an empty query still empties
                // the visible results.
                search_friend_adapter.clear();
                // Dashes are stripped before the check and the search, so "138-0000" is searched
                // as "1380000" and input made only of dashes runs no search.
                if(et.getText().toString().replace("-","").length()!=0) {
                    search(et.getText().toString().replace("-",""));
                }
            }
        });
        search_result_list = (XListView)findViewById(R.id.search_results_list);
        search_friend_adapter = new SearchFriendListAdapter(this, users);
        search_friend_adapter.setClickListener(this);
        search_result_list.setAdapter(search_friend_adapter);
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows cancel and hides search; any text does the opposite.
                if (et.getText().toString().length() != 0) {
                    cancelBtn.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    cancelBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                }
            }
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @SuppressWarnings("unchecked")
    private void search(final String searchName) {
        (new NetAsyncTask(ctx, false) {
            // This list belongs to the task and shadows the activity field of the same name, so
            // each search starts from an empty list.
            List<AVUser> users = new ArrayList<AVUser>();

            @Override
            protected void doInBack() throws Exception {
                List<AVUser> matches = UserService.searchUserByPhone(searchName);
                // A null result from the service is treated as no matches.
                if (matches != null)
                    users.addAll(matches);
                Log.i("search", "" + users.size());
            }

            @Override
            protected void onPost(Exception e) {
                // Runs before the error check, so the list leaves its load-more state whether or
                // not the search failed.
                stopLoadMore();
                if (e != null) {
                    e.printStackTrace();
                    Utils.toast(ctx, R.string.pleaseCheckNetwork);
                } else {
                    ChatUtils.handleListResult(search_result_list, search_friend_adapter, users);
                }
            }
        }).execute();
    }

    private void stopLoadMore(){
        if(search_result_list.getPullLoading())
            search_result_list.stopLoadMore();
    }
    public void backToNewFriendActivity(View view) {
        finish();
    }

    @Override
    public void onAddButtonClick(AVUser user) {
        Intent intent = new Intent(this, FriendVerifyActivity.class);
        Bundle bundle=new Bundle();
        // The object id string is stored under "userId"; FriendVerifyActivity reads the user from
        // that key.
        bundle.putSerializable("userId", user.getObjectId());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
