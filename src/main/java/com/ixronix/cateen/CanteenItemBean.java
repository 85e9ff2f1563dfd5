package com.ixronix.cateen;

/**
 * One reservation or meal record of the canteen (CanteenActivity, CanteenRecordActivity).
 */
public class CanteenItemBean {
	private String aid;
	private String czsj;
	private String date;
	private String sjhm;
	private String sjlx;
	private String sjmc;
	private String xm;
	private String yclx;
	private String ycmc;
	private String num;
	private String yysj;
	private String flag;
	private String price;
	private String state;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setCzsj(String czsj) {
		this.czsj = czsj;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getSjlx() {
		return sjlx;
	}

	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}

	public String getSjmc() {
		return sjmc;
	}

	public void setSjmc(String sjmc) {
		this.sjmc = sjmc;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getYclx() {
		return yclx;
	}

	public void setYclx(String yclx) {
		this.yclx = yclx;
	}

	public String getYcmc() {
		return ycmc;
	}

	public void setYcmc(String ycmc) {
		this.ycmc = ycmc;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setYysj(String yysj) {
		this.yysj = yysj;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
