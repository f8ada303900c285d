/*
 * Lists invited contacts, one row per InvitedContact with its name and an invite button. Tapping
 * the button hands a messaging app a prefilled invitation addressed to that contact's phone. The
 * adapter keeps the caller's list itself rather than a copy, so changes the caller makes to it
 * show on the next redraw.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.entity.InvitedContact;

import java.util.ArrayList;
import java.util.List;

public class AllContactListAdapter extends BaseAdapter
{
    private Context mcontext;
    private LayoutInflater inflater;
    private List<InvitedContact> invitedContacts = new ArrayList<>();

    public AllContactListAdapter(Context context, List<InvitedContact> invitedContactLists)
    {
        mcontext=context;
        invitedContacts =invitedContactLists;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return invitedContacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return invitedContacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is ignored, so no state from an
        // earlier row carries over.
        View v = inflater.inflate(R.layout.invited_contact_item, null);
        TextView contactname_tv = (TextView)v.findViewById(R.id.contact_name);
        contactname_tv.setText(invitedContacts.get(position).getName());
        Button inviteBtn = (Button)v.findViewById(R.id.invitebtn);
        inviteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The text is built at tap time from the current user's realName field, so it
                // names whoever is logged in when the button is pressed.
                sendSMS("我是"+AVUser.getCurrentUser().getString("realName") + "，" + "邀请你进入投资之家，请点击后面的链接下载", invitedContacts.get(position).getPhone());
            }
        });

        return v;
    }

    /**
     * Swaps the list reference without copying; notifyDataSetChanged then makes the list call
     * getCount and getView again.
     */
    public void updateDatas(List<InvitedContact> infos){
        this.invitedContacts=infos;
        notifyDataSetChanged();
    }

    public void sendSMS(String smsBody,String num)
    {
        // ACTION_SENDTO with an smsto: URI opens a compose screen addressed to num, and the
        // sms_body extra prefills the message text.
        Uri smsToUri = Uri.parse("smsto:" + num);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        mcontext.startActivity(intent);
    }
}
