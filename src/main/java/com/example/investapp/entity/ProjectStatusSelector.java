/*
 * Pairs a project status with a checked flag, both set in the constructor and changeable
 * afterwards; no logic links the two.
 */
package com.example.investapp.entity;

import com.example.investapp.entity.Project.ProjectStatus;

public class ProjectStatusSelector {
	
	public ProjectStatusSelector(ProjectStatus status, boolean ischecked){
		this.status = status;
		this.ischecked = ischecked;
	}
	
	private ProjectStatus status;
	private boolean ischecked;
	
	public ProjectStatus getStatus() {
		return status;
	}
	public void setStatus(ProjectStatus status) {
		this.status = status;
	}
	public boolean ischecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	
	

}
