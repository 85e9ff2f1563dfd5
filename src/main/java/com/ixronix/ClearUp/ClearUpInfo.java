/*
 * Plain holder for one local contact row, with one public string per column.
 */
package com.ixronix.ClearUp;

public class ClearUpInfo {
	public String L_ID;
	public String L_NAME;
	public String L_PHONENUMBER;
	public String L_PHONETYPE;
	public String L_HASPHONE;
}
