package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDBTest {

	@Test
	public void contactWithoutRegionIsFiledUnderItsCompany() {
		MyDB db = new MyDB(RuntimeEnvironment.getApplication());
		MyDB.open();
		ContactInfo ci = new ContactInfo();
		ci.C_CH = "13900000099";
		ci.C_XM = "张三";
		ci.C_JTMC = "示例集团";
		ci.C_QY = "";
		ci.C_DH = "6001";
		ci.C_QP = "zhangsan";
		ci.C_JP = "zs";
		ci.C_BMMC = "示例集团@办公室";
		db.insertContact(ci);
		Cursor c = db.getContacts(new String[] { "QY", "XM" }, "CH=?", new String[] { "13900000099" }, null);
		c.moveToFirst();
		assertEquals("示例集团", c.getString(0));
		assertEquals("张三", c.getString(1));
		c.close();
		MyDB.close();
	}
}
