/*
 * Lists contacts, each with a name, a line counting the projects they launched and joined, and the
 * avatar of their inner AVUser. Tapping a row opens PersonInfoActivity for that contact.
 * updateDatas replaces the list and redraws.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.PersonInfoActivity;
import com.example.investapp.entity.Contact;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.UserService;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends BaseAdapter
{
    private Context mcontext;
    private LayoutInflater inflater;
    private List<Contact> contacts = new ArrayList<>();

    public ContactsListAdapter(Context context, List<Contact> infos)
    {
        mcontext=context;
        contacts =infos;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        View v = inflater.inflate(R.layout.contacts_list_item, null);
        TextView contactname_tv = (TextView)v.findViewById(R.id.contact_name);
        contactname_tv.setText(contacts.get(position).getName());

        TextView userinfo_tv=(TextView)v.findViewById(R.id.intro);
        // The two counts are set into fixed text around them; for example, counts 3 and 5 give one
        // line naming 3 projects launched and 5 joined.
        userinfo_tv.setText("发起"+contacts.get(position).getNumberOfLaunch()+"个项目 参与"+contacts.get(position).getNumberOfInvolve()+"个项目");

        //设置头像
        ImageView avatarView = (ImageView) v
                .findViewById(R.id.contact_head);
        // The avatar URL comes from the contact's AVUser and is loaded by UserService.
        AVUser curUser = contacts.get(position).getInnerUser();
        String imageUrl = User
                .getAvatarUrl(curUser);
        UserService.displayAvatar(imageUrl, avatarView);

        final int index = position;
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {

                // The contact's user id travels as a Bundle extra under the key "userId"; the
                // contact is looked up in the current list at tap time through the captured index.
                Intent intent = new Intent(mcontext, PersonInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", contacts.get(index).getUserId());
                intent.putExtras(bundle);
                mcontext.startActivity(intent);
            }
        });

        return v;
    }

    public void updateDatas(List<Contact> infos){
        this.contacts=infos;
        notifyDataSetChanged();
    }
}
