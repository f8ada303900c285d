/*
 * Renders each found user as a row with an avatar, the user's realName as the title and again
 * after a "我是" prefix as the subtitle, and an add button. A tap on the button goes to the
 * ClickListener given to setClickListener. A tap anywhere else on the row opens PersonInfoActivity
 * for that user.
 */
package com.example.investapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.PersonInfoActivity;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.UserService;

import java.util.List;

public class SearchFriendListAdapter extends BaseListAdapter<AVUser> {
	public SearchFriendListAdapter(Context context, List<AVUser> datas) {
		super(context, datas);
	}

	public interface ClickListener {
		public void onAddButtonClick(AVUser user);
	}

	private ClickListener listener;

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row gets
		// fresh listeners bound to its own position.
		View v = inflater.inflate(R.layout.newfriend_list_item, null);
		TextView subinfo = (TextView) v.findViewById(R.id.subinfo);
		subinfo.setText("我是" + datas.get(position).get("realName"));
		TextView name = (TextView) v.findViewById(R.id.contact_name);
		name.setText((String) datas.get(position).get("realName"));
		ImageView head = (ImageView) v.findViewById(R.id.contact_head);
		UserService.displayAvatar(User.getAvatarUrl(datas.get(position)), head);
		Button addbtn = (Button) v.findViewById(R.id.acceptbtn);
		addbtn.setText("添加");
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setClickListener must have been called before the first tap, because listener is
				// used here without a check.
				listener.onAddButtonClick(datas.get(position));
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent(ctx, PersonInfoActivity.class);
				Bundle bundle = new Bundle();
				// Only the object id is handed over, under the key "userId".
				bundle.putString("userId", datas.get(position).getObjectId());
				intent.putExtras(bundle);
				ctx.startActivity(intent);
			}
		});
		return v;
	}
}
