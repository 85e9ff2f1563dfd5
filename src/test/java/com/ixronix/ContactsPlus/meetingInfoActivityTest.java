package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.NoticeSession;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class meetingInfoActivityTest {

	private meetingInfoActivity open(String aid) {
		return Robolectric.buildActivity(meetingInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				meetingInfoActivity.class).putExtra("AID", aid).putExtra("tzlx", "ACK0")).setup().get();
	}

	/** The older meeting screen (nothing in the app reaches it): the text, and 确认 for an invitee only. */
	@Test
	public void confirm() throws Exception {
		StubServer server = NoticeSession.login();
		meetingInfoActivity a = open("7");
		String html = shadowOf((WebView) a.findViewById(R.id.meeting_web_nr)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("新系统上线前的技术评审"));
		a.findViewById(R.id.meeting_conform).performClick();
		waitFor(() -> "确认完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.meeting_conform).isEnabled());
		Map<String, String> m = server.store.find("meeting_members", "aid", "7").get(0);
		assertEquals("1", m.get("ack"));
		m.put("ack", "0");
		assertFalse(open("7").findViewById(R.id.meeting_conform).isEnabled());

		// taken off meeting 6's invitees, the server refuses and the app says so
		server.store.find("meeting_members", "aid", "6").get(0).put("ch", "13800000099");
		try {
			meetingInfoActivity b = open("6");
			b.findViewById(R.id.meeting_conform).performClick();
			waitFor(() -> "未能确认".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.store.find("meeting_members", "aid", "6").get(0).put("ch", NoticeSession.ME);
		}
	}
}
