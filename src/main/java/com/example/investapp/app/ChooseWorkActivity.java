/*
 * Offers two fixed work labels and shows the caller's title. The label equal to the "content"
 * extra is pre-checked, and the chosen label is returned under "text" with result code 1.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.investapp.R;
import com.example.investapp.adapter.WorkListAdapter;
import com.example.investapp.entity.Work;

import java.util.ArrayList;
import java.util.List;

public class ChooseWorkActivity extends InvestAppBaseActivity {

    private ListAdapter mAdapter;
    private ListView mListView;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_work);
        title = (TextView) findViewById(R.id.textView);
        Intent intent = getIntent();
        String titleString = intent.getStringExtra("title");
        String work = intent.getStringExtra("content");
        title.setText(titleString);
        List<Work> initlist = new ArrayList<Work>();
        // Only an exact string match checks a row; any other value, or null, leaves both rows
        // unchecked.
        if(work!=null&&work.equals("个人投资者"))
            initlist.add(new Work("个人投资者",true));
        else
            initlist.add(new Work("个人投资者",false));
        if(work!=null&&work.equals("机构投资者"))
            initlist.add(new Work("机构投资者",true));
        else
            initlist.add(new Work("机构投资者", false));
        mAdapter = new WorkListAdapter(this, initlist);
        mListView = (ListView) findViewById(R.id.list_work);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Closing here sets no result, so the caller receives the default cancelled result code and no
     * "text" extra.
     */
    public void backToRegisterDetail(View view) {
        finish();
    }

    public void chooseWorkResult(String work) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("text",work);
        setResult(1, resultIntent);
        finish();
    }
}
