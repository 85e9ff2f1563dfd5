/*
 * Holds one book record as plain string fields with getters and setters, plus two boolean flags,
 * down and loading. No accessor validates or changes a value, so a setter may store null and its
 * getter returns exactly what was stored; every string field reads null on a new instance.
 */
package com.ixronix.newUI;

public class NKBookBean {
	private String aid;
	private String bookname;
	private String author;
	private String imgpath;
	private String people;
	private String onlinepath;
	private String bookpath;
	private String dmbhid;
	private String introduce;
	private String jtbm;
	private String bz;
	/**
	 * Both flags are primitives, so unlike the string fields they can never be null and read false
	 * until their setters run.
	 */
	private boolean down;
	private boolean loading;
	
	public String getDmbhid() {
		return dmbhid;
	}
	public void setDmbhid(String dmbhid) {
		this.dmbhid = dmbhid;
	}
	public boolean isLoading() {
		return loading;
	}
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getOnlinepath() {
		return onlinepath;
	}
	public void setOnlinepath(String onlinepath) {
		this.onlinepath = onlinepath;
	}
	
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getBookpath() {
		return bookpath;
	}
	public void setBookpath(String bookpath) {
		this.bookpath = bookpath;
	}
	public String getJtbm() {
		return jtbm;
	}
	public void setJtbm(String jtbm) {
		this.jtbm = jtbm;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	public String getPeople() {
		return people;
	}
	public void setPeople(String people) {
		this.people = people;
	}
	public boolean isDown() {
		return down;
	}
	public void setDown(boolean down) {
		this.down = down;
	}
	
	
}
