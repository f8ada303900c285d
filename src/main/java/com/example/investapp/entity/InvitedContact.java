package com.example.investapp.entity;

/**
 * A phone contact (name and number) who can be invited by SMS.
 */
public class InvitedContact {
	private String name;
	private String phone;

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
}
