/*
 * Holds one change record for an instance, along with the status codes that label it. CMT, CZSJ,
 * CZSJCMT and NULL are the codes "0" to "3", and getStatusName maps a code to its display text.
 */
package com.ixronix.flow;

import java.util.HashMap;


public class FlowChangeBean {
	
	
	
	private String instid;
	private String type;
	private String unreadtype;
	private String commenttime;
	private String czsj;
	/**
	 * These codes are mutable statics, while getStatusName keys on the literals, so the two must
	 * be changed together.
	 */
	public static String CMT="0";
	public static String CZSJ="1";
	public static String CZSJCMT="2";
	public static String NULL="3";
	/**
	 * Builds a new map on each call. "0" gives new comment, "1" gives new progress, "2" gives "新",
	 * and "3" gives an empty string; any other code, including null, gives null.
	 */
	public static String getStatusName(String status){
		HashMap<String,String> hash=new HashMap<String, String>();
		hash.put("0", "新评论");
		hash.put("1", "新进展");
		hash.put("2", "新");
		hash.put("3", "");
		return hash.get(status);
	}
	
	
	public String getUnreadtype() {
		return unreadtype;
	}
	public void setUnreadtype(String unreadtype) {
		this.unreadtype = unreadtype;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getInstid() {
		return instid;
	}
	public void setInstid(String instid) {
		this.instid = instid;
	}
	public String getCommenttime() {
		return commenttime;
	}
	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}
	public String getCzsj() {
		return czsj;
	}
	public void setCzsj(String czsj) {
		this.czsj = czsj;
	}
	
	
	
}
