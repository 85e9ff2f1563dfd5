/*
 * Holds one sort entry as two strings, dmbh and dmnr, plus an int level that reads 0 until
 * setLevel is called.
 */
package com.ixronix.newUI;

public class BookSortBean {

	private String dmbh;
	private String dmnr;
	private int level;
	public String getDmbh() {
		return dmbh;
	}
	public void setDmbh(String dmbh) {
		this.dmbh = dmbh;
	}
	public String getDmnr() {
		return dmnr;
	}
	public void setDmnr(String dmnr) {
		this.dmnr = dmnr;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
}
