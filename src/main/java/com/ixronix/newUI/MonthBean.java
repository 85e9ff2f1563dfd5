package com.ixronix.newUI;

/**
 * One month cell of the salary comparison's month grid.
 */
public class MonthBean {
	private String month;
	private String year;
	private boolean select;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
