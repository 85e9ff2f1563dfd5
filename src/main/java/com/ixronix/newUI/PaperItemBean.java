package com.ixronix.newUI;

/**
 * One notice as the notice lists show it. Its category code is kept under one field and read and
 * written under both names the lists use (type/types).
 */
public class PaperItemBean {
	private String aid;
	private String title;
	private String content;
	private String time;
	private String path;
	private String lx;
	private String czy;
	private String level;
	private String type;
	private int flag;
	private boolean read;
	private boolean expanable;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	public String getCzy() {
		return czy;
	}

	public void setCzy(String czy) {
		this.czy = czy;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypes() {
		return type;
	}

	public void setTypes(String types) {
		this.type = types;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isExpanable() {
		return expanable;
	}

	public void setExpanable(boolean expanable) {
		this.expanable = expanable;
	}
}
