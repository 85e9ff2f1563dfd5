/*
 * Holds two column-name strings, CH and SC, as public fields.
 */
package com.ixronix.ContactsPlus;

public class FavoriteInfoData
{
	public String C_CH = "CH";

	public String C_MARKED = "SC";

	public FavoriteInfoData()
	{
	}
}
