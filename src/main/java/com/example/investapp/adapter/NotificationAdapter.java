/*
 * Shows notifications in a list and forwards row taps to a ClickListener. Only CommentNote items
 * are filled in: the commenter's avatar and realName when a user is present, plus the project
 * name, the comment content and a timestamp to the minute. Other notification kinds keep the bare
 * inflated layout but are still clickable.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.investapp.R;
import com.example.investapp.entity.CommentNote;
import com.example.investapp.entity.Notification;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.UserService;

import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationAdapter extends BaseListAdapter<Notification>{
	public interface ClickListener{
		public void onClickNotification(Notification notification);
	}
	private ClickListener clickListener;
	
	public void setListener(ClickListener listener){
		clickListener=listener;
	}
	public NotificationAdapter(Context ctx, List<Notification> datas) {
		super(ctx, datas);
	}
	public NotificationAdapter(Context ctx){
		super(ctx);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.notification_list_item, null);
		if(datas.get(position) instanceof CommentNote){
			CommentNote cn = (CommentNote)datas.get(position);
			// The avatar and the name are both skipped when the note has no user, leaving the
			// layout defaults in place.
			if(cn.getUser() != null){
				UserService.displayAvatar(User.getAvatarUrl(cn.getUser()),
						(ImageView)convertView.findViewById(R.id.message_head));
			}
			
			((TextView)convertView.findViewById(R.id.project_name)).setText(cn.getProject().getName());
			((TextView)convertView.findViewById(R.id.message_info)).setText(cn.getContent());
			((TextView)convertView.findViewById(R.id.timetxt)).setText(
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cn.getDate()));
			if(cn.getUser() != null){
				((TextView)convertView.findViewById(R.id.message_name)).setText(
						(String)cn.getUser().get("realName"));
			}
			
		}

		// Every row gets this handler whatever its type. The item is read from datas at tap time,
		// so it reflects the list as it is then.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.onClickNotification(datas.get(position));
			}
		});
		
		return convertView;
	}
}
