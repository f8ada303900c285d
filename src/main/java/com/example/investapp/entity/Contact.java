/*
 * Plain in-memory holder for one contact: a display name, four activity counts, a user id, the
 * matching AVUser and a checked flag. Nothing here reads or writes storage.
 */
package com.example.investapp.entity;

import com.avos.avoscloud.AVUser;

public class Contact {

	private String name;
	/**
	 * The four counters default to 0 until set, and no method keeps them in step with innerUser.
	 */
	private int numberOfLaunch;
	private int numberOfInvolve;
	private int numberOfComplete;
	private int numberOfInvite;
	private String userId;
	/**
	 * Set independently of userId; nothing here checks that the two refer to the same user.
	 */
	private AVUser innerUser;
	private boolean isChecked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	

	public int getNumberOfLaunch() {
		return numberOfLaunch;
	}



	public void setNumberOfLaunch(int numberOfLaunch) {
		this.numberOfLaunch = numberOfLaunch;
	}



	public int getNumberOfInvolve() {
		return numberOfInvolve;
	}



	public void setNumberOfInvolve(int numberOfInvolve) {
		this.numberOfInvolve = numberOfInvolve;
	}



	public int getNumberOfComplete() {
		return numberOfComplete;
	}



	public void setNumberOfComplete(int numberOfComplete) {
		this.numberOfComplete = numberOfComplete;
	}



	public int getNumberOfInvite() {
		return numberOfInvite;
	}



	public void setNumberOfInvite(int numberOfInvite) {
		this.numberOfInvite = numberOfInvite;
	}



	public String getUserId() {
		return userId;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}

	public AVUser getInnerUser() {
		return innerUser;
	}

	public void setInnerUser(AVUser innerUser) {
		this.innerUser = innerUser;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	



}
