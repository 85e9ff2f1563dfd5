package com.ixronix.schedule;

/**
 * A calendar entry for a meeting the user attends: notice id, title, text and start/end time
 * ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd").
 */
public class ScheduleBean {
	private String aid;
	private String title;
	private String content;
	private String startTime;
	private String endTime;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
