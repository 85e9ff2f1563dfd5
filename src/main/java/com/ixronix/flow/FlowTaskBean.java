package com.ixronix.flow;

import com.ixronix.form.FilesBean;
import com.ixronix.form.InputBean;

import java.util.ArrayList;

/** One task of a workflow: its step, the service addresses it uses, its inputs and file groups, and the instance it is handled in. */
public class FlowTaskBean {
	private String taskcode = "";
	private String taskname = "";
	private String expdays = "";
	private String url_ctxpath = "";
	private String jtbm = "";
	private String url_taskcando = "";
	private String url_tasklgo = "";
	private String url_tasklist = "";
	private String url_tasksubmit = "";
	private String url_taskuser = "";
	private String version = "";
	private String flowcode = "";
	private String flowname = "";
	private String cando = "";
	private String taskid = "";
	private String instid = "";
	private String owner = "";
	private String docid = "";
	private String instname = "";
	private String txt = "";
	private String txt2 = "";
	private String sjhm = "";
	private ArrayList<InputBean> inputlist;
	private ArrayList<FilesBean> fileslist;

	public String getTaskcode() {
		return taskcode;
	}

	public void setTaskcode(String taskcode) {
		this.taskcode = taskcode == null ? "" : taskcode;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname == null ? "" : taskname;
	}

	public String getExpdays() {
		return expdays;
	}

	public void setExpdays(String expdays) {
		this.expdays = expdays == null ? "" : expdays;
	}

	public String getUrl_ctxpath() {
		return url_ctxpath;
	}

	public void setUrl_ctxpath(String url_ctxpath) {
		this.url_ctxpath = url_ctxpath == null ? "" : url_ctxpath;
	}

	public String getJtbm() {
		return jtbm;
	}

	public void setJtbm(String jtbm) {
		this.jtbm = jtbm == null ? "" : jtbm;
	}

	public String getUrl_taskcando() {
		return url_taskcando;
	}

	public void setUrl_taskcando(String url_taskcando) {
		this.url_taskcando = url_taskcando == null ? "" : url_taskcando;
	}

	public String getUrl_tasklgo() {
		return url_tasklgo;
	}

	public void setUrl_tasklgo(String url_tasklgo) {
		this.url_tasklgo = url_tasklgo == null ? "" : url_tasklgo;
	}

	public String getUrl_tasklist() {
		return url_tasklist;
	}

	public void setUrl_tasklist(String url_tasklist) {
		this.url_tasklist = url_tasklist == null ? "" : url_tasklist;
	}

	public String getUrl_tasksubmit() {
		return url_tasksubmit;
	}

	public void setUrl_tasksubmit(String url_tasksubmit) {
		this.url_tasksubmit = url_tasksubmit == null ? "" : url_tasksubmit;
	}

	public String getUrl_taskuser() {
		return url_taskuser;
	}

	public void setUrl_taskuser(String url_taskuser) {
		this.url_taskuser = url_taskuser == null ? "" : url_taskuser;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null ? "" : version;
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

	public String getCando() {
		return cando;
	}

	public void setCando(String cando) {
		this.cando = cando == null ? "" : cando;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid == null ? "" : taskid;
	}

	public String getInstid() {
		return instid;
	}

	public void setInstid(String instid) {
		this.instid = instid == null ? "" : instid;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner == null ? "" : owner;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid == null ? "" : docid;
	}

	public String getInstname() {
		return instname;
	}

	public void setInstname(String instname) {
		this.instname = instname == null ? "" : instname;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt == null ? "" : txt;
	}

	public String getTxt2() {
		return txt2;
	}

	public void setTxt2(String txt2) {
		this.txt2 = txt2 == null ? "" : txt2;
	}

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm == null ? "" : sjhm;
	}

	public ArrayList<InputBean> getInputlist() {
		return inputlist;
	}

	public void setInputlist(ArrayList<InputBean> inputlist) {
		this.inputlist = inputlist;
	}

	public ArrayList<FilesBean> getFileslist() {
		return fileslist;
	}

	public void setFileslist(ArrayList<FilesBean> fileslist) {
		this.fileslist = fileslist;
	}
}
