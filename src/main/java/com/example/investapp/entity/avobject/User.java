package com.example.investapp.entity.avobject;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;

/**
 * Helpers for the user fields the app keeps on AVUser.
 */
public class User {
	private static final String AVATAR = "avatar";

	/**
	 * URL of the user's "avatar" file, or null when the user has none.
	 */
	public static String getAvatarUrl(AVUser user) {
		AVFile avatar = user.getAVFile(AVATAR);
		if (avatar != null) {
			return avatar.getUrl();
		} else {
			return null;
		}
	}

	/**
	 * objectId of the logged-in user, null when nobody is logged in.
	 */
	public static String getCurrentUserId() {
		AVUser user = AVUser.getCurrentUser();
		return user != null ? user.getObjectId() : null;
	}
}
