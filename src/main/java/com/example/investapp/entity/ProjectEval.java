/*
 * Cloud-stored evaluation tying a user to a project with a status, rating, contact, jintiao,
 * invest amount and two integer evaluation fields, all kept under the key constants. User and
 * project are cached in fields on first read, and their setters update cache and stored value
 * together.
 */
package com.example.investapp.entity;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.example.investapp.entity.Project.ProjectStatus;

@AVClassName("ProjectEval")
public class ProjectEval extends AVObject {
	
	public static final String USER = "user";
	public static final String PROJECT = "project";
	public static final String STATUS = "status";
	public static final String RATING = "rating";
	
	public static final String INVESTEVAL = "invest_eval";
	public static final String FINALEVAL = "final_eval";
	
	
	public static final String CONTACT = "contact";
	public static final String JINTIAO = "jintiao";
	public static final String INVESTMONEY = "invest";
	

	private AVUser user;
	private Project project;
	
	public String getContact() {
		return (String) get(CONTACT);
	}

	public void setContact(String contactway) {
		put(CONTACT, contactway);
	}
	
	public String getJintiao() {
		return (String) get(JINTIAO);
	}

	public void setJintiao(String jintiao) {
		put(JINTIAO, jintiao);
	}
	
	public Integer getInvestmoney() {
		// Unlike getRating, this returns null when the key is absent.
		return (Integer) get(INVESTMONEY);
	}

	public void setInvestmoney(Integer investmoney) {
		put(INVESTMONEY, investmoney);
	}

	public int getRating() {
		// An absent rating reads as 0; a present value is cast to Integer and unboxed.
		return (Integer) ((get(RATING) != null) ? get(RATING):0);
	}

	public void setRating(int rating) {
		put(RATING, rating);
	}

	public ProjectStatus getStatus() {
		// No stored status means FOLLOWING; otherwise the value's string is matched by constant
		// name, e.g. a stored DISCARD yields DISCARD.
		return (get(STATUS)==null ?ProjectStatus.FOLLOWING:ProjectStatus.valueOf(get(STATUS).toString()));
	}

	public void setStatus(ProjectStatus status) {
		put(STATUS, status);
	}

	public synchronized AVUser getCreator() {
		if (user == null) {
			user = getAVUser(USER, AVUser.class);
		}
		return user;
	}

	public void setCreator(AVUser user) {
		this.user = user;
		put(USER, user);
	}
	
	public synchronized Project getProject(){
		if(project == null){
			project = (Project)get(PROJECT);
		}
		return project;
	}
	
	public void setProject(Project project){
		this.project = project;
		put(PROJECT, project);
	}
	public void setInvesteval(Integer investeval){
		put(INVESTEVAL, investeval);
	}
	
	/**
	 * Returns null when unset, as does getFinaleval.
	 */
	public Integer getInvesteval(){
		return (Integer)get(INVESTEVAL);
	}
	
	public void setFinaleval(Integer finaleval){
		put(FINALEVAL, finaleval);
	}
	
	public Integer getFinaleval(){
		return (Integer)get(FINALEVAL);
	}
}
