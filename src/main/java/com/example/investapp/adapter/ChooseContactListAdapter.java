/*
 * Lists contacts for multiple selection. Each row shows the contact's name, the avatar of its
 * inner AVUser, and a tick image that mirrors the Contact's checked flag. A tap flips that flag
 * and swaps the tick image on the tapped row in place, without a full redraw. The flags live in
 * the caller's Contact objects, so the caller reads the selection back from its own list.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.entity.Contact;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactListAdapter extends BaseAdapter
{
    private Context mcontext;
    private LayoutInflater inflater;
    private List<Contact> contacts = new ArrayList<>();

    public ChooseContactListAdapter(Context context, List<Contact> infos)
    {
        mcontext=context;
        contacts =infos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return contacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = inflater.inflate(R.layout.choose_contact_item, null);
        TextView contactname_tv = (TextView)v.findViewById(R.id.contact_name);
        contactname_tv.setText(contacts.get(position).getName());
        // A rebuilt row shows the tick the Contact keeps.
        ((ImageView) v.findViewById(R.id.checked)).setImageResource(contacts.get(position).isChecked() ? R.drawable.ic_tick_sl : R.drawable.ic_tick_un);
        //设置头像
        RoundCornerImageView avatarView = (RoundCornerImageView) v
                .findViewById(R.id.head);
        // The avatar URL is derived from the contact's AVUser and loaded into the round-corner
        // view by UserService.
        AVUser curUser = contacts.get(position).getInnerUser();
        String imageUrl = User.getAvatarUrl(curUser);
        UserService.displayAvatar(imageUrl, avatarView);
        final int index = position;
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Here v is the tapped row, so findViewById finds that row's own tick image.
                // Changing the image and the flag together keeps the row correct without
                // notifyDataSetChanged, and a later rebuild shows the same state because it reads
                // the flag.
                if (contacts.get(index).isChecked())
                {
                    ((ImageView)v.findViewById(R.id.checked)).setImageResource(R.drawable.ic_tick_un);
                    contacts.get(index).setIsChecked(false);

                } else
                {
                    ((ImageView)v.findViewById(R.id.checked)).setImageResource(R.drawable.ic_tick_sl);
                    contacts.get(index).setIsChecked(true);
                }
            }
        });
        return v;
    }

    /**
     * Swaps the list reference and redraws; the checked flags come with the new Contact objects.
     */
    public void updateDatas(List<Contact> infos){
        this.contacts=infos;
        notifyDataSetChanged();
    }
}
