/*
 * Shows a group's members followed by two extra cells. Member cells show the user through
 * ChatUtils.setUserView, report taps through goToPersonInfo, and show a remove tip while remove
 * mode is on. The first extra cell calls onAddButtonClick, and the last one toggles remove mode
 * and redraws. isRemove is the only state, and it carries across redraws; the listener must be set
 * before any tap.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.util.ChatUtils;

import java.util.List;

public class GroupUsersAdapter extends BaseListAdapter<AVUser>
{
    /**
     * Remove mode, off by default; it decides whether member cells show the remove tip.
     */
    private boolean isRemove = false;//设置了一个默认值;

    private ClickListener listener;

    public void setClickListener(ClickListener clickListener) {
        this.listener = clickListener;
    }

    public interface ClickListener{
        void onAddButtonClick();
        void onRemoveClick(AVUser user);
        void goToPersonInfo(String userId);
    }

    public GroupUsersAdapter(Context ctx, List<AVUser> datas)
    {
        super(ctx, datas);
    }

    @Override
    public int getCount()
    {
        // Two extra cells follow the members; for example, 3 members give 5 cells, where 0–2 are
        // members, 3 is the add cell and 4 is the remove-mode toggle.
        return datas.size()+2;
    }

    @Override
    public View getView(final int position, View conView, ViewGroup parent)
    {
        if (position < datas.size())
        {
            conView = View.inflate(ctx, R.layout.group_user_item, null);
            View msg_view = conView.findViewById(R.id.iv_msg_tips);//因为删除头像上面有个tips
            // In remove mode, the member at position 0 never gets the tip, and its visibility
            // stays as the layout inflates it.
            if (isRemove)
            {
                if (position == 0)
                {
                    //第一个右上角一直不出现remove标记

                } else
                {
                    msg_view.setVisibility(View.VISIBLE);
                }
            } else
            {
                msg_view.setVisibility(View.INVISIBLE);
            }
            msg_view.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    //删除的事件
                    Log.i("CCCCCCCCC","TIPS");

                    // The tapped member goes to onRemoveClick; this adapter does not take it out
                    // of datas itself.
                    listener.onRemoveClick(datas.get(position));
                }
            });

            //进入用户详情
            conView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    listener.goToPersonInfo(datas.get(position).getObjectId());
                }
            });
            AVUser user = datas.get(position);
            // ChatUtils fills the member's details into the inflated cell after the click handlers
            // are attached.
            ChatUtils.setUserView(conView, user);
        } else if (position == datas.size())
        {
            conView = View.inflate(ctx, R.layout.user_group_last_item, null);
            conView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    listener.onAddButtonClick();
                }
            });
        } else if (position == datas.size() + 1)
        {
            conView = View.inflate(ctx, R.layout.user_group_last_item2, null);
            conView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // Flipping the flag and redrawing shows or hides the tips on every member cell
                    // at once.
                    if (isRemove)
                    {
                        isRemove = false;
                    } else
                    {
                        isRemove = true;
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return conView;
    }
}
