/*
 * Displays another user's profile and project counts, with all loading done in one NetAsyncTask:
 * network work in doInBack, view updates in onPost. The background step caches the viewed user,
 * refreshes the cached friend ids, looks the user up from the cache and counts that user's
 * launched, involved, completed and invited projects into fields that onPost then reads. onPost
 * chooses which action buttons show, wires the tap handlers that need the loaded user, and ends
 * with refresh() for the profile text. Because user is only assigned in the background step, every
 * handler and refresh() must run after it.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.chat.ChatActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.AVOSUtils;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;

import java.util.List;

public class PersonInfoActivity extends InvestAppBaseActivity {

    private Button addFriendBtn;
    private Button sendMsgBtn;

    private TextView usernametext;
    private ImageView headimg;

    private TextView work;
    private TextView company;
    private TextView school;

    private TextView email;

    /**
     * Set by the background step and read by onPost, refresh() and every click handler; it stays
     * null until that step finishes.
     */
    private AVUser user;

    private TextView launchNumber;
    private TextView involvedNumber;
    private TextView completeNumber;
    private TextView inviteNumber;

    /**
     * Replaced in onCreate by the "userId" extra, which is null if the caller did not supply one.
     */
    private String userId = "";

    /**
     * Filled by the background step and read by onPost; each keeps 0 until then.
     */
    int countOfLaunch = 0;
    int countOfInvolve = 0;
    int countOfComplete = 0;
    int countOfInvite = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        addFriendBtn = (Button) findViewById(R.id.addFriendBtn);
        sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);
        usernametext = (TextView) findViewById(R.id.usernametxt);
        headimg = (ImageView) findViewById(R.id.me_head);

        work = (TextView) findViewById(R.id.work);
        company = (TextView) findViewById(R.id.company);
        school = (TextView) findViewById(R.id.school);

        email = (TextView) findViewById(R.id.email);

        launchNumber = (TextView) findViewById(R.id.launchNumber);
        involvedNumber = (TextView) findViewById(R.id.involvedNumber);
        completeNumber = (TextView) findViewById(R.id.completeNumber);
        inviteNumber = (TextView) findViewById(R.id.inviteNumber);

        userId = getIntent().getStringExtra("userId");

        new NetAsyncTask(App.ctx, false) {

            @Override
            protected void doInBack() throws Exception {
                // The viewed user is put into the cache first so that lookupUser below can find
                // it.
                CacheService.cacheUserIfNone(userId);
                // 同步好友缓存
                List<AVUser> friends = UserService.findFriends();
                CacheService.registerUsers(friends);
                // Storing the fresh friend ids here is what lets the contains check in onPost
                // reflect the latest friend list rather than an older cache.
                CacheService.setFriendIds(AVOSUtils.getObjectIds(friends));

                // 获取用户信息
                user = CacheService.lookupUser(userId);

                // All four counts are queried for the looked-up user, so they depend on the cache
                // steps above having succeeded.
                countOfLaunch = ProjectService.getCountOfLaunchedProjectsByUser(user);
                countOfInvolve = ProjectService.getCountOfInvolvedProjectsByUser(user);
                countOfComplete = ProjectService.getCountOfCompleteProjectsByUser(user);
                countOfInvite = ProjectService.getCountOfInviteProjectsByUser(user);
            }

            @Override
            protected void onPost(Exception e) {
                // When Utils.filterException rejects the result, no view is filled and no handler
                // is attached, so the buttons keep their layout defaults.
                if (!Utils.filterException(e)) return;
                launchNumber.setText("" + countOfLaunch);
                involvedNumber.setText("" + countOfInvolve);
                // The completed and invited counts carry a unit suffix while the first two are
                // plain numbers; for example countOfComplete 3 shows as 3个.
                completeNumber.setText(countOfComplete + "个");
                inviteNumber.setText(countOfInvite + "个");

                List<String> cacheFriends = CacheService.getFriendIds();

                // Exactly one of the two buttons is left visible by this block: friends get the
                // message button, everyone else the add-friend button.
                boolean isFriend = cacheFriends.contains(user.getObjectId());
                if (isFriend) {
                    addFriendBtn.setVisibility(View.GONE);
                    sendMsgBtn.setVisibility(View.VISIBLE);
                } else {
                    sendMsgBtn.setVisibility(View.GONE);
                    addFriendBtn.setVisibility(View.VISIBLE);
                }

                // Viewing one's own profile hides both buttons; this check runs after the friend
                // check so it overrides that choice.
                if (user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                    addFriendBtn.setVisibility(View.GONE);
                    sendMsgBtn.setVisibility(View.GONE);
                }

                addFriendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonInfoActivity.this, FriendVerifyActivity.class);
                        Bundle bundle = new Bundle();
                        // The verify screen receives the viewed user's id under the "userId" key.
                        bundle.putString("userId", user.getObjectId());
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });

                sendMsgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("PERSIONSENDINFO",user.getObjectId());
                        ChatActivity.goByUserId(PersonInfoActivity.this,user.getObjectId());
                    }
                });

                findViewById(R.id.completelayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonInfoActivity.this, PersonalProjectListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", user.getObjectId());
                        // Type 1 makes PersonalProjectListActivity load completed projects; type 2
                        // in the next handler loads invited ones.
                        bundle.putInt("type", 1);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });

                findViewById(R.id.invitelayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonInfoActivity.this, PersonalProjectListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", user.getObjectId());
                        bundle.putInt("type", 2);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });

                findViewById(R.id.emaillayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        // The recipient is the user's stored email, not the label, which can
                        // show the placeholder.
                        String[] emailReceiver = {user.getEmail()};
                        // Subject and body go out empty, leaving the text to be written in the
                        // chosen mail app.
                        String emailSubject = "";
                        String emailBody = "";
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
                        startActivity(Intent.createChooser(emailIntent, "请选择邮箱发送"));
                    }
                });
                // refresh() runs last because it reads user, which only exists once the background
                // step is done.
                refresh();
            }
        }.execute();
    }

    private void refresh() {
        // The heading shows the realName field, not the account username.
        this.usernametext.setText((String) this.user.get("realName"));
        UserService.displayAvatar(User.getAvatarUrl(user), headimg);

        // Work, school, company and email each fall back to the placeholder when null or empty, so
        // a user who filled none of them shows the placeholder in all four.
        String workstr = (String) user.get("work");
        if (workstr == null || workstr.equals("")) {
            workstr = "未填写";
        }
        work.setText(workstr);

        String schoolstr = (String) user.get("school");
        if (schoolstr == null || schoolstr.equals("")) {
            schoolstr = "未填写";
        }
        school.setText(schoolstr);

        String companystr = (String) user.get("company");
        if (companystr == null || companystr.equals("")) {
            companystr = "未填写";
        }
        company.setText(companystr);

        String emailstr = user.getEmail();
        if (emailstr == null || emailstr.equals("")) {
            emailstr = "未填写";
        }
        email.setText(emailstr);
    }

    /**
     * Closes this screen and returns to whatever started it.
     */
    public void backToMainActivty(View view) {
        finish();
    }

}
