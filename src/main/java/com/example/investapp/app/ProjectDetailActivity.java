/*
 * Shows one project's details, loaded in the background from the intent's "projectId". It builds a
 * header above a paged comment list, lets the viewer post comments or replies, and lets the
 * project owner delete the project. The background task must finish before any view is wired,
 * because onSucceed reads the loaded project, projectEval and group fields. Users who have an
 * evaluation record get editable rows. Each row opens a child screen with a request code, and
 * onActivityResult uses that code to update the label and save the change through ProjectService.
 * Leaving by the back handler or after deletion returns result code 3.
 */
package com.example.investapp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.example.investapp.R;
import com.example.investapp.adapter.CommentListAdapter;
import com.example.investapp.entity.Comment;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.entity.Quality;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.CommentService;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.MsgAgent;
import com.example.investapp.util.MD5Tool;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;
import com.example.investapp.view.ActionSheet;
import com.example.investapp.view.BaseListView;
import com.example.investapp.view.EmotionEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the comment adapter's reply listener (onReplyClick) and as the action sheet's item
 * listener (onItemClick, which deletes the project).
 */
public class ProjectDetailActivity extends InvestAppBaseActivity implements CommentListAdapter.ClickListener, ActionSheet.MenuItemClickListener {
    private TextView contactway;
    private TextView quality;
    private TextView status;
    private TextView jintiao, source;
    /**
     * Both stay null until the background load sets them; a null projectEval means the current
     * user has no evaluation and hides all edit rows.
     */
    private Project project;
    private ProjectEval projectEval;
    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Members loaded for the project; used for the header count and to decide whether the "more"
     * menu button is shown.
     */
    private List<AVUser> group = new ArrayList<AVUser>();
    /**
     * Text prepended to every outgoing comment; it is reset to empty after each send and whenever
     * a reply target is picked.
     */
    private String prefix = "";
    /**
     * Request codes passed to startActivityForResult; onActivityResult picks its branch by
     * matching one of these values.
     */
    private static final int CONTACTWAY = 1,
            QUALITY = 2,
            STATUS = 3,
            JINTIAO = 4,
            GROUP = 5,
            BASICINFO = 6, SOURCE = 7;
    private BaseListView<Comment> commentlist;
    private CommentListAdapter commentListAdapter;
    private EmotionEditText editText;
    private View sendBtn, audioBtn, sendTxtBtn, moreBtn;
    private TextView price_view;
    /**
     * Current text of the editable fields, passed as "content" to the editor screen and replaced
     * when it returns.
     */
    private String project_contactway, project_jintiao, project_source;
    private TextView project_name;
    private TextView project_type;
    private TextView project_intro;
    private TextView numberOfGroup;
    /**
     * Recipient of the next comment: the creator by default, switched by onReplyClick and reset to
     * the creator after each send.
     */
    private AVUser toUser;
    private MsgAgent msgAgent;
    private Integer totalmoney = 0;
    /**
     * Creator's invest point, loaded in the background and shown as plain text in the header.
     */
    private int invest_val = 0;
    private List<AVUser> members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);


        sendBtn = findViewById(R.id.sendBtn);
        audioBtn = findViewById(R.id.turnToAudioBtn);
        sendTxtBtn = findViewById(R.id.sendtxtBtn);
        editText = (EmotionEditText) findViewById(R.id.textEdit);
        moreBtn = findViewById(R.id.morebtn);

        // The input bar shows only the text-send button; the generic send and audio buttons are
        // hidden.
        sendBtn.setVisibility(View.GONE);
        audioBtn.setVisibility(View.GONE);
        sendTxtBtn.setVisibility(View.VISIBLE);


        Intent intent = getIntent();
        // projectId drives every lookup in the background task; command is optional and only the
        // value "down" is acted on.
        final String projectId = intent.getStringExtra("projectId");
        final String command = intent.getStringExtra("command");
        // doInBack runs the network calls off the UI thread; onSucceed or onFailed then runs on
        // it, so all view setup that needs the project waits until onSucceed.
        new SimpleNetTask(ctx) {
            @Override
            protected void doInBack() throws Exception {
                project = ProjectService.getProjectById(projectId);
                group = ProjectService.getMembersInProject(project);
                members = ProjectService.getMembersInProject(project);
                // Looks up the current user's own evaluation of this project; the header branches
                // on whether this returns null.
                projectEval = ProjectService.getProjectEvalByUser(AVUser.getCurrentUser(), project);
                totalmoney = ProjectService.getProjectTotalMoney(ctx,project);
                // Reads the creator from the just-loaded project, so the project lookup above must
                // come first.
                invest_val = ProjectService.getInvestPoint(project.getCreator());

            }

            @Override
            protected void onSucceed() {
                commentlist = (BaseListView<Comment>) findViewById(R.id.comment_list);
                // Comments default to the creator until a reply is chosen.
                toUser = project.getCreator();

                editText.setHint("留言或者回复");
                commentListAdapter = new CommentListAdapter(ProjectDetailActivity.this, comments, project);
                commentListAdapter.setClickListener(ProjectDetailActivity.this);
                // The list pulls pages on demand; each page is fetched by skip/limit for this
                // project, and currentDatas is not used.
                commentlist.init(new BaseListView.DataFactory<Comment>() {
                    @Override
                    public List<Comment> getDatas(int skip, int limit, List<Comment> currentDatas) throws Exception {
                        return CommentService.getComments(skip, limit, project);
                    }
                }, commentListAdapter);
                // Starts the first page load now that the adapter and factory are in place.
                refresh();
                if (command != null) {
                    if (command.equals("down")) {
                        // For command "down" the list jumps to position 130 right after the
                        // refresh is started.
                        commentlist.setSelection(130);
                    }
                }


                // Inflated with no parent and attached later through addHeaderView, so its views
                // can be looked up and filled before it joins the list.
                View headerView = LayoutInflater.from(ProjectDetailActivity.this).inflate(R.layout.project_detail, null);

                // Anyone other than the creator, or anyone at all when the creator is missing,
                // loses the group row and its divider. For them the edit button is disabled and
                // greyed with the translucent colour 0x555e5f5f.
                if (project.getCreator() == null || !AVUser.getCurrentUser().getObjectId().equals(project.getCreator().getObjectId())) {
                    headerView.findViewById(R.id.project_group).setVisibility(View.GONE);
                    headerView.findViewById(R.id.login_driver1).setVisibility(View.GONE);
                    ((Button) headerView.findViewById(R.id.editbasicinfo)).setEnabled(false);
                    ((Button) headerView.findViewById(R.id.editbasicinfo)).setTextColor(0x555e5f5f);
                }

                price_view = (TextView) headerView.findViewById(R.id.price);
                // A null amount shows "未填写"; otherwise the amount gets the unit, e.g. 50 becomes
                // "融资额：50万元".
                price_view.setText("融资额：" + (project.getInvestmoney() == null ? "未填写" :
                        project.getInvestmoney() + "万元"));
                View visibleforme = headerView.findViewById(R.id.visibleforme);
                ImageView me_head = (ImageView) headerView.findViewById(R.id.me_head);
                // The avatar is only loaded when a creator exists; otherwise the ImageView keeps
                // its layout default.
                if(project.getCreator() != null) {
                    UserService.displayAvatar(User.getAvatarUrl(project.getCreator()), me_head);
                }
                TextView creator_name = (TextView) headerView.findViewById(R.id.creator_name);
                if(project.getCreator()==null) creator_name.setText("未知");
                else creator_name.setText((String) project.getCreator().get("realName"));
                TextView investvalue = (TextView) headerView.findViewById(R.id.investvalue);
                investvalue.setText("" + invest_val);
                project_name = (TextView) headerView.findViewById(R.id.project_name);
                project_name.setText(project.getName());
                project_type = (TextView) headerView.findViewById(R.id.project_type);
                project_type.setText(project.getType().getLabel());
                project_intro = (TextView) headerView.findViewById(R.id.project_intro);
                project_intro.setText(project.getIntroduction());
                TextView create_time = (TextView) headerView.findViewById(R.id.create_time);
                // Without a creation time the view keeps its layout text; otherwise it is
                // formatted as year/month/day with slashes.
                if (project.getCreate_time() != null) {
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
                    String newstring = sdf.format(project.getCreate_time());
                    create_time.setText(newstring);
                }
                contactway = (TextView) headerView.findViewById(R.id.contactwaytxt);
                quality = (TextView) headerView.findViewById(R.id.qualitytxt);
                status = (TextView) headerView.findViewById(R.id.statustxt);
                jintiao = (TextView) headerView.findViewById(R.id.jintiaotxt);
                numberOfGroup = (TextView) headerView.findViewById(R.id.numberOfGroup);
                source = (TextView) headerView.findViewById(R.id.sourcetxt);
                // With an evaluation, the evaluation fields are filled and every edit row is
                // wired. Without one, the block hidden by visibleforme, the edit button and its
                // divider are removed.
                if (projectEval != null) {
                    // The count is only shown inside this branch, so users without an evaluation
                    // see the layout default.
                    numberOfGroup.setText(group.size() + "个");
                    quality.setText(Quality.getNameByRate(projectEval.getRating()));
                    status.setText(projectEval.getStatus().getLabel());
                    project_contactway = projectEval.getContact();
                    // Null or empty text is shown as "未填写"; the same rule is used for the refined
                    // note (jintiao) and the source below.
                    if (project_contactway != null && !project_contactway.equals(""))
                        contactway.setText(project_contactway);
                    else contactway.setText("未填写");
                    project_jintiao = projectEval.getJintiao();
                    // Source is read from the project itself, not from the evaluation, and is
                    // later saved with updateProject rather than updateProjectEvalByUser.
                    project_source = project.getSource();
                    if (project_jintiao != null && !project_jintiao.equals("")) jintiao.setText(project_jintiao);
                    else jintiao.setText("未填写");
                    if (project_source != null && !project_source.equals("")) source.setText(project_source);
                    else source.setText("未填写");
                    // The member screen is opened for a result so the GROUP branch can update the
                    // member count label when it returns.
                    headerView.findViewById(R.id.project_group).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProjectDetailActivity.this, ProjectMemberActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("projectId", project.getObjectId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, GROUP);
                        }
                    });


                    // The basic-info editor returns the new name, type, intro, amount and source
                    // as extras for the BASICINFO branch.
                    headerView.findViewById(R.id.editbasicinfo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProjectDetailActivity.this, ProjectBasicInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("projectId", project.getObjectId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, BASICINFO);
                        }
                    });

                    // The investment screen is started without a request code, so nothing here
                    // reacts when it closes.
                    headerView.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(ProjectDetailActivity.this, InvestActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("projectId", project.getObjectId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    // EditTextActivity gets a title and the current text; its result carries the
                    // edited value under "text".
                    headerView.findViewById(R.id.contactway).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProjectDetailActivity.this, EditTextActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "项目核心团队联系方式");
                            bundle.putString("content", project_contactway);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, CONTACTWAY);
                        }
                    });

                    headerView.findViewById(R.id.quality).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProjectDetailActivity.this, QualityActivity.class);
                            Bundle bundle = new Bundle();
                            // The current rating is passed so the quality picker can start from
                            // it; the result returns both "name" and "rate".
                            bundle.putInt("rate", projectEval.getRating());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, QUALITY);
                        }
                    });
                    headerView.findViewById(R.id.states).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProjectDetailActivity.this, ChooseProjectStatusActivity.class);
                            Bundle bundle = new Bundle();
                            // The status goes out as the enum's toString, but comes back as an int
                            // "statusid" that ProjectStatus.parse converts.
                            bundle.putString("status", projectEval.getStatus().toString());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, STATUS);
                        }
                    });

                    headerView.findViewById(R.id.jintiao).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProjectDetailActivity.this, EditTextActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "项目精调");
                            bundle.putString("content", project_jintiao);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, JINTIAO);
                        }
                    });
                    // Same editor as contact and jintiao; only the title, cached text and request
                    // code differ.
                    headerView.findViewById(R.id.source).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            Intent intent = new Intent(ProjectDetailActivity.this, EditTextActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "项目来源");
                            bundle.putString("content", project_source);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, SOURCE);
                        }
                    });
                }
                else{
                    visibleforme.setVisibility(View.GONE);
                    headerView.findViewById(R.id.editbasicinfo).setVisibility(View.GONE);
                    headerView.findViewById(R.id.v_login_driver).setVisibility(View.GONE);

                }
                // The attachment row is wired outside the evaluation branch, so every viewer can
                // open it.
                headerView.findViewById(R.id.getattach).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectDetailActivity.this, AttachActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("projectId", project.getObjectId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                commentlist.addHeaderView(headerView);

                // Builds a comment aimed at toUser, saves it, then pings that user through chat.
                // It then resets the input state to a comment for the creator.
                sendTxtBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Comment comment = new Comment();

                        comment.setContent(prefix + editText.getText().toString());
                        comment.setProject(project);
                        comment.setFromUser(AVUser.getCurrentUser());
                        comment.setToUser(toUser);

                        // Saving is handed to CommentService with the activity as context before
                        // the chat notification is requested.
                        CommentService.createComment(ProjectDetailActivity.this, comment);
                        // notify the recipient through the chat conversation with a hidden message
                        ConvManager.getInstance().fetchConvWithUserId(toUser.getObjectId(), new AVIMConversationCreatedCallback() {

                            @Override
                            public void done(AVIMConversation avimConversation, AVException e) {
                                // When filterException returns false the callback stops here, so
                                // no conversation is registered and no message is sent.
                                if (!Utils.filterException(e)) return;
                                // A new agent replaces msgAgent on every send; the conversation is
                                // registered in CacheService before the text goes out.
                                msgAgent = new MsgAgent(avimConversation);
                                CacheService.registerConv(avimConversation);
                                // The message body is the MD5 digest of the fixed string "HIDE",
                                // not the comment text.
                                msgAgent.sendText(MD5Tool.getMd5("HIDE"));
                            }
                        });
                        editText.setText("");
                        editText.setHint("留言或者回复");
                        prefix = "";
                        // Returning toUser to the creator makes a chosen reply target apply to a
                        // single comment only.
                        toUser = project.getCreator();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Reloads the comment list from the first page.
                        refresh();
                    }
                });

                // The menu button shows for group members or the creator; the && binds tighter
                // than ||, so the creator check only runs when a creator exists.
                if (group.contains(AVUser.getCurrentUser()) || project.getCreator() != null && AVUser.getCurrentUser().getObjectId().equals(project.getCreator().getObjectId())) {
                    moreBtn.setVisibility(View.VISIBLE);
                }
                moreBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The theme is switched before the ActionSheet is built so the sheet is
                        // created under that style.
                        setTheme(R.style.ActionSheetStyleIOS7);
                        ActionSheet menuView = new ActionSheet(ProjectDetailActivity.this);
                        menuView.setCancelButtonTitle("取消");
                        // The sheet has a single item, so onItemClick treats any position as
                        // delete.
                        menuView.addItems("删除项目");
                        menuView.setItemClickListener(ProjectDetailActivity.this);
                        menuView.setCancelableOnTouchMenuOutside(true);
                        menuView.showMenu();
                    }
                });
            }

            @Override
            protected void onFailed() {
                // When loading fails, only the bottom input bar is hidden; the list, header and
                // handlers are never set up.
                findViewById(R.id.bottomLayout).setVisibility(View.GONE);
            }
        }.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (requestCode == CONTACTWAY) {
                project_contactway = data.getStringExtra("text");
                if (project_contactway != null && !project_contactway.equals(""))
                    contactway.setText(project_contactway);
                else contactway.setText("未填写");
                // The edited contact is copied into the evaluation and saved at once, so the
                // header and the stored record stay in step.
                projectEval.setContact(project_contactway);
                ProjectService.updateProjectEvalByUser(ProjectDetailActivity.this, projectEval);
            } else if (requestCode == QUALITY) {
                quality.setText(data.getStringExtra("name"));
                // A missing "rate" extra falls back to 0.
                projectEval.setRating(data.getIntExtra("rate", 0));
                ProjectService.updateProjectEvalByUser(ProjectDetailActivity.this, projectEval);
            } else if (requestCode == STATUS) {
                status.setText(data.getStringExtra("label"));
                // The int "statusid" (0 if absent) is turned back into a ProjectStatus before
                // saving.
                projectEval.setStatus(Project.ProjectStatus.parse(data.getIntExtra("statusid", 0)));
                ProjectService.updateProjectEvalByUser(ProjectDetailActivity.this, projectEval);
            } else if (requestCode == JINTIAO) {
                project_jintiao = data.getStringExtra("text");
                if (project_jintiao != null && !project_jintiao.equals(""))
                    jintiao.setText(project_jintiao);
                else jintiao.setText("未填写");
                projectEval.setJintiao(project_jintiao);
                ProjectService.updateProjectEvalByUser(ProjectDetailActivity.this, projectEval);

            } else if (requestCode == GROUP) {
                // Only the count label changes; the group list used for the menu button check
                // stays as loaded.
                numberOfGroup.setText(data.getIntExtra("number", 0) + "个");
            } else if (requestCode == BASICINFO) {
                // This branch only refreshes labels from the returned extras and saves nothing
                // here. Each missing extra shows "未填写", and the source follows the same empty
                // check as elsewhere.
                price_view.setText("融资额：" + (data.getStringExtra("project_invest") == null ? "未填写" :
                        data.getStringExtra("project_invest") + "万元"));
                project_name.setText(data.getStringExtra("project_name") == null ? "未填写" :
                        data.getStringExtra("project_name"));
                project_type.setText(data.getStringExtra("project_type") == null ? "未填写" :
                        Project.ProjectType.valueOf(data.getStringExtra("project_type")).getLabel());
                project_intro.setText(data.getStringExtra("project_desp") == null ? "未填写" :
                        data.getStringExtra("project_desp"));
                project_source = data.getStringExtra("project_source");
                if (project_source != null && !project_source.equals("")) source.setText(project_source);
                else source.setText("未填写");
            } else if (requestCode == SOURCE) {
                project_source = data.getStringExtra("text");
                if (project_source != null && !project_source.equals("")) source.setText(project_source);
                else source.setText("未填写");
                // Source lives on the project, so the project object is updated and saved instead
                // of the evaluation.
                project.setSource(project_source);
                ProjectService.updateProject(ProjectDetailActivity.this, project);
            }
        }


    }

    /**
     * Returns result code 3 with an empty intent and closes, the same result the delete path
     * sends.
     */
    public void backToMainActivty(View view) {
        Intent resultIntent = new Intent();
        setResult(3, resultIntent);
        finish();
    }

    /**
     * Sets the hint to "回复" plus the author's realName, clears the text and prefix, and makes that
     * author the recipient. The keyboard is then toggled so typing can start.
     */
    @Override
    public void onReplyClick(Comment comment) {
        editText.setHint("回复" + comment.getFromUser().get("realName") + ":");
        editText.setText("");
        prefix = "";
        toUser = comment.getFromUser();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Delegates to the list's refresh, which pages comments in again through the DataFactory set
     * in onCreate.
     */
    public void refresh() {
        commentlist.onRefresh();
    }

    /**
     * itemPosition is not read because the sheet holds only the delete item; the delete runs in
     * the background.
     */
    @Override
    public void onItemClick(int itemPosition) {
        new SimpleNetTask(ctx) {
            @Override
            protected void doInBack() throws Exception {
                // The null check skips the delete if the project never loaded, yet onSucceed still
                // runs and closes the screen.
                if (project != null) ProjectService.deleteProject(project);
            }

            @Override
            protected void onSucceed() {
                // After a successful delete the screen closes with result code 3; with no onFailed
                // override, a failed delete leaves the screen open.
                Utils.toast("删除成功");
                Intent resultIntent = new Intent();
                setResult(3, resultIntent);
                finish();
            }
        }.execute();
    }
}
