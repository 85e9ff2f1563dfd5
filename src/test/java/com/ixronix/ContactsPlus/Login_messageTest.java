package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;

import com.ixronix.dhjgjt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Login_messageTest {
	StubServer server;
	Login_message login;

	@Before
	public void openLoginFromTheLauncher() throws Exception {
		server = StubServer.get();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		login = StartSteps.next(w, Login_message.class, 1000);
	}

	/** Types the number, asks for the code and returns the code the SMS gateway sent ("" if none). */
	String askCode(String phone) throws Exception {
		int sent = server.outbox.size();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(phone);
		login.findViewById(R.id.login_btn_verify).performClick();
		StartSteps.settle(1500);
		for (String line : server.outbox.subList(sent, server.outbox.size())) {
			Matcher m = Pattern.compile("SMS to " + phone + ": 验证码 (\\d+)").matcher(line);
			if (m.find())
				return m.group(1);
		}
		return "";
	}

	@Test
	public void companyNumberLogsInWithTheSmsCode() throws Exception {
		String code = askCode("13800000002");
		((EditText) login.findViewById(R.id.login_user_verify)).setText(code);
		login.findViewById(R.id.login_btn_login).performClick();
		ContactsUpdate2Activity next = StartSteps.next(login, ContactsUpdate2Activity.class, 5000);
		assertTrue(next.getIntent().getBooleanExtra("islogin", false));
		SharedPreferences p = login.getSharedPreferences("params", Context.MODE_PRIVATE);
		assertEquals("13800000002", p.getString("phoneNumber", ""));
		assertEquals("JT001", p.getString("jtbm", ""));
		assertEquals("李娜", p.getString("xm", ""));
		// the assistant rows and icons come down, then the login screen closes
		for (int i = 0; i < 50 && !login.isFinishing(); i++)
			StartSteps.settle(100);
		assertTrue(login.isFinishing());
	}

	@Test
	public void directoryDownloadsAfterLogin() throws Exception {
		// the account as the login leaves it, and the screen it opens
		login.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", StartSteps.PHONE)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").commit();
		Intent i = new Intent(login, ContactsUpdate2Activity.class).putExtra("islogin", true);
		ContactsUpdate2Activity a = Robolectric.buildActivity(ContactsUpdate2Activity.class, i).setup().get();
		StartSteps.settle(1500);
		// the regions to download, all chosen
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
		StartSteps.next(a, ContactsPlusActivity.class, 10000);
		assertTrue(login.getSharedPreferences("params", Context.MODE_PRIVATE).getBoolean("IsLogin", false));
		MyDB db = new MyDB(login);
		MyDB.open();
		Cursor c = db.getContacts(new String[] { "XM" }, "JTBM='JT001'", null, null);
		int n;
		synchronized (server.store) {
			n = server.store.find("people", "JTBM", "JT001").size();
		}
		assertEquals(n, c.getCount());
		c.close();
		MyDB.close();
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		String code = askCode("13800000003");
		((EditText) login.findViewById(R.id.login_user_verify)).setText(code.equals("000000") ? "000001" : "000000");
		login.findViewById(R.id.login_btn_login).performClick();
		StartSteps.settle(500);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void numberOutsideTheCompanyGetsNoCode() throws Exception {
		assertEquals("", askCode("13900000000"));
		assertTrue(ShadowToast.showedToast("发送号码不在白名单中"));
		assertEquals("该号码不属于集团短号，无法获取验证", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyNumberIsAskedFor() throws Exception {
		login.findViewById(R.id.login_btn_verify).performClick();
		assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入号码和验证码", ShadowToast.getTextOfLatestToast());
		Intent none = shadowOf(login).getNextStartedActivity();
		assertNull(none);
	}
}
