/*
 * Shows every project status as a selectable row and marks the one whose name came in the "status"
 * extra. The chosen status's label and ordinal are returned with result code 1.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.investapp.R;
import com.example.investapp.adapter.ProjectStatusListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectStatusSelector;

import java.util.ArrayList;
import java.util.List;

public class ChooseProjectStatusActivity extends InvestAppBaseActivity {

    private ListAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_project_status);
        String status = getIntent().getStringExtra("status");
        mListView = (ListView) findViewById(R.id.list_status);
        List<ProjectStatusSelector> list = new ArrayList<ProjectStatusSelector>();
        // Builds one row per enum constant in declaration order. A non-null extra must be an exact
        // constant name, since valueOf throws IllegalArgumentException otherwise. A null extra
        // leaves every row unmarked.
        for (Project.ProjectStatus ps : Project.ProjectStatus.values()) {
            if(status!=null && ps.equals(Project.ProjectStatus.valueOf(status))) {
                list.add(new ProjectStatusSelector(ps,true));
            }
            else {
                list.add(new ProjectStatusSelector(ps,false));
            }
        }
        mAdapter = new ProjectStatusListAdapter(this, list);
        mListView.setAdapter(mAdapter);
    }

    public void chooseStatusResult(Project.ProjectStatus status) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("label", status.getLabel());
        // The ordinal follows the enum's declaration order, so reordering constants changes the id
        // a caller receives.
        resultIntent.putExtra("statusid", status.ordinal());
        setResult(1, resultIntent);
        finish();
    }

    public void back(View view) {
        finish();
    }
}
