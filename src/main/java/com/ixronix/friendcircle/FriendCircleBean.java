package com.ixronix.friendcircle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One friend circle post: its id, the author (unit, group, name, phone), text, time, picture
 * count and picture URLs, the like and comment counts, and whether this user likes it.
 */
public class FriendCircleBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String aid, jgbm, jtbm, name, content, imageCount, phone, time, praiseCount, cmtCount;
	private ArrayList<String> pathlist = new ArrayList<String>();
	private boolean praise;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getJgbm() {
		return jgbm;
	}

	public void setJgbm(String jgbm) {
		this.jgbm = jgbm;
	}

	public String getJtbm() {
		return jtbm;
	}

	public void setJtbm(String jtbm) {
		this.jtbm = jtbm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageCount() {
		return imageCount;
	}

	public void setImageCount(String imageCount) {
		this.imageCount = imageCount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getCmtCount() {
		return cmtCount;
	}

	public void setCmtCount(String cmtCount) {
		this.cmtCount = cmtCount;
	}

	public ArrayList<String> getPathlist() {
		return pathlist;
	}

	public void setPathlist(ArrayList<String> pathlist) {
		this.pathlist = pathlist;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}
}
