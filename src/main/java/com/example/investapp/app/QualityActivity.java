/*
 * Offers six rating choices with rates 0 to 5, marks the one equal to the "rate" extra as checked,
 * and shows them through QualityListAdapter. save returns the chosen entry's name and rate with
 * result code 1 and closes.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.investapp.R;
import com.example.investapp.adapter.QualityListAdapter;
import com.example.investapp.entity.Quality;

import java.util.ArrayList;
import java.util.List;

public class QualityActivity extends InvestAppBaseActivity {
    private ListView quality_list;
    private QualityListAdapter qualityListAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality);
		
		quality_list=(ListView)findViewById(R.id.quality_list);
		// With no extra the rate is 0, so the first entry is checked; a value outside 0 to 5
		// leaves none checked.
		int rate=getIntent().getIntExtra("rate",0);
		List<Quality> list=new ArrayList<Quality>();
		Quality q1=new Quality();
		q1.setName("判断保留");
		q1.setRate(0);
		if(rate==0)
			q1.setIschecked(true);
		else
			q1.setIschecked(false);
		list.add(q1);
		Quality q2=new Quality();
		q2.setName("一星");
		q2.setRate(1);
		if(rate==1)
			q2.setIschecked(true);
		else
			q2.setIschecked(false);
		list.add(q2);
		Quality q3=new Quality();
		q3.setName("二星");
		q3.setRate(2);
		if(rate==2)
			q3.setIschecked(true);
		else
			q3.setIschecked(false);
		list.add(q3);
		Quality q4=new Quality();
		q4.setName("三星");
		q4.setRate(3);
		if(rate==3)
			q4.setIschecked(true);
		else
			q4.setIschecked(false);
		list.add(q4);
        Quality q5=new Quality();
		q5.setName("四星");
		q5.setRate(4);
		if(rate==4)
			q5.setIschecked(true);
		else
			q5.setIschecked(false);
		list.add(q5);
        Quality q6=new Quality();
		q6.setName("五星");
		q6.setRate(5);
		if(rate==5)
			q6.setIschecked(true);
		else
			q6.setIschecked(false);
		list.add(q6);
        qualityListAdapter=new QualityListAdapter(this,list);
        quality_list.setAdapter(qualityListAdapter);
	}

    /**
     * Choosing the third entry, for example, returns rate 2 under "rate" together with its name.
     */
    public void save(Quality quality){
        Intent resultIntent=new Intent();
        resultIntent.putExtra("name",quality.getName());
        resultIntent.putExtra("rate",quality.getRate());
        setResult(1,resultIntent);
        finish();
    }
    public void backToProjectDetail(View view){
        finish();
    }
}
