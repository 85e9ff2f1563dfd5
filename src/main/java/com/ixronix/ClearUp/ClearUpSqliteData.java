/*
 * Names of the local contacts table and its columns; L_PHONENUMBER matches the literal column name
 * that ClearUpAmalgamateActivity.getnumber reads.
 */
package com.ixronix.ClearUp;

public class ClearUpSqliteData {
	public static final String KEY_ID = "_id";
	// 各字段名称
	//LOCALCONTACTSS
	public static final String L_ID = "LID";
	public static final String L_NAME = "NAME";
	public static final String L_PHONENUMBER = "PHONENUMBER";
	public static final String L_PHONETYPE = "PHONETYPE";
	public static final String L_HASPHONE = "HASPHONE";
	public static final String TABLE_NAME = "t_localcontacts";
}
