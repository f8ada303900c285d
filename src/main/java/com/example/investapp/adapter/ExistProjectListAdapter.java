/*
 * Lists projects by name from BaseListAdapter's datas, starting with no initial list, and hands a
 * tapped Project to the ClickListener. setListener must be called before any row is tapped.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.investapp.R;
import com.example.investapp.entity.Project;

public class ExistProjectListAdapter extends BaseListAdapter<Project>{

    private ClickListener listener;

    public ExistProjectListAdapter(Context context)
    {
        super(context);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The project is looked up at tap time through this index, so it follows whatever datas
        // holds then.
        final int index = position;
        View v = inflater.inflate(R.layout.work_list_item, null);
        ((TextView)v.findViewById(R.id.work_text)).setText(datas.get(position).getName());

        v.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                listener.onItemClick(datas.get(index));
            }
        });
        return v;
    }

    public interface ClickListener{
        void onItemClick(Project project);
    }
}
