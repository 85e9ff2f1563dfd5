/*
 * Mutable holder of twelve String properties, each with a plain getter and setter and no
 * validation or conversion, so every property starts as null until set; cmtdate is kept as text,
 * so no date parsing or format check happens here.
 */
package com.ixronix.ContactsPlus;

public class CommentData {
    private String praise;
	private String xm;
	private String cmt;
	private String cmtjson;
	private String cmtdate;
	private String ch;
	private String hfch;
	private String hfxm;
	private String hfid;
	private String tzid;
	private String jtbm;
	private String aid;
	public String getPraise() {
		return praise;
	}
	public void setPraise(String praise) {
		this.praise = praise;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getJtbm() {
		return jtbm;
	}
	public void setJtbm(String jtbm) {
		this.jtbm = jtbm;
	}
	public String getTzid() {
		return tzid;
	}
	public void setTzid(String tzid) {
		this.tzid = tzid;
	}
	public String getHfid() {
		return hfid;
	}
	public void setHfid(String hfid) {
		this.hfid = hfid;
	}
	public String getHfxm() {
		return hfxm;
	}
	public void setHfxm(String hfxm) {
		this.hfxm = hfxm;
	}
	public String getHfch() {
		return hfch;
	}
	public void setHfch(String hfch) {
		this.hfch = hfch;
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
	
	public String getCmt() {
		return cmt;
	}
	public void setCmt(String cmt) {
		this.cmt = cmt;
	}
	public String getCmtjson() {
		return cmtjson;
	}
	public void setCmtjson(String cmtjson) {
		this.cmtjson = cmtjson;
	}
	
	public String getCmtdate() {
		return cmtdate;
	}
	public void setCmtdate(String cmtdate) {
		this.cmtdate = cmtdate;
	}
}
