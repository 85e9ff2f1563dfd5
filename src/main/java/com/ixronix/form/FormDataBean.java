package com.ixronix.form;

import java.util.ArrayList;
import java.util.HashMap;

/** One record of a data list: its id, its values by key, its pictures and whether it is shown collapsed. */
public class FormDataBean {
	private String aid = "";
	private HashMap<String, String> hash = new HashMap<String, String>();
	private ArrayList<String> piclist;
	private boolean close;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid == null ? "" : aid;
	}

	public HashMap<String, String> getHash() {
		return hash;
	}

	public void setHash(HashMap<String, String> hash) {
		this.hash = hash;
	}

	public ArrayList<String> getPiclist() {
		return piclist;
	}

	public void setPiclist(ArrayList<String> piclist) {
		this.piclist = piclist;
	}

	public boolean isClose() {
		return close;
	}

	public void setClose(boolean close) {
		this.close = close;
	}
}
