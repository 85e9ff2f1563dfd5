package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixronix.netstatus.MyHttpUrlConnectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The directory reply as the stub server serves it, read into the local database by
 * updateContactsTask and read back the way the directory screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateContactsTaskTest {
	private ContactUpdateActivity screen;

	@Before
	public void start() {
		Directory.login(RuntimeEnvironment.getApplication());
		screen = Robolectric.buildActivity(ContactUpdateActivity.class).setup().get();
	}

	/** The reply to the download the app asks for (downloadTask's request). */
	private String reply(String sjhm) {
		return new MyHttpUrlConnectionUtil().doGetReturnStr("http://www.directory.example:80/" + GlobalVariable.COM
				+ "/itf?czdm=ryxx&sjlx=android&charset=UTF-8&sjhm=" + sjhm + "&app=" + screen.getPackageName());
	}

	private void importReply(String reply) throws Exception {
		new updateContactsTask(screen).execute(reply);
		waitFor(() -> new ParamMng(screen) {
			{
				init();
			}
		}.getInitBMMC());
	}

	private static List<String> column(Cursor c, String name) {
		List<String> out = new ArrayList<String>();
		while (c.moveToNext())
			out.add(c.getString(c.getColumnIndex(name)));
		c.close();
		return out;
	}

	@Test
	public void directoryReplyFillsPeopleAndTheDepartmentTree() throws Exception {
		importReply(reply(Directory.ME));
		MyDB db = new MyDB(screen);
		MyDB.open();
		try {
			assertEquals("[北京, 上海]", column(db.getQY_Tree(), "qy").toString());
			assertEquals("[示例集团]", column(db.getBMMC_Child("北京", "", "0"), "name").toString());
			assertEquals("[技术部, 办公室]", column(db.getBMMC_Child("北京", "示例集团", "1"), "name").toString());
			assertEquals("[开发组]", column(db.getBMMC_Child("北京", "技术部", "2"), "name").toString());
			Cursor c = db.getContacts(new String[] { "XM", "DH", "QY", "BMMC", "CZ", "ZJ", "EMAIL", "JP" }, "CH=?",
					new String[] { "13800000005" }, null);
			c.moveToFirst();
			assertEquals("陈静 6005 北京 示例集团@技术部@开发组 工程师 010-88886005 chenjing@company.example cj",
					c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " "
							+ c.getString(4) + " " + c.getString(5) + " " + c.getString(6) + " " + c.getString(7));
			c.close();
		} finally {
			MyDB.close();
		}
		ParamMng p = new ParamMng(screen);
		p.init();
		assertEquals("示例集团 张伟 7", p.GetJTMC() + " " + p.GetXM() + " " + p.GetCOUNT());
		assertTrue(p.GetTIME(), p.GetTIME().matches("\\d{4}年 \\d+月 \\d+日 "));
	}

	@Test
	public void aRejectedReplyLeavesTheLocalDirectoryAsItWas() throws Exception {
		importReply(reply(Directory.ME));
		new ParamMng(screen) {
			{
				init();
			}
		}.setInitBMMC(false);
		String rejected = reply("13900000000");
		assertTrue(rejected, rejected.contains("^1^"));
		importReply(rejected);
		MyDB db = new MyDB(screen);
		MyDB.open();
		try {
			assertEquals(7, db.getContacts(null, null, null, null).getCount());
		} finally {
			MyDB.close();
		}
	}
}
