/*
 * Cloud-stored attachment object holding a name and a file under the key constants, plus a local
 * checked flag for selection.
 */
package com.example.investapp.entity;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

@AVClassName("Attach")
public class Attach extends AVObject {

	
	public final static String NAME = "name";
	public final static String FILE = "file";
	
	private String name;
	/**
	 * Kept only in this Java object and never put into the stored data, so it starts false for
	 * each new instance.
	 */
	private boolean ischecked=false;
	
	public String getName() {
		return (String) get(NAME);
	}
	public void setName(String name) {
		this.name = name;
		put(NAME, name);
	}
	
	public void setFile(AVFile file){
		put(FILE, file);
	}
	
	public AVFile getFile(){
		return getAVFile(Attach.FILE);
	}
	public boolean ischecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	
	
}
