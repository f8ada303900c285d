/*
 * Renders the conversation list. For each Room it shows an avatar, the conversation name, an
 * unread badge, and either a saved draft or an outline of the last message with its time. Single
 * chats take the avatar of the cached other participant, and other conversation types get a fixed
 * group icon. Drafts come from the table returned by getCurrentUserInstance, fetched once when the
 * adapter is built. Items that are not Rooms produce a row with only the layout defaults.
 */
package com.example.investapp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.db.TempMsgTable;
import com.example.investapp.entity.ConvType;
import com.example.investapp.entity.IMessage;
import com.example.investapp.entity.Room;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.service.chat.chat.ConvManager;
import com.example.investapp.service.chat.chat.MsgUtils;
import com.example.investapp.util.TimeUtils;

import java.util.Date;

public class MessageListAdapter extends BaseListAdapter<IMessage> {

	/**
	 * Bound once in the constructor, so it reflects whichever user was current at that moment.
	 */
	private TempMsgTable tempMsgTable;
	private int msg_num=0;
	
	public MessageListAdapter(Context ctx) {
		super(ctx);
		tempMsgTable=TempMsgTable.getCurrentUserInstance();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMessage msg = datas.get(position);
		// A fresh row is inflated on every call rather than reusing convertView, so the badge and
		// label settings never leak between rows.
		convertView = inflater.inflate(R.layout.message_list_item, null);
		TextView message_num=(TextView)convertView.findViewById(R.id.message_num);
		View message_num_layout=convertView.findViewById(R.id.message_num_layout);
		TextView message_name=(TextView)convertView.findViewById(R.id.message_name);
		TextView message_info=(TextView)convertView.findViewById(R.id.message_info);
		ImageView message_head=(ImageView)convertView.findViewById(R.id.message_head);
		TextView time_txt = (TextView) convertView.findViewById(R.id.timetxt);
		if(msg instanceof Room) {
			final Room room = (Room) msg;
			
			if(ConvManager.typeOfConv(room.getConv()) == ConvType.Single) {
				AVUser other =
						CacheService.lookupUser(ConvManager.otherIdOfConv(room.getConv()));
				UserService.displayAvatar(other, message_head);
			}
			else{
				message_head.setImageResource(R.drawable.group_icon);
			}
			
			message_name.setText(ConvManager.nameOfConv(room.getConv()));
			
			if(room.getUnreadCount()!=0){
				// With no unread messages the badge keeps its layout default.
				message_num_layout.setVisibility(View.VISIBLE);
				// Counts up to 99 are shown exactly. A larger count, for example 150, becomes the
				// text 99+ at text size 8 (scaled pixels) so the three characters fit the badge.
				if(room.getUnreadCount()<=99){
					message_num.setText(room.getUnreadCount()+"");
				}else {
					message_num.setTextSize(8);
					message_num.setText("99+");
				}
				
			}
			// an unsent draft takes precedence over the last message
			String temp_msg=tempMsgTable.selectTempMsg(room.getConv().getConversationId());
			// The stored draft must be non-null since equals is called on it; an empty string
			// means there is no draft.
			if(!temp_msg.equals("")){
				String draft="[草稿]"+temp_msg;
				SpannableStringBuilder builder=new SpannableStringBuilder(draft);
				ForegroundColorSpan redSpan=new ForegroundColorSpan(0xFFF51717);
				ForegroundColorSpan graySpan=new ForegroundColorSpan(0xFFCCCCCC);
				// The first span covers the four-character bracketed prefix and the second covers
				// the draft text after it. For a draft "hi" the string is six characters long,
				// with spans [0,4) and [4,6).
				builder.setSpan(redSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(graySpan, 4, 5+temp_msg.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				message_info.setText(builder);
			}else if(room.getLastMsg() != null){
				Date date = new Date(room.getLastMsg().getTimestamp());
				time_txt.setText(TimeUtils.getDate(date));
				String s = MsgUtils.outlineOfMsg(room.getLastMsg());
				message_info.setText(s);
			}
			
		}
		return convertView;
	}

}
