package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.ixronix.dhjgjt.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private HttpServer http;
	private final Map<String, String> form = new HashMap<String, String>();

	@After
	public void stop() {
		if (http != null)
			http.stop(0);
	}

	/** Feedback is posted with the request signature; the reply is handled on the main thread: thanks, and the screen closes. */
	@Test
	public void feedbackIsPostedAndTheScreenCloses() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/" + GlobalVariable.COM + "/servlet/BaseQuestServ", ex -> {
			String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			Map<String, String> f = new HashMap<String, String>();
			for (String pair : body.split("&"))
				f.put(pair.split("=")[0], URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
			byte[] reply = "{\"SUCCESS\":\"true\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			OutputStream os = ex.getResponseBody();
			os.write(reply);
			os.close();
			synchronized (form) {
				form.putAll(f);
			}
		});
		http.start();
		Application app = RuntimeEnvironment.getApplication();
		StartSteps.loggedIn(app);
		app.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("ip", "www.directory.example")
				.putString("port", "" + http.getAddress().getPort()).commit();
		GlobalVariable.PACKAGE_NAME = app.getPackageName(); // as the main screen sets it

		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.feedback_content)).setText("通讯录能按拼音搜索吗");
		a.findViewById(R.id.feedback_tv_submit).performClick();
		for (int i = 0; i < 200 && form.isEmpty(); i++)
			Thread.sleep(20);
		Thread.sleep(300);
		// the reply waits for the main thread
		assertFalse(a.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("您的意见已收录，谢谢！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		synchronized (form) {
			assertTrue(form.get("YJFK"), form.get("YJFK").endsWith("通讯录能按拼音搜索吗"));
			assertEquals(StartSteps.PHONE, form.get("SJHM"));
			String phone = StartSteps.PHONE;
			assertEquals(MD5Encoder.encode(phone + phone.substring(phone.length() - 4) + form.get("_timestamp")),
					form.get("_keycode"));
		}
	}

	/** Sending with nothing written gives the app's own reminder, and nothing goes to the server. */
	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		StubServer s = StubServer.get();
		StartSteps.loggedIn(RuntimeEnvironment.getApplication());
		int before = s.store.find("requests", "key", "BaseQuestServ:SET_YJFK").size();
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.feedback_content)).setText("   ");
		a.findViewById(R.id.feedback_tv_submit).performClick();
		assertEquals("请输入您的意见，谢谢！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		Thread.sleep(300);
		assertEquals(before, s.store.find("requests", "key", "BaseQuestServ:SET_YJFK").size());
	}
}
