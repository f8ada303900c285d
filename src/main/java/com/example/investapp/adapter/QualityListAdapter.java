/*
 * Shows quality options as a single-select list with a ticked or unticked icon beside each name. A
 * tap checks every option whose rate equals the tapped one, unchecks the rest and redraws. It then
 * hands the tapped Quality to the host's save method, so the context must be a QualityActivity for
 * that cast. The items list is shared by reference with the caller, and the flags it holds are the
 * selection state.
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
import com.example.investapp.app.QualityActivity;
import com.example.investapp.entity.Quality;

import java.util.ArrayList;
import java.util.List;

public class QualityListAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;
	private List<Quality> items=new ArrayList<Quality>();
	/**
	 * The list is kept by reference and getCount calls size on it, so it must be non-null.
	 */
	public QualityListAdapter(Context context,List<Quality> items){
		this.mcontext=context;
		this.inflater=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.items=items;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.quality_item, null);
		TextView tvCatalog = (TextView) convertView.findViewById(R.id.call_sort_text);
		tvCatalog.setText(items.get(position).getName());
		if(items.get(position).ischecked()){
			Drawable drawable = mcontext.getResources().getDrawable(R.drawable.ic_tick_sl);
	    	// The drawable is sized to its minimum dimensions before being attached, since
	    	// setCompoundDrawables relies on bounds already being set.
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
				// single selection: check only entries with the clicked rate
				for(Quality q:items){
					// Matching is by rate rather than by entry, so two options sharing rate 3
					// would both show a tick after either is tapped.
					if(q.getRate() == items.get(position).getRate()){
						q.setIschecked(true);
					}else {
						q.setIschecked(false);
					}
				}
				// The list is refreshed first, then the tapped Quality object itself, not just its
				// rate, is passed to save.
				notifyDataSetChanged();
				
				((QualityActivity)mcontext).save(items.get(position));
			}
		});
		return convertView;
	}

}
