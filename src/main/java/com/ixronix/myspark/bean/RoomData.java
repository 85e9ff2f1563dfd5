package com.ixronix.myspark.bean;

/**
 * One chat room of the user's (a row of the room list): its jid, password, title and description.
 */
public class RoomData {

	private String jid;
	private String password;
	private String title;
	private String des;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
