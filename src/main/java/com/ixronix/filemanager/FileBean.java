package com.ixronix.filemanager;

/** A file received with a notice: the notice (aid, type, type name, title), when, and where it is online and on this device. */
public class FileBean {
	private String aid = "";
	private String tzlx = "";
	private String tzmc = "";
	private String title = "";
	private String time = "";
	private int size;
	private String url = "";
	private String filename = "";
	private String postfix = "";
	private String filepath = "";

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid == null ? "" : aid;
	}

	public String getTzlx() {
		return tzlx;
	}

	public void setTzlx(String tzlx) {
		this.tzlx = tzlx == null ? "" : tzlx;
	}

	public String getTzmc() {
		return tzmc;
	}

	public void setTzmc(String tzmc) {
		this.tzmc = tzmc == null ? "" : tzmc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time == null ? "" : time;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url == null ? "" : url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename == null ? "" : filename;
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		this.postfix = postfix == null ? "" : postfix;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath == null ? "" : filepath;
	}
}
