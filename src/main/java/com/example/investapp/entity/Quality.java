/*
 * Holds a name, an integer rate and a checked flag, and maps a rate to a star label.
 */
package com.example.investapp.entity;

public class Quality {
	
	private String name;
	private int rate;
	private boolean ischecked;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRate() {
		return rate;
	}
	public void setRate(int rate) {
		this.rate = rate;
	}
	public boolean ischecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	
	/**
	 * Rates 1 to 5 map to star labels; 0 and any other rate, such as 6 or -1, return the same
	 * default label.
	 */
	public static String getNameByRate(int rate){
		String name ="判断保留";
		switch(rate){
		case 0:
			name="判断保留";
			break;
		case 1:
			name="一星";
			break;
		case 2:
			name="二星";
			break;
		case 3:
			name="三星";
			break;
		case 4:
			name="四星";
			break;
		case 5:
			name="五星";
			break;
		}
		return name;
	}
	
}
