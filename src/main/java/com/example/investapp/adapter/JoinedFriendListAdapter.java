/*
 * Backs a list of joined friends: each row shows the person's avatar, their realName field and a
 * contact name, plus an add button. Rows are inflated fresh on every getView call. Button taps are
 * handed to the ClickListener that the host registers through setClickListener. The list reference
 * is shared with the caller, and updateDatas swaps it wholesale and triggers a redraw.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.entity.JoinedFriend;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.UserService;

import java.util.ArrayList;
import java.util.List;

public class JoinedFriendListAdapter extends BaseAdapter{
	private Context mcontext;
	private LayoutInflater inflater;
	private List<JoinedFriend> joinedFriends=new ArrayList<JoinedFriend>();
	
	private ClickListener listener;
	public interface ClickListener{
		public void onAddButtonClick(AVUser user);
	}
	public void setClickListener(ClickListener listener){
		this.listener=listener;
	}
	/**
	 * The list must be non-null because its size is logged straight away. It is stored by
	 * reference, not copied, so the caller's later edits appear on the next redraw.
	 */
	public JoinedFriendListAdapter(Context context,List<JoinedFriend> joinedfriends){
		Log.i("size", joinedfriends.size()+"");
		this.mcontext=context;
		this.joinedFriends=joinedfriends;
	    this.inflater=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	@Override
	public int getCount() {
		return joinedFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return joinedFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.newfriend_list_item,null);
		ImageView head=(ImageView)view.findViewById(R.id.contact_head);
		AVUser curUser=joinedFriends.get(position).getUser();
		UserService.displayAvatar(User.getAvatarUrl(curUser), head);
		TextView contactname_tv=(TextView)view.findViewById(R.id.contact_name);
		contactname_tv.setText((String)joinedFriends.get(position).getUser().get("realName"));
		TextView subinfo_tv=(TextView)view.findViewById(R.id.subinfo);
		subinfo_tv.setText("联系人："+joinedFriends.get(position).getName());
		final Button acceptbtn=(Button)view.findViewById(R.id.acceptbtn);
		acceptbtn.setText("添加");
		acceptbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user is looked up when the tap happens, so after updateDatas the same
				// position refers to the new list.
				listener.onAddButtonClick(joinedFriends.get(position).getUser());
			}
		});
		// already a contact: show as added and disable the button
		if(CacheService.lookupUserByPhone(joinedFriends.get(position).getPhone())!=null){
			acceptbtn.setText("已添加");
			acceptbtn.setTextColor(Color.LTGRAY);
			// Setting an OnClickListener marks a view clickable, so setClickable(false) has to run
			// after it for the already-added button to stay inert.
			acceptbtn.setClickable(false);
			acceptbtn.setBackgroundResource(R.drawable.newfriendstatus);
		}
		return view;
	}
	/**
	 * Replaces the backing list by reference and asks the attached list view to rebuild its rows
	 * from it.
	 */
	public void updateDatas(List<JoinedFriend> datas){
		joinedFriends=datas;
		notifyDataSetChanged();
	}
}
