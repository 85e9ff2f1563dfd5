/*
 * String constants naming table t_sc and its three columns, CH, DH and SC.
 */
package com.ixronix.ContactsPlus;

public class DBFavoriteInfoData
{
	public static final String FAVORITE_TABLE_NAME="t_sc";
	
	public static final String C_CH = "CH";
	public static final String C_DH = "DH";
	public static final String C_MARKED="SC";
	
}
