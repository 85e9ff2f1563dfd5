package com.ixronix.myspark.activity;

/**
 * A group message the open group chat screen has shown (its stanza body).
 */
public class MucHistory {
	private String mhInfo;

	public void setMhInfo(String mhInfo) {
		this.mhInfo = mhInfo;
	}
}
