package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.ixronix.dhjgjt.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	/** The feedback the server has stored that holds the given text, or null. */
	private static Map<String, String> sent(StubServer s, String text) {
		synchronized (s.store) {
			for (Map<String, String> f : s.store.rows("feedback"))
				if (f.get("YJFK").contains(text))
					return f;
		}
		return null;
	}

	/** Feedback is posted with the request signature; the reply is handled on the main thread: thanks, and the screen closes. */
	@Test
	public void feedbackIsPostedAndTheScreenCloses() throws Exception {
		StubServer s = StubServer.get();
		Application app = RuntimeEnvironment.getApplication();
		StartSteps.loggedIn(app);
		GlobalVariable.PACKAGE_NAME = app.getPackageName(); // as the main screen sets it

		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.feedback_content)).setText("通讯录能按拼音搜索吗");
		a.findViewById(R.id.feedback_tv_submit).performClick();
		for (int i = 0; i < 200 && sent(s, "通讯录能按拼音搜索吗") == null; i++)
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

		Map<String, String> form = sent(s, "通讯录能按拼音搜索吗");
		assertTrue(form.get("YJFK"), form.get("YJFK").endsWith("通讯录能按拼音搜索吗"));
		assertEquals(StartSteps.PHONE, form.get("SJHM"));
		String phone = StartSteps.PHONE;
		assertEquals(MD5Encoder.encode(phone + phone.substring(phone.length() - 4) + form.get("_timestamp")),
				form.get("_keycode"));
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
