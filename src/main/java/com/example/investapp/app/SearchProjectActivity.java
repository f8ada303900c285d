/*
 * Searches projects by keyword while the user types, in one of two modes chosen by the launching
 * intent. Each text change clears the adapter and calls search. search re-initialises the
 * BaseListView with a data factory that pages through ProjectService.searchProjects using the
 * current keyword and mode, then refreshes the list. The adapter and the projects list are created
 * once and reused for every search.
 */
package com.example.investapp.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.example.investapp.R;
import com.example.investapp.adapter.ProjectsListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;
import com.example.investapp.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class SearchProjectActivity extends InvestAppBaseActivity {
    private BaseListView<Project> projectList;
    private ProjectsListAdapter projectsAdapter;
    private List<Project> projects = new ArrayList<Project>();
    // 1: launched projects, 2: investor projects
    private int mode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_project);
        // The intent must carry a "config" extra; "launched" selects mode 1 and any other value
        // selects mode 2.
        if(getIntent().getStringExtra("config").equals("launched")){
            mode = 1;
        }else
            mode = 2;
        projectList = (BaseListView) findViewById(R.id.search_results_list);
        final EditText et= (EditText)findViewById(R.id.search_project_text);
        projectsAdapter= new ProjectsListAdapter(SearchProjectActivity.this);
        projectsAdapter.setDatas(projects);
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                projectsAdapter.clear();
                search(et.getText().toString());
            }
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void search(final String keyword){
        // The factory is replaced on every keystroke, so later pages also use the newest keyword
        // rather than an earlier one.
        projectList.init(new BaseListView.DataFactory<Project>() {
            @Override
            public List<Project> getDatas(int skip, int limit,
                                          List<Project> currentDatas) throws Exception {

                // skip and limit come from BaseListView's paging, and the mode is passed to the
                // service as 1 or 2.
                return ProjectService.searchProjects(skip, limit,keyword,mode);
            }
        }, projectsAdapter);
        refresh();
    }

    public void backToMainActivity(View view) {
        finish();
    }

    public void refresh(){
        projectList.onRefresh();
    }
}
