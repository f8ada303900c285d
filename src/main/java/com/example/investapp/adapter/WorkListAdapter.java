/*
 * Shows a single-choice list of Work names, each with a ticked or unticked drawable on its right,
 * chosen by the item's checked flag. A tap makes the tapped work the only checked one, redraws the
 * list and reports its name to the hosting ChooseWorkActivity. The adapter must therefore be built
 * with that activity as its context, or the cast in the click handler fails.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.investapp.R;
import com.example.investapp.app.ChooseWorkActivity;
import com.example.investapp.entity.Work;

import java.util.Iterator;
import java.util.List;

public class WorkListAdapter extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater inflater;
	private List<Work> items;

	public WorkListAdapter(Context context, List<Work> items) {
		this.mcontext = context;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The argument is ignored, and every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// position is copied into a final local so the anonymous click listener below can read it.
		final int selectId = position;
		view = inflater.inflate(R.layout.quality_item, null);
		TextView textView = (TextView) view.findViewById(R.id.call_sort_text);
		textView.setText(items.get(position).getName());

		if (items.get(selectId).ischecked()) {
			Drawable drawable = mcontext.getResources().getDrawable(
					R.drawable.ic_tick_sl);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = mcontext.getResources().getDrawable(
					R.drawable.ic_tick_un);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, drawable, null);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (Iterator<Work> iterator = items.iterator(); iterator.hasNext();) {
					Work work = iterator.next();
					// Works are matched by name, not identity, so every work that shares the
					// tapped name becomes checked and all the others are cleared.
					if (work.getName().equals(items.get(selectId).getName())) {
						work.setIschecked(true);
					} else {
						work.setIschecked(false);
					}
				}
				// Redraws every row so the ticks follow the new flags before the activity is told
				// of the choice.
				notifyDataSetChanged();
				((ChooseWorkActivity) mcontext).chooseWorkResult(items.get(
						selectId).getName());
			}
		});
		return view;
	}

}
