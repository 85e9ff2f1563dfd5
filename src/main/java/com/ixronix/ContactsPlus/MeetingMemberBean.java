package com.ixronix.ContactsPlus;

/**
 * One invitee of a meeting as the attendee list shows it: name, reply state (0 not yet, 1 attend,
 * 2 leave), phone, device kind and the meeting time.
 */
public class MeetingMemberBean {
	private String name;
	private String state;
	private String phone;
	private String device;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
