package com.ixronix.comment;

import java.util.ArrayList;

/**
 * One comment-type notice as CommentListActivity lists it: title, id, time, text, category,
 * read mark and the picture addresses found in its text.
 */
public class NotificationBean {
	private String title;
	private String aid;
	private String time;
	private String content;
	private String type;
	private boolean read;
	private ArrayList imgs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public ArrayList getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList imgs) {
		this.imgs = imgs;
	}
}
