/*
 * Plain data holder for one flow: nine string fields (aid, jtbm, flowcode, flowname, version,
 * dqzt, czsj, flowid, jsontemplate) and one FlowAllTaskBean. Each field is read and written
 * through a getter and setter with no validation.
 */
package com.ixronix.flow;

public class FlowBean {


	private String aid;
	private String jtbm;
	private String flowcode;
	
	private String flowname;
	
	private String version;
	
	private String dqzt;
	
	private String czsj;
	
	private String flowid;
	
	/**
	 * Kept as raw text; nothing here parses it.
	 */
	private String jsontemplate;
	
	/**
	 * Linked task data; it stays null until setFlowtask is called.
	 */
	private FlowAllTaskBean flowtask;

	public FlowAllTaskBean getFlowtask() {
		return flowtask;
	}

	public void setFlowtask(FlowAllTaskBean flowtask) {
		this.flowtask = flowtask;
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

	public String getFlowcode() {
		return flowcode;
	}

	public void setFlowcode(String flowcode) {
		this.flowcode = flowcode;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDqzt() {
		return dqzt;
	}

	public void setDqzt(String dqzt) {
		this.dqzt = dqzt;
	}

	public String getCzsj() {
		return czsj;
	}

	public void setCzsj(String czsj) {
		this.czsj = czsj;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getJsontemplate() {
		return jsontemplate;
	}

	public void setJsontemplate(String jsontemplate) {
		this.jsontemplate = jsontemplate;
	}
	
	
	
}
