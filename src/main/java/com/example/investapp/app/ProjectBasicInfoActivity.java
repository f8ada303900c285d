/*
 * Lets the current user view and edit a project's name, field, description, amount and source. The
 * project and the current user's evaluation of it are loaded in a SimpleNetTask; onSucceed then
 * binds the views, shows a placeholder for empty values and attaches handlers that open an editor
 * screen with startActivityForResult, each under its own request code. onActivityResult writes the
 * returned value both to the view and to the in-memory project, and nothing is stored until the
 * save button sends the project and evaluation to ProjectService and returns the final values to
 * the caller.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.R;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.service.ProjectService;
import com.example.investapp.util.SimpleNetTask;

public class ProjectBasicInfoActivity extends InvestAppBaseActivity {

    private Project project;
    /**
     * Loaded together with the project and passed as loaded to updateProjectEvalByUser on save.
     */
    private ProjectEval projectEval;
    /**
     * Mirrors the project's type; it is what the field chooser receives and what the save result
     * returns.
     */
    private Project.ProjectType type;
    /**
     * Bound only in onSucceed; onActivityResult relies on that, which holds because the editors
     * are only launched from handlers attached there.
     */
    private TextView projectnametxt;
    private TextView projectfieldtxt;
    private TextView projectdescription;
    private TextView investvalue;
    private TextView projectsourcetxt;
    /**
     * Request codes that tell onActivityResult which editor returned; they must stay distinct.
     */
    private static final int PROJECTNAME = 1;
    private static final int PROJECTFIELD = 2;
    private static final int PROJECTDESP = 3;
    private static final int MONEY = 4;
    private static final int PROJECTSOURCE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_basic_info);

        Intent intent = getIntent();
        final String projectId = intent.getStringExtra("projectId");

        new SimpleNetTask(ctx) {
            @Override
            protected void doInBack() throws Exception {
                project = ProjectService.getProjectById(projectId);
                // The evaluation lookup needs the loaded project, so it must follow
                // getProjectById.
                projectEval = ProjectService.getProjectEvalByUser(AVUser.getCurrentUser(), project);
            }

            @Override
            protected void onSucceed() {
                projectnametxt = (TextView) findViewById(R.id.project_nametxt);
                projectfieldtxt = (TextView) findViewById(R.id.project_fieldtxt);
                projectdescription = (TextView) findViewById(R.id.project_desptxt);
                investvalue = (TextView) findViewById(R.id.investvalue);
                projectsourcetxt = (TextView) findViewById(R.id.project_sourcetxt);

                projectnametxt.setText(project.getName());
                projectfieldtxt.setText(project.getType().getLabel());
                type = project.getType();
                // Description, amount and source show the placeholder when null or empty; the name
                // and field are shown as they are.
                if (project.getIntroduction() == null || project.getIntroduction().equals("")) {
                    projectdescription.setText("未填写");
                } else {
                    projectdescription.setText(project.getIntroduction());
                }
                if (project.getInvestmoney() == null || project.getInvestmoney().equals("")) {
                    investvalue.setText("未填写");
                } else {
                    investvalue.setText(project.getInvestmoney().toString());
                }
                if (project.getSource() == null || project.getSource().equals("")) {
                    projectsourcetxt.setText("未填写");
                } else {
                    projectsourcetxt.setText(project.getSource());
                }

                findViewById(R.id.project_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectBasicInfoActivity.this, EditTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "项目名称");
                        bundle.putString("content", project.getName());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, PROJECTNAME);
                    }
                });

                findViewById(R.id.project_field).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectBasicInfoActivity.this, ChooseProjectTypeActivity.class);
                        Bundle bundle = new Bundle();
                        // The chooser receives the current type as text and is expected to return
                        // a "label" extra that Project.ProjectType.valueOf can parse.
                        bundle.putString("type", type.toString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, PROJECTFIELD);

                    }
                });

                findViewById(R.id.project_source).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectBasicInfoActivity.this, EditTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "项目来源");
                        bundle.putString("content", project.getSource());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, PROJECTSOURCE);
                    }
                });

                findViewById(R.id.project_description).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectBasicInfoActivity.this, EditTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "项目描述");
                        bundle.putString("content", project.getIntroduction());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, PROJECTDESP);
                    }
                });

                findViewById(R.id.money).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectBasicInfoActivity.this, NumberActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "融资额");
                        // The amount is edited in NumberActivity, which returns it under "text"
                        // like the other editors.
                        bundle.putString("content", project.getInvestmoney());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, MONEY);
                    }
                });

                findViewById(R.id.savebtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result extras that follow are built from the in-memory project, not
                        // read back from the stored copy.
                        ProjectService.updateProject(ProjectBasicInfoActivity.this, project);
                        ProjectService.updateProjectEvalByUser(ctx, projectEval);

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("project_name", project.getName());
                        resultIntent.putExtra("project_type", type.toString());
                        resultIntent.putExtra("project_desp", project.getIntroduction());
                        resultIntent.putExtra("project_invest", project.getInvestmoney());
                        resultIntent.putExtra("project_source", project.getSource());
                        // Result code 1 tells the caller that edited values are in the extras.
                        setResult(1, resultIntent);
                        finish();
                    }
                });
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Editors report a saved value with result code 1; any other code, such as the cancel
        // result left when an editor's back button just finishes, leaves the project untouched.
        if (resultCode != 1) {
            return;
        }
        if (requestCode == PROJECTNAME) {
            projectnametxt.setText(data.getStringExtra("text"));
            project.setName(data.getStringExtra("text"));
        } else if (requestCode == PROJECTFIELD) {
            // valueOf matches the enum constant's name, so "label" must hold such a name; an
            // unknown name makes valueOf throw IllegalArgumentException.
            projectfieldtxt.setText(Project.ProjectType.valueOf(data.getStringExtra("label")).getLabel());
            project.setType(Project.ProjectType.valueOf(data.getStringExtra("label")));
            type = Project.ProjectType.valueOf(data.getStringExtra("label"));
        } else if (requestCode == PROJECTSOURCE) {
            // An empty source or description shows the placeholder but is still stored as the
            // empty string, whereas an empty amount below is stored as null.
            projectsourcetxt.setText(data.getStringExtra("text").equals("") ? "未填写" : data.getStringExtra("text"));
            project.setSource(data.getStringExtra("text"));
        } else if (requestCode == PROJECTDESP) {
            projectdescription.setText(data.getStringExtra("text").equals("") ? "未填写" : data.getStringExtra("text"));
            project.setIntroduction(data.getStringExtra("text"));
        } else if (requestCode == MONEY) {
            String money = data.getStringExtra("text");
            // A missing or empty amount resets the label and clears the project's amount.
            if (money == null || money.equals("")) {
                investvalue.setText("未填写");
                project.setInvestmoney(null);
            } else {
                investvalue.setText(money);
                project.setInvestmoney(money);
            }
        }
    }

    /**
     * Leaves without saving, so any edits made on this screen are dropped along with the in-memory
     * project.
     */
    public void backToNewProjectAcitivity(View view) {
        finish();
    }

    SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(AVException e) {
        }
    };
}
