/*
 * Data holder for one comment or mention entry, built by CheckComment's parsers from a server JSON
 * object. All fields are strings taken as returned except tplist, which holds full image
 * addresses. CheckComment's parsers set every field except jtbm.
 */
package com.ixronix.friendcircle;

import java.util.ArrayList;

public class CheckCommentBean {
	private String aid;
	private String jgbm;
	private String jtbm;
	private String jtmc;
	private String jgmc;
	private String qymc;
	private String bmmc;
	private String pyqid;
	private String fhid;
	private String fhxm;
	private String fhch;
	private String ch;
	private String xm;
	private String count;
	private String nr;
	private String tpsl;
	/**
	 * Complete image addresses built by CheckComment.getTPlist, not the raw tp values. The list is
	 * empty rather than null when the entry had no images.
	 */
	private ArrayList<String> tplist;
	/**
	 * Holds the raw cmtjson value for comment entries, but generated text for mention entries.
	 */
	private String cmtjson;
	private String cmttime;
	
	public String getCmttime() {
		return cmttime;
	}
	public void setCmttime(String cmttime) {
		this.cmttime = cmttime;
	}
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
	public String getJtmc() {
		return jtmc;
	}
	public void setJtmc(String jtmc) {
		this.jtmc = jtmc;
	}
	public String getJgmc() {
		return jgmc;
	}
	public void setJgmc(String jgmc) {
		this.jgmc = jgmc;
	}
	public String getQymc() {
		return qymc;
	}
	public void setQymc(String qymc) {
		this.qymc = qymc;
	}
	public String getBmmc() {
		return bmmc;
	}
	public void setBmmc(String bmmc) {
		this.bmmc = bmmc;
	}
	public String getPyqid() {
		return pyqid;
	}
	public void setPyqid(String pyqid) {
		this.pyqid = pyqid;
	}
	public String getFhid() {
		return fhid;
	}
	public void setFhid(String fhid) {
		this.fhid = fhid;
	}
	public String getFhxm() {
		return fhxm;
	}
	public void setFhxm(String fhxm) {
		this.fhxm = fhxm;
	}
	public String getFhch() {
		return fhch;
	}
	public void setFhch(String fhch) {
		this.fhch = fhch;
	}
	public String getCh() {
		return ch;
	}
	public void setCh(String ch) {
		this.ch = ch;
	}
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	
	public String getCmtjson() {
		return cmtjson;
	}
	public void setCmtjson(String cmtjson) {
		this.cmtjson = cmtjson;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getNr() {
		return nr;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
	/**
	 * Returns the stored list itself, so changes made through it also change this bean.
	 */
	public ArrayList<String> getTplist() {
		return tplist;
	}
	public void setTplist(ArrayList<String> tplist) {
		this.tplist = tplist;
	}
	public String getTpsl() {
		return tpsl;
	}
	public void setTpsl(String tpsl) {
		this.tpsl = tpsl;
	}

}
