package com.ixronix.myspark.bean;

/**
 * A row of the chat friends list: the friend's user id and the path of the head picture, a server
 * path ("/upload/headfile/...") until it has been downloaded, then the local file.
 */
public class FriendChatEntity {

	public String imagePath;
	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
