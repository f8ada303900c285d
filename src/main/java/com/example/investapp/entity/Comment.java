/*
 * Cloud object linking a comment's text to a project, a sending user, a receiving user and a date,
 * all stored through put under the key constants. The two user getters cache the looked-up AVUser
 * in a field on first call.
 */
package com.example.investapp.entity;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("Comment")
public class Comment extends AVObject {
	
	public final static String CONTENT = "content";
	public final static String PROJECT = "project";
	public final static String FROMUSER = "fromuser";
	public final static String TOUSER = "touser";
	public final static String DATE = "data";
	
	private String content;
	private AVUser fromUser;
	private AVUser toUser;
	private Date date;
	private Project project;
	
	public void setProject(Project proj){
		put(PROJECT, proj);
	}
	
	public void setContent(String content){
		put(CONTENT,content);
	}
	
	public void setFromUser(AVUser user){
		put(FROMUSER, user);
	}
	
	public void setToUser(AVUser user){
		put(TOUSER, user);
	}
	
	public void setDate(Date newDate){
		put(DATE, newDate);
		
	}
	
	public Project getProject(){
		return (Project)get(PROJECT);
	}
	
	public String getContent(){
		return getString(CONTENT);
	}
	
	/**
	 * Synchronized so the lazy fill happens once; while the stored value is missing, the field
	 * stays null and the lookup repeats on each call.
	 */
	public synchronized AVUser getFromUser() {
		if (fromUser == null) {
		    fromUser = getAVUser(FROMUSER, AVUser.class);
		}
		return fromUser;
	}
	
	
	public synchronized AVUser getToUser() {
		if (toUser == null) {
		    toUser = getAVUser(TOUSER, AVUser.class);
		}
		return toUser;
	}
	
	
}
