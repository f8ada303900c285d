/*
 * Shows attachments by name in one of two modes chosen by setMode. In mode 1, a row tap passes the
 * Attach to the ClickListener. In mode 2, a tap flips the Attach's checked flag and redraws, and a
 * tick icon to the right of the name shows that flag. The checked state lives in the Attach
 * objects, so it survives redraws and the owner of the list can read it back. setListener must be
 * called before any tap in mode 1.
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
import com.example.investapp.entity.Attach;

import java.util.ArrayList;
import java.util.List;

public class AttachListAdapter extends BaseAdapter
{
    private Context mcontext;
    private LayoutInflater inflater;
    private List<Attach> items = new ArrayList<>();
    private ClickListener listener;
    /**
     * 1 means taps go to the listener and 2 means taps toggle ticks; any other value shows no icon
     * and ignores taps. The constructor starts it at 1.
     */
    private int mode;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener{
        void onItemClick(Attach attach);
    }

    public AttachListAdapter(Context context, List<Attach> atts)
    {
        mcontext=context;
        items =new ArrayList<>();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mode = 1;
        this.items = atts;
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final View v = inflater.inflate(R.layout.attach_item, null);
        final TextView name_tv = (TextView)v.findViewById(R.id.attach_name);
        name_tv.setText(items.get(position).getName());

        if(mode == 2)
        {
            if (items.get(position).ischecked())
            {
                Drawable checkedicon = mcontext.getResources().getDrawable(R.drawable.ic_tick_sl);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set from its minimum size before it is attached on the right.
                checkedicon.setBounds(0, 0, checkedicon.getMinimumWidth(), checkedicon.getMinimumHeight());
                name_tv.setCompoundDrawables(null, null, checkedicon, null);
            } else
            {
                Drawable checkedicon = mcontext.getResources().getDrawable(R.drawable.ic_tick_un);
                checkedicon.setBounds(0, 0, checkedicon.getMinimumWidth(), checkedicon.getMinimumHeight());
                name_tv.setCompoundDrawables(null, null, checkedicon, null);
            }
        } else
        {
            // Outside mode 2, any icon is cleared so no tick appears.
            name_tv.setCompoundDrawables(null,null,null,null);
        }

        // The handler reads mode and items at tap time, so a later setMode or updateData applies
        // even to rows that are already on screen.
        final int index = position;
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if(mode == 1 )
                {
                    listener.onItemClick(items.get(index));
                } else if(mode == 2){
                    if (!items.get(index).ischecked())
                    {
                        items.get(index).setIschecked(true);
                    } else
                    {
                        items.get(index).setIschecked(false);
                    }
                    // Redrawing rebuilds every row, so the tapped row's icon now matches its new
                    // flag.
                    notifyDataSetChanged();
                }
            }
        });

        return v;
    }

    /**
     * No redraw happens here, so rows already drawn keep their old icons until the next
     * notifyDataSetChanged.
     */
    public void setMode(int i)
    {
        mode = i;
    }

    public void updateData(List<Attach> attachList){
        this.items = attachList;
        notifyDataSetChanged();
    }
}
