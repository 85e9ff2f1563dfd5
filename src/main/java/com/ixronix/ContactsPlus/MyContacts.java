/*
 * Holds the fields of one contact entry; the constructor sets them and they are read directly.
 */
package com.ixronix.ContactsPlus;

public class MyContacts {
	public String name;
	public String s_num;
	public String l_qp;
	public String imagePath;
	public String qy;
	public String bmmc;
	public boolean is_favorite;
	public String ch;

	/**
	 * n, sn and qp fill name, s_num and l_qp, and the rest fill the fields of the same name.
	 */
	public MyContacts(String n, String sn, String qp,
			String imagePath,String qy,String bmmc,boolean is_favorite, String ch) {
		this.name = n;
		this.s_num = sn;
		this.l_qp = qp;
		this.imagePath = imagePath;
		this.qy = qy;
		this.bmmc = bmmc;
		this.is_favorite = is_favorite;
		this.ch = ch;
	}

}
