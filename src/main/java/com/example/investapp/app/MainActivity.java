package com.example.investapp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.investapp.R;
import com.example.investapp.db.CommentTable;
import com.example.investapp.entity.Comment;
import com.example.investapp.fragment.BackHandledFragment;
import com.example.investapp.fragment.BackHandledInterface;
import com.example.investapp.fragment.ContactsFragment;
import com.example.investapp.fragment.ConversationFragment;
import com.example.investapp.fragment.ProjectFragment;
import com.example.investapp.service.CommentService;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;

import java.util.List;

/**
 * Main screen: a tab bar switching the projects, conversations and contacts fragments, and entries
 * to my info, notifications and feedback. The fragments start their screens through this activity,
 * so their results arrive in onActivityResult here.
 */
public class MainActivity extends InvestAppBaseActivity implements BackHandledInterface {

    private static final int MY_INFO = 2;

    // result codes of the screens started from here or from the fragments
    private static final int RESULT_FRIEND = 1;   // NewFriendActivity
    private static final int RESULT_LOGOUT = 2;   // MyInfoActivity
    private static final int RESULT_PROJECT = 3;  // ProjectNewInfoActivity, ProjectDetailActivity

    /**
     * The live main screen, set in onCreate and cleared in onDestroy, for the static tip methods.
     */
    private static volatile MainActivity instance;

    private ProjectFragment projectFragment;
    private ConversationFragment conversationFragment;
    private ContactsFragment contactsFragment;
    private Fragment currentFragment;
    private BackHandledFragment selectedFragment;

    private TextView[] tabs;
    private View noticeTip;
    private View contactTip;

    public static void goMainActivity(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Rechecks the notification entry's tip on the live main screen, if there is one.
     */
    public static void refreshNoticeTip() {
        final MainActivity activity = instance;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.checkNoticeTip();
                }
            });
        }
    }

    /**
     * Shows or hides the contacts tab's tip on the live main screen, if there is one.
     */
    public static void setContactTipVisible(final boolean visible) {
        final MainActivity activity = instance;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.contactTip.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        noticeTip = findViewById(R.id.notice_tip);
        contactTip = findViewById(R.id.contact_tip);

        projectFragment = new ProjectFragment();
        conversationFragment = new ConversationFragment();
        contactsFragment = new ContactsFragment();

        tabs = new TextView[]{(TextView) findViewById(R.id.tab_project),
                (TextView) findViewById(R.id.tab_conversation),
                (TextView) findViewById(R.id.tab_contacts)};
        final Fragment[] fragments = {projectFragment, conversationFragment, contactsFragment};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index, fragments[index]);
                }
            });
        }

        findViewById(R.id.myinfo_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, MyInfoActivity.class), MY_INFO);
            }
        });
        findViewById(R.id.notice_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
            }
        });
        findViewById(R.id.feedback_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
            }
        });

        instance = this;
        selectTab(0, projectFragment);
    }

    /**
     * Puts the fragment of the tapped tab into the content frame. The fragments keep their views
     * between switches, so a tab shows what it had loaded.
     */
    private void selectTab(int index, Fragment fragment) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? 0xFF257CC5 : 0xFF9C9C9C);
        }
        if (fragment == currentFragment) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        currentFragment = fragment;
        selectedFragment = fragment instanceof BackHandledFragment ? (BackHandledFragment) fragment : null;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment goes first, e.g. the projects tab closes an open filter popup.
        if (selectedFragment != null && selectedFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNoticeTip();
        Utils.setContactTip();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_INFO && resultCode == RESULT_LOGOUT) {
            // logged out in MyInfoActivity
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else if (resultCode == RESULT_PROJECT) {
            // a project was created, changed or deleted
            if (projectFragment.isAdded()) {
                projectFragment.refresh();
            }
        } else if (resultCode == RESULT_FRIEND && data != null) {
            // back from NewFriendActivity: a request accepted adds a friend, else only the count
            if (contactsFragment.isAdded()) {
                if (data.getIntExtra("operation", 0) == 1) {
                    contactsFragment.onRefresh();
                } else {
                    contactsFragment.refreshContacts(data.getIntExtra("unhandle", 0));
                }
            }
        }
    }

    /**
     * The tip shows while some unread comment to the user has not been listed in the notification
     * screen yet (NotificationActivity records the ones it lists as polled).
     */
    private void checkNoticeTip() {
        if (isFinishing()) {
            return;
        }
        new NetAsyncTask(ctx, false) {
            boolean visible = false;

            @Override
            protected void doInBack() throws Exception {
                CommentTable commentTable = CommentTable.getCurrentUserInstance();
                List<Comment> unread = CommentService.getUnReadComments(commentTable.selectComment());
                List<String> polled = commentTable.selectPollComment();
                for (Comment comment : unread) {
                    if (!polled.contains(comment.getObjectId())) {
                        visible = true;
                        break;
                    }
                }
            }

            @Override
            protected void onPost(Exception e) {
                if (e == null) {
                    noticeTip.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }.execute();
    }
}
