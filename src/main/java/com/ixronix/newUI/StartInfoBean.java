package com.ixronix.newUI;

/**
 * One start picture or carousel entry from GET_BASE_INFO (aid, delay, jtbm, startpic, picpath, lx,
 * url), as StartInfo reads it from its cache.
 */
public class StartInfoBean {
	private String aid;
	private String delay;
	private String jtbm;
	private String namepic;// 图片名称
	private String pathpic;// 图片路径
	private String type;
	private String url;// 点击后打开的地址

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public void setJtbm(String jtbm) {
		this.jtbm = jtbm;
	}

	public void setNamepic(String namepic) {
		this.namepic = namepic;
	}

	public void setPathpic(String pathpic) {
		this.pathpic = pathpic;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
