package com.ixronix.ContactsPlus;

public class NotificationInfo
{
	/**
	 * Static, so one value is shared by all instances.
	 */
	public static String AID;
	public String BT;
	public String CZSJ;
	public String CZY;
	public String TZLX;
	public String DQZT;
	public String NR; 
}
