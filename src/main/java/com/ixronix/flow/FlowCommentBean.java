package com.ixronix.flow;

/** One comment on a workflow instance: its author and addressee (phones and names), time and text. */
public class FlowCommentBean {
	private String aid = "";
	private String instid = "";
	private String czsj = "";
	private String from = "";
	private String to = "";
	private String msg = "";
	private String toname = "";
	private String fromname = "";

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid == null ? "" : aid;
	}

	public String getInstid() {
		return instid;
	}

	public void setInstid(String instid) {
		this.instid = instid == null ? "" : instid;
	}

	public String getCzsj() {
		return czsj;
	}

	public void setCzsj(String czsj) {
		this.czsj = czsj == null ? "" : czsj;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from == null ? "" : from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to == null ? "" : to;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg == null ? "" : msg;
	}

	public String getToname() {
		return toname;
	}

	public void setToname(String toname) {
		this.toname = toname == null ? "" : toname;
	}

	public String getFromname() {
		return fromname;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname == null ? "" : fromname;
	}
}
