/*
 * Holds a single accepted flag, which is false until set.
 */
package com.example.investapp.entity;

public class NewFriend {
	
	boolean isaccepted;

	public boolean isaccepted() {
		return isaccepted;
	}

	public void setIsaccepted(boolean isaccepted) {
		this.isaccepted = isaccepted;
	}

}
