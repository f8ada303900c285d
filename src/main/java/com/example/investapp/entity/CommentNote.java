package com.example.investapp.entity;

import com.avos.avoscloud.AVUser;

import java.util.Date;

/**
 * A notification of a comment to the current user: its text, time, project, sender, the comment's
 * id (comid) and a status.
 */
public class CommentNote extends Notification {
	private String content;
	private Date date;
	private Project project;
	private AVUser user;
	private String comid;
	private int status;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public AVUser getUser() {
		return user;
	}

	public void setUser(AVUser user) {
		this.user = user;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
