/*
 * Holds one project type and a checked flag; the type is fixed at construction, and only the flag
 * can change afterwards, through setIschecked.
 */
package com.example.investapp.entity;

import com.example.investapp.entity.Project.ProjectType;

/**
 * Pairs a project type with a checked flag.
 */
public class ProjectTypeSelector {

	public ProjectTypeSelector(ProjectType type, boolean ischecked) {
		this.type = type;
		this.ischecked = ischecked;
	}

	private ProjectType type;
	private boolean ischecked;

	public ProjectType getType() {
		return type;
	}

	public boolean ischecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
