package com.example.investapp.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * A friend request from fromUser to toUser. status 0 is pending, 1 handled (agreed); attachment is
 * the message typed in FriendVerifyActivity.
 */
@AVClassName("AddRequest")
public class AddRequest extends AVObject {
	public static final String FROM_USER = "fromUser";
	public static final String TO_USER = "toUser";
	public static final String STATUS = "status";
	public static final String ATTACHMENT = "attachment";

	public AddRequest() {
	}

	public AVUser getFromUser() {
		return getAVUser(FROM_USER, AVUser.class);
	}

	public void setFromUser(AVUser fromUser) {
		put(FROM_USER, fromUser);
	}

	public void setToUser(AVUser toUser) {
		put(TO_USER, toUser);
	}

	public int getStatus() {
		return getInt(STATUS);
	}

	public void setStatus(int status) {
		put(STATUS, status);
	}

	public void setAttachment(String attachment) {
		put(ATTACHMENT, attachment);
	}
}
