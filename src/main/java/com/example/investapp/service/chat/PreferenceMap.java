/*
 * Stores per-user settings in a private SharedPreferences file named after the user id, holding
 * the number of friend requests already seen, which reads as 0 until it is set.
 */
package com.example.investapp.service.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个用户一份的偏好设置（以 userId 命名的 SharedPreferences）。
 */
public class PreferenceMap {
	private static final String ADD_REQUEST_N = "addRequestN";

	private SharedPreferences pref;

	public PreferenceMap(Context ctx, String userId) {
		pref = ctx.getSharedPreferences(userId, Context.MODE_PRIVATE);
	}

	// 已经看过的好友请求数
	public void setAddRequestN(int n) {
		pref.edit().putInt(ADD_REQUEST_N, n).commit();
	}

	public int getAddRequestN() {
		return pref.getInt(ADD_REQUEST_N, 0);
	}
}
