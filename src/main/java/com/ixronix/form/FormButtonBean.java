package com.ixronix.form;

/** A button of a query page: its label and the list code it opens. */
public class FormButtonBean {
	private String title = "";
	private String listcode = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getListcode() {
		return listcode;
	}

	public void setListcode(String listcode) {
		this.listcode = listcode == null ? "" : listcode;
	}
}
