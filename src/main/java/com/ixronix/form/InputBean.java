package com.ixronix.form;

/** One input of a server-defined form or task: its key, label, kind and rules. Text fields are never null. */
public class InputBean {
	private String name = "";
	private String readonly = "";
	private String src = "";
	private String title = "";
	private String type = "";
	private String value = "";
	private String visible = "";
	private String datatype = "";
	private String rank = "";
	private String mustfill = "";
	private String format = "";
	private String template = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getReadonly() {
		return readonly;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly == null ? "" : readonly;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src == null ? "" : src;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible == null ? "" : visible;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype == null ? "" : datatype;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank == null ? "" : rank;
	}

	public String getMustfill() {
		return mustfill;
	}

	public void setMustfill(String mustfill) {
		this.mustfill = mustfill == null ? "" : mustfill;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format == null ? "" : format;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template == null ? "" : template;
	}
}
