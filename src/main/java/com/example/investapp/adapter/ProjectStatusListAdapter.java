/*
 * Shows project status choices as a single-select list with a tick icon to the right of each
 * label. A tap marks every entry with the same status as checked and all others as unchecked,
 * redraws the list, then reports the chosen status to the host. The host must be a
 * ChooseProjectStatusActivity, because the context is cast to it. The checked flags live in the
 * caller's items list, so the caller sees the selection too.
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
import com.example.investapp.app.ChooseProjectStatusActivity;
import com.example.investapp.entity.ProjectStatusSelector;

import java.util.List;

public class ProjectStatusListAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;
	private List<ProjectStatusSelector> items;
	
	public ProjectStatusListAdapter(Context context,List<ProjectStatusSelector> items){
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
	 * A new row is inflated on every call, and the tick drawable is chosen afresh from the item's
	 * checked flag.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.quality_item, null);
		TextView tvCatalog = (TextView) convertView.findViewById(R.id.call_sort_text);
		tvCatalog.setText(items.get(position).getStatus().getLabel());
		if(items.get(position).ischecked()){
			Drawable drawable = mcontext.getResources().getDrawable(R.drawable.ic_tick_sl);
	    	// setCompoundDrawables uses the drawable's existing bounds, unlike the
	    	// intrinsic-bounds variant. The bounds are therefore set to its minimum size first, or
	    	// it would draw with empty bounds.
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
				// single selection: check only the clicked status
				for(ProjectStatusSelector ps:items){
					// Statuses are compared with equals, so several entries holding an equal
					// status would all end up checked.
					if(ps.getStatus().equals(items.get(position).getStatus())){
						ps.setIschecked(true);
					}else {
						ps.setIschecked(false);
					}
				}
				// The redraw is requested before control passes to the activity, so the new ticks
				// are queued whatever the activity does next.
				notifyDataSetChanged();
				
				((ChooseProjectStatusActivity)mcontext).chooseStatusResult(items.get(position).getStatus());
			}
		});
		return convertView;
	}

}
