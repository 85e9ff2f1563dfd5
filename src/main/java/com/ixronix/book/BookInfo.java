/*
 * Holds the book table name and its column names as constants; the other book classes use the same
 * strings as literals.
 */
package com.ixronix.book;

public class BookInfo {

	public static final String TABLE_NAME = "tb_book";
	public static final String NAME = "Name";
	public static final String DESCRIBE = "Describe";
	public static final String ISDOWNLOAD = "IsDownload";
	public static final String LOCALPATH = "LocalPath";
	public static final String OLINEPATH = "OnlinePath";
	public static final String ID = "id";
}
