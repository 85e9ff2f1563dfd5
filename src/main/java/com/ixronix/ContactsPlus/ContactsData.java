/*
 * Public-field record: the String fields from bmdm onward default to empty strings, while id,
 * name, parent, is_node and allname start null, level starts at 0, and isend and isexpland start
 * false.
 */
package com.ixronix.ContactsPlus;

public class ContactsData
{
	public String id;
	public String name;
	public String parent;
	public int level;
	public boolean isend;
	public String is_node;
	public String allname;
	public String bmdm = "";
	public String qy="";
	public String bmmc = "";
	public String cz = "";
	public String number = "";
	public String ch="";
	public String imagePath = "";
	public boolean isexpland = false;
	public String bmmc_level="";
}
