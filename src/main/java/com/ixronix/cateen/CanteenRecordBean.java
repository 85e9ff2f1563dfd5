package com.ixronix.cateen;

/**
 * One canteen order (CanteenNewActivity).
 */
public class CanteenRecordBean {
	private String aid;
	private String jtbm;
	private String sjhm;
	private String date;
	private String lx;
	private String num;
	private String price;
	private String czsj;
	private String lxmc;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setJtbm(String jtbm) {
		this.jtbm = jtbm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCzsj(String czsj) {
		this.czsj = czsj;
	}

	public String getLxmc() {
		return lxmc;
	}

	public void setLxmc(String lxmc) {
		this.lxmc = lxmc;
	}
}
