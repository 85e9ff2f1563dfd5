package com.ixronix.flow;

/** A workflow instance in the followed list: its flow, dates, state and current step. */
public class FlowRecordBean {
	private String instid = "";
	private String flowcode = "";
	private String flowname = "";
	private String eddate = "";
	private String instname = "";
	private String state = "";
	private String stdate = "";
	private String taskname = "";
	private String owner = "";

	public String getInstid() {
		return instid;
	}

	public void setInstid(String instid) {
		this.instid = instid == null ? "" : instid;
	}

	public String getFlowcode() {
		return flowcode;
	}

	public void setFlowcode(String flowcode) {
		this.flowcode = flowcode == null ? "" : flowcode;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname == null ? "" : flowname;
	}

	public String getEddate() {
		return eddate;
	}

	public void setEddate(String eddate) {
		this.eddate = eddate == null ? "" : eddate;
	}

	public String getInstname() {
		return instname;
	}

	public void setInstname(String instname) {
		this.instname = instname == null ? "" : instname;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state == null ? "" : state;
	}

	public String getStdate() {
		return stdate;
	}

	public void setStdate(String stdate) {
		this.stdate = stdate == null ? "" : stdate;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname == null ? "" : taskname;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner == null ? "" : owner;
	}
}
