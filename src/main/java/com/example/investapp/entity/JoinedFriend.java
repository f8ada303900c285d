package com.example.investapp.entity;

import com.avos.avoscloud.AVUser;

/**
 * A phone contact who is already a user: the contact's name, the phone (the user's username) and
 * the user.
 */
public class JoinedFriend {
	private String name;
	private String phone;
	private AVUser user;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public AVUser getUser() {
		return user;
	}

	public void setUser(AVUser user) {
		this.user = user;
	}
}
