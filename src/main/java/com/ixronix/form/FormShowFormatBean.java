package com.ixronix.form;

import java.util.HashMap;

/** How a data list is shown: local templates (title, content, pic, file...) or an H5 page. */
public class FormShowFormatBean {
	private String localH5 = "";
	private String src = "";
	private String localVersion = "";
	private String title = "";
	private String content = "";
	private String pic = "";
	private String file = "";
	private String position = "";
	private String collapse = "";
	private HashMap<String, String> formathash = new HashMap<String, String>();

	public String getLocalH5() {
		return localH5;
	}

	public void setLocalH5(String localH5) {
		this.localH5 = localH5 == null ? "" : localH5;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src == null ? "" : src;
	}

	public String getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion == null ? "" : localVersion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic == null ? "" : pic;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file == null ? "" : file;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position == null ? "" : position;
	}

	public String getCollapse() {
		return collapse;
	}

	public void setCollapse(String collapse) {
		this.collapse = collapse == null ? "" : collapse;
	}

	public HashMap<String, String> getFormathash() {
		return formathash;
	}

	public void setFormathash(HashMap<String, String> formathash) {
		this.formathash = formathash;
	}
}
