/*
 * String constants naming table bmmc_table and seven of its columns, for any code that builds
 * queries against that table.
 */
package com.ixronix.ContactsPlus;

public class DBBMMC
{
	public static final String TABLENAME="bmmc_table";//表名
	
	public static final String ID = "id";
	
	public static final String NAME="name"; //部门名称
	
	public static final String PARENTNAME="parent_name";//选中次的父结点
	
	public static final String LEVEL="level"; //层次
	
	public static final String ISNODE="is_node"; //是为结点
	
	public static final String ALLNAME="all_name"; //全名
	
	public static final String QY="qy";
}
