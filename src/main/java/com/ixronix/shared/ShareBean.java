package com.ixronix.shared;

/**
 * One chat the shared content can go to: a person (type "0", uid = phone) or a room (type "1",
 * uid = room jid), with the name shown.
 */
public class ShareBean {
	public String uid;
	public String name;
	public String type;
}
