package com.ixronix.flow;

import java.util.ArrayList;

/**
 * Plain holder for one flow definition: its identifiers, the service URLs it uses, and its tasks.
 * Every field stays null until its setter is called.
 */
public class FlowAllTaskBean {

	/**
	 * A single task kept apart from tasklist; nothing here links it to that list.
	 */
	private FlowTaskBean flowtaskbean;
	/**
	 * @return the flowtaskbean
	 */
	public FlowTaskBean getFlowtaskbean() {
		return flowtaskbean;
	}

	/**
	 * @param flowtaskbean
	 *            the flowtaskbean to set
	 */
	public void setFlowtaskbean(FlowTaskBean flowtaskbean) {
		this.flowtaskbean = flowtaskbean;
	}

	private String jtbm;
	private String flowcode;
	private String version;
	private String flowname;

	private String url_ctxpath;
	private String url_tasksubmit;
	private String url_tasklgo;
	private String url_tasklist;
	private String url_taskuser;
	private String url_taskcando;

	/**
	 * The setter stores the caller's list itself, so later changes through either reference show
	 * in both.
	 */
	private ArrayList<FlowTaskBean> tasklist;

	/**
	 * @return the jtbm
	 */
	public String getJtbm() {
		return jtbm;
	}

	/**
	 * @param jtbm
	 *            the jtbm to set
	 */
	public void setJtbm(String jtbm) {
		this.jtbm = jtbm;
	}

	/**
	 * @return the flowcode
	 */
	public String getFlowcode() {
		return flowcode;
	}

	/**
	 * @param flowcode
	 *            the flowcode to set
	 */
	public void setFlowcode(String flowcode) {
		this.flowcode = flowcode;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the flowname
	 */
	public String getFlowname() {
		return flowname;
	}

	/**
	 * @param flowname
	 *            the flowname to set
	 */
	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	/**
	 * @return the url_ctxpath
	 */
	public String getUrl_ctxpath() {
		return url_ctxpath;
	}

	/**
	 * @param url_ctxpath
	 *            the url_ctxpath to set
	 */
	public void setUrl_ctxpath(String url_ctxpath) {
		this.url_ctxpath = url_ctxpath;
	}

	/**
	 * @return the url_tasksubmit
	 */
	public String getUrl_tasksubmit() {
		return url_tasksubmit;
	}

	/**
	 * @param url_tasksubmit
	 *            the url_tasksubmit to set
	 */
	public void setUrl_tasksubmit(String url_tasksubmit) {
		this.url_tasksubmit = url_tasksubmit;
	}

	/**
	 * @return the url_tasklgo
	 */
	public String getUrl_tasklgo() {
		return url_tasklgo;
	}

	/**
	 * @param url_tasklgo
	 *            the url_tasklgo to set
	 */
	public void setUrl_tasklgo(String url_tasklgo) {
		this.url_tasklgo = url_tasklgo;
	}

	/**
	 * @return the url_tasklist
	 */
	public String getUrl_tasklist() {
		return url_tasklist;
	}

	/**
	 * @param url_tasklist
	 *            the url_tasklist to set
	 */
	public void setUrl_tasklist(String url_tasklist) {
		this.url_tasklist = url_tasklist;
	}

	/**
	 * @return the url_taskuser
	 */
	public String getUrl_taskuser() {
		return url_taskuser;
	}

	/**
	 * @param url_taskuser
	 *            the url_taskuser to set
	 */
	public void setUrl_taskuser(String url_taskuser) {
		this.url_taskuser = url_taskuser;
	}

	/**
	 * @return the url_taskcando
	 */
	public String getUrl_taskcando() {
		return url_taskcando;
	}

	/**
	 * @param url_taskcando
	 *            the url_taskcando to set
	 */
	public void setUrl_taskcando(String url_taskcando) {
		this.url_taskcando = url_taskcando;
	}

	/**
	 * @return the tasklist
	 */
	public ArrayList<FlowTaskBean> getTasklist() {
		return tasklist;
	}

	/**
	 * @param tasklist
	 *            the tasklist to set
	 */
	public void setTasklist(ArrayList<FlowTaskBean> tasklist) {
		this.tasklist = tasklist;
	}

}
