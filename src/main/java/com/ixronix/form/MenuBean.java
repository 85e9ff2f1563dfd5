package com.ixronix.form;

/** A menu entry of a query page: its label and the code it runs. */
public class MenuBean {
	private String title = "";
	private String code = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code == null ? "" : code;
	}
}
