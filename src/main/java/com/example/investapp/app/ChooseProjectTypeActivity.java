/*
 * Shows every project type as a selectable row and marks the one whose name came in the "type"
 * extra. The chosen type's label and ordinal are returned with result code 1.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.investapp.R;
import com.example.investapp.adapter.ProjectTypeListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectTypeSelector;

import java.util.ArrayList;
import java.util.List;

public class ChooseProjectTypeActivity extends InvestAppBaseActivity {

    private ListAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_project_type);
        String type = getIntent().getStringExtra("type");
        mListView = (ListView) findViewById(R.id.list_type);
        List<ProjectTypeSelector> list = new ArrayList<ProjectTypeSelector>();
        // Builds one row per enum constant in declaration order. A non-null extra must exactly
        // match a constant name, or valueOf throws IllegalArgumentException. A null extra leaves
        // all rows unmarked.
        for (Project.ProjectType pt : Project.ProjectType.values()) {
            if(type!=null && pt.equals(Project.ProjectType.valueOf(type))) {
                list.add(new ProjectTypeSelector(pt,true));
            }
            else {
                list.add(new ProjectTypeSelector(pt,false));
            }
        }
        mAdapter = new ProjectTypeListAdapter(this, list);
        mListView.setAdapter(mAdapter);
    }

    public void chooseTypeResult(Project.ProjectType type) {
        final Intent resultIntent = new Intent();
        // The label here is toString(), unlike the status screen, which uses getLabel().
        resultIntent.putExtra("label", type.toString());
        // The ordinal shifts if enum constants are reordered.
        resultIntent.putExtra("typeid", type.ordinal());
        setResult(1, resultIntent);
        finish();
    }

    public void back(View view) {
        finish();
    }
}
