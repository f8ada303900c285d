/*
 * Shows project type choices as a single-select list, with a selected or unselected tick drawn to
 * the right of each type label. A tap sets the checked flag on entries whose type equals the
 * tapped one and clears it on the rest. It then refreshes the list and passes the type to
 * chooseTypeResult on the host, which has to be a ChooseProjectTypeActivity for the cast to
 * succeed. Selection state is kept only in the shared items list.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.investapp.R;
import com.example.investapp.app.ChooseProjectTypeActivity;
import com.example.investapp.entity.ProjectTypeSelector;

import java.util.List;

public class ProjectTypeListAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;
	private List<ProjectTypeSelector> items;
	
	public ProjectTypeListAdapter(Context context,List<ProjectTypeSelector> items){
		this.mcontext=context;
		this.items=items;
		this.inflater=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The row is rebuilt from scratch each time, so the tick icon always matches the current
	 * checked flag.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.quality_item, null);
		TextView tvCatalog = (TextView) convertView.findViewById(R.id.call_sort_text);
		tvCatalog.setText(items.get(position).getType().getLabel());
		if(items.get(position).ischecked()){
			Drawable drawable = mcontext.getResources().getDrawable(R.drawable.ic_tick_sl);
	    	// The bounds are set explicitly because setCompoundDrawables draws with whatever
	    	// bounds the drawable already has, and a freshly loaded one has none set.
	    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
	    	tvCatalog.setCompoundDrawables(null, null, drawable, null);  
		}else {
			Drawable drawable = mcontext.getResources().getDrawable(R.drawable.ic_tick_un);
	    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
	    	tvCatalog.setCompoundDrawables(null, null, drawable, null);  
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// single selection: check only the clicked type
				for(ProjectTypeSelector pt:items){
					// The match uses equals on the type, not the list position, so duplicate types
					// in the list would all be ticked together.
					if(pt.getType().equals(items.get(position).getType())){
						pt.setIschecked(true);
					}else {
						pt.setIschecked(false);
					}
				}
				// Redraws every row so the previously ticked entry loses its tick before the
				// activity is told of the choice.
				notifyDataSetChanged();
				
				((ChooseProjectTypeActivity)mcontext).chooseTypeResult(items.get(position).getType());
			}
		});
		return convertView;
	}

}
