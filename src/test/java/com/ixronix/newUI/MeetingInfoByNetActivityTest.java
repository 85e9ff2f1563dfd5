package com.ixronix.newUI;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.WelcomeActivity;
import com.ixronix.dhjgjt.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeetingInfoByNetActivityTest {

	/** A meeting push opens the start screen, which opens the meeting fetched from the server; attend. */
	@Test
	public void meetingFromPush() throws Exception {
		StubServer server = NoticeSession.login();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("com.ixronix.Data",
				"{\"action\":\"com.ixronix.ContactsPlus.Notice\",\"aid\":\"7\",\"tzlx\":\"ACK0\",\"alert\":\"技术评审会\"}");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(MeetingInfoByNetActivity.class.getName(), next[0].getComponent().getClassName());
		MeetingInfoByNetActivity a = Robolectric.buildActivity(MeetingInfoByNetActivity.class, next[0]).setup().get();
		TextView title = (TextView) a.findViewById(R.id.tv_title);
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> title.getText().toString().equals("技术评审会") && list.getAdapter().getCount() == 3);
		String html = waitForValue(() -> shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		assertTrue(html, html.contains("新系统上线前的技术评审"));
		assertEquals("[参会人员, 张伟, 13800000001, 未确认]", texts(list.getAdapter().getView(0, null, list)).toString());

		a.findViewById(R.id.tv_commit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText("视频参会");
		d.findViewById(R.id.tv_positive).performClick();
		TextView commit = (TextView) a.findViewById(R.id.tv_commit);
		waitFor(() -> commit.getText().toString().equals("已确认(参加)"));
		Map<String, String> m = server.store.find("meeting_members", "aid", "7").get(0);
		assertEquals("视频参会", m.get("remark"));
		m.put("ack", "0");
		m.put("remark", "");
	}
}
