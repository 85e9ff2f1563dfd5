/*
 * Holds one step of a flow instance's step list, kept as plain strings from the server reply.
 * FlowListView fills these objects from the tasklist response and reads them when it draws each
 * step cell.
 */
package com.ixronix.flow;

public class FlowListBean {
    /**
     * FlowListView sets only aid, taskcode, taskname, taskuser and state, and leaves the other
     * fields null. state holds the codes "0", "1" or "2", which addLinkView turns into a label and
     * an image.
     */
    private String aid,jtbm,instid,flowcode,taskcode,taskname,docid,stdate,eddate,expdays,state,taskuser,czsj,version;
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
    public String getInstid() {
        return instid;
    }
    public void setInstid(String instid) {
        this.instid = instid;
    }
    public String getFlowcode() {
        return flowcode;
    }
    public void setFlowcode(String flowcode) {
        this.flowcode = flowcode;
    }
    public String getTaskcode() {
        return taskcode;
    }
    public void setTaskcode(String taskcode) {
        this.taskcode = taskcode;
    }
    public String getTaskname() {
        return taskname;
    }
    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }
    public String getDocid() {
        return docid;
    }
    public void setDocid(String docid) {
        this.docid = docid;
    }
    public String getStdate() {
        return stdate;
    }
    public void setStdate(String stdate) {
        this.stdate = stdate;
    }
    public String getEddate() {
        return eddate;
    }
    public void setEddate(String eddate) {
        this.eddate = eddate;
    }
    public String getExpdays() {
        return expdays;
    }
    public void setExpdays(String expdays) {
        this.expdays = expdays;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getTaskuser() {
        return taskuser;
    }
    public void setTaskuser(String taskuser) {
        this.taskuser = taskuser;
    }
    public String getCzsj() {
        return czsj;
    }
    public void setCzsj(String czsj) {
        this.czsj = czsj;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
}
