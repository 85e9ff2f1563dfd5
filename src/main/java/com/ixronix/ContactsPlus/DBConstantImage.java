/*
 * String constants naming table t_ryxx_image and its six columns; its key column is "ID", not the
 * "_id" that DBConstants uses.
 */
package com.ixronix.ContactsPlus;

public class DBConstantImage
{
	public static final String ID = "ID";
	public static final String TABLE_NAME = "t_ryxx_image";
	public static final String USERID = "userid";
	public static final String ISHAVEHEAD = "ishavehead";
	public static final String USERNICKNAME = "usernickname";
	public static final String USERHEAD = "userhead";
	public static final String USERDESCRIPTION = "userdescription";
}
