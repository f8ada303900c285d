/*
 * Shows a list of Criteria as single-choice options, each with a tick icon beside its name. A tap
 * clears the selected flag on every Criteria, sets it on the tapped one, reports that item to the
 * ClickListener and redraws. After any tap, exactly the tapped item is selected. The selection
 * lives in the Criteria objects of the caller's list, and the nested SelectItem is a separate
 * name-and-flag holder that this adapter never uses.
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
import com.example.investapp.filter.Criteria;

import java.util.List;

public class CallListSortAdapter extends BaseAdapter
{
    private Context mcontext;
    private LayoutInflater inflater;
    private List<Criteria> items;
    private ClickListener listener;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener{
        void onItemClick(Criteria criteria);
    }

    /**
     * A plain mutable holder that pairs a display name with a selected flag.
     */
    public static class SelectItem{
        private String name;

        private boolean isSelected;

        public SelectItem(String name, boolean isSelected)
        {
            this.name = name;
            this.isSelected = isSelected;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public boolean isSelected()
        {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected)
        {
            this.isSelected = isSelected;
        }
    }

    public CallListSortAdapter(Context context, List<Criteria> criteria)
    {
        mcontext=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = criteria;

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int selectId = position;
        View v = inflater.inflate(R.layout.contacts_sort_list_item, null);
        ((TextView) v.findViewById(R.id.call_sort_text)).setText(items.get(position).getName());
        // The icon follows the stored flag, so after notifyDataSetChanged every row shows the new
        // selection.
        if (items.get(selectId).isSelected())
        {
            Drawable icon = mcontext.getResources().getDrawable(R.drawable.ic_tick_sl);
            // Bounds must be set before setCompoundDrawables, or the icon is not drawn.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            ((TextView) v.findViewById(R.id.call_sort_text)).setCompoundDrawables(null, null,
                    icon, null);
        } else
        {
            Drawable icon = mcontext.getResources().getDrawable(R.drawable.ic_tick_un);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            ((TextView) v.findViewById(R.id.call_sort_text)).setCompoundDrawables(null, null,
                    icon, null);
        }
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing every flag first keeps the choice single; without this loop, earlier
                // picks would stay ticked.
                for (Criteria criteria : items)
                {
                    criteria.setIsSelected(false);
                }

                // Because the loop has just cleared every flag, this check finds false and the
                // tapped item becomes selected. Tapping the item that is already selected
                // therefore keeps it selected rather than clearing it.
                if (!items.get(selectId).isSelected())
                {
                    items.get(selectId).setIsSelected(true);

                } else
                {
                    items.get(selectId).setIsSelected(false);
                }


                // The listener receives the item with its flag already set, before the redraw.
                // setListener must have been called before any tap.
                listener.onItemClick(items.get(selectId));

                notifyDataSetChanged();
            }
        });
        return v;
    }
}
