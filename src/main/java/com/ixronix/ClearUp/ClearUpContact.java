package com.ixronix.ClearUp;

/**
 * One row of the duplicate clean-up list: a phone contact's name, its number (null for a letter
 * header row) and the key the list sorts by.
 */
public class ClearUpContact {
	private String name;
	private String phone;
	private String sortKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
