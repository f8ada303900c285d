/*
 * Holds one occupation name and a checked flag; the name is fixed at construction, and only the
 * flag changes afterwards.
 */
package com.example.investapp.entity;

/**
 * A work (occupation) option with its checked flag.
 */
public class Work {

	public Work(String name, boolean ischecked) {
		this.name = name;
		this.ischecked = ischecked;
	}

	private String name;
	private boolean ischecked;

	public String getName() {
		return name;
	}

	public boolean ischecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
