package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
		login = StartSteps.next(w, Login_message.class);
	}

	/** Types the number and asks for the code. */
	void ask(String phone) {
		((EditText) login.findViewById(R.id.login_user_edit)).setText(phone);
		login.findViewById(R.id.login_btn_verify).performClick();
	}

	/** The code the SMS gateway sent to the phone so far, or null. */
	String sent(String phone) {
		synchronized (server) {
			for (String line : server.outbox) {
				Matcher m = Pattern.compile("SMS to " + phone + ": 验证码 (\\d+)").matcher(line);
				if (m.find())
					return m.group(1);
			}
		}
		return null;
	}

	/** Asks for the code and waits for the one the SMS gateway sends and for the screen to take the reply (its countdown). */
	String askCode(String phone) throws Exception {
		ask(phone);
		String code = waitForValue(() -> sent(phone));
		waitFor(() -> ((TextView) login.findViewById(R.id.login_btn_verify)).getText().toString().endsWith("秒"));
		return code;
	}

	@Test
	public void companyNumberLogsInWithTheSmsCode() throws Exception {
		String code = askCode("13800000002");
		((EditText) login.findViewById(R.id.login_user_verify)).setText(code);
		login.findViewById(R.id.login_btn_login).performClick();
		ContactsUpdate2Activity next = StartSteps.next(login, ContactsUpdate2Activity.class);
		assertTrue(next.getIntent().getBooleanExtra("islogin", false));
		SharedPreferences p = login.getSharedPreferences("params", Context.MODE_PRIVATE);
		assertEquals("13800000002", p.getString("phoneNumber", ""));
		assertEquals("JT001", p.getString("jtbm", ""));
		assertEquals("李娜", p.getString("xm", ""));
		// the assistant rows and icons come down, then the login screen closes
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void directoryDownloadsAfterLogin() throws Exception {
		// the account as the login leaves it, and the screen it opens
		login.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", StartSteps.PHONE)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").commit();
		Intent i = new Intent(login, ContactsUpdate2Activity.class).putExtra("islogin", true);
		ContactsUpdate2Activity a = Robolectric.buildActivity(ContactsUpdate2Activity.class, i).setup().get();
		// the regions to download, all chosen
		waitForValue(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing())
				.map(d -> (View) d.findViewById(R.id.tv_positive)).filter(v -> v != null).findFirst().get()).performClick();
		StartSteps.next(a, ContactsPlusActivity.class);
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
		waitFor(() -> ShadowToast.showedToast("验证码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void numberOutsideTheCompanyGetsNoCode() throws Exception {
		ask("13900000000");
		waitFor(() -> ShadowToast.showedToast("该号码不属于集团短号，无法获取验证"));
		assertTrue(ShadowToast.showedToast("发送号码不在白名单中"));
		assertNull(sent("13900000000"));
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
