/*
 * Lists incoming add requests, showing the sender's avatar, the sender's realName and the
 * request's attachment text. Each row has an accept button whose look and behaviour follow the
 * request status. Agreeing is delegated to the Listener set through setListener; the adapter
 * itself changes no request.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.entity.avobject.AddRequest;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.UserService;

import java.util.List;

public class NewFriendListAdapter extends BaseListAdapter<AddRequest> {

	public interface Listener{
		public void onAgreeAddRequest(AddRequest request);
	}

	private Listener listener;
	
	public NewFriendListAdapter(Context ctx, List<AddRequest> datas) {
		super(ctx, datas);
	}
	public NewFriendListAdapter(Context ctx){
		super(ctx);
	}
	
	public void setListener(Listener listener){
		this.listener=listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.newfriend_list_item, null);
		// The request and the sender are captured as finals, so the click handler acts on this
		// row's request object.
		final AddRequest addRequest=datas.get(position);
		final AVUser from=addRequest.getFromUser();
		TextView contactname_tv=(TextView)convertView.findViewById(R.id.contact_name);
		contactname_tv.setText((String)from.get("realName"));
		TextView subinfo_tv=(TextView)convertView.findViewById(R.id.subinfo);
		subinfo_tv.setText((String)addRequest.get("attachment"));
		ImageView head=(ImageView)convertView.findViewById(R.id.contact_head);
		UserService.displayAvatar(User.getAvatarUrl(from), head);
		
		// Status 1 gets a grey, non-clickable button and status 0 gets the agree handler. Any
		// other status leaves the button as inflated, with no handler attached.
		if(addRequest.getStatus()==1){
			Button btn=(Button)convertView.findViewById(R.id.acceptbtn);
			btn.setText("已添加");
			btn.setTextColor(Color.LTGRAY);
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.newfriendstatus);
		}else if(addRequest.getStatus()==0){
			Button btn=(Button)convertView.findViewById(R.id.acceptbtn);
			// The whole AddRequest is handed over so the listener can act on it. The row only
			// changes its look on a later getView, when the status is read again.
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAgreeAddRequest(addRequest);
				}
			});
		}

		return convertView;
	}
}
