package com.example.investapp.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.BaseListAdapter;
import com.example.investapp.base.C;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.view.xlist.XListView;

import java.util.List;

public class ChatUtils {

	/**
	 * Adds a page of results to the adapter; a page shorter than C.PAGE_SIZE is the last one, so
	 * "load more" is turned off.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void handleListResult(XListView listView, BaseListAdapter adapter, List datas) {
		adapter.addAll(datas);
		if (datas.size() < C.PAGE_SIZE) {
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * Fills the avatar (R.id.user_head) and the name (R.id.user_name, realName, else the username)
	 * of a group_user_item.
	 */
	public static void setUserView(View conView, AVUser user) {
		ImageView avatarView = (ImageView) conView.findViewById(R.id.user_head);
		TextView nameView = (TextView) conView.findViewById(R.id.user_name);
		UserService.displayAvatar(user, avatarView);
		String name = (String) user.get("realName");
		nameView.setText(name != null ? name : user.getUsername());
	}
}
