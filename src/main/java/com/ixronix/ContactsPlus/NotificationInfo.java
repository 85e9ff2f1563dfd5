package com.ixronix.ContactsPlus;

public class NotificationInfo
{
	/**
	 * Per-instance, so each notification holds its own value.
	 */
	public String AID;
	public String BT;
	public String CZSJ;
	public String CZY;
	public String TZLX;
	public String DQZT;
	public String NR; 
}
