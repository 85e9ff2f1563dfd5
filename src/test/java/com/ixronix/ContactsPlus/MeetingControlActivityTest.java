package com.ixronix.ContactsPlus;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.filemanager.FileDownloadActivity;
import com.ixronix.newUI.NoticeSession;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.calendar.CalendarProvider;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeetingControlActivityTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = NoticeSession.login();
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}

	/** The meeting as the meetings list opens it (extras tzlx, AID). */
	private MeetingControlActivity open(String aid) throws Exception {
		final MeetingControlActivity a = Robolectric.buildActivity(MeetingControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingControlActivity.class).putExtra("tzlx", "ACK0")
						.putExtra("AID", aid)).setup().get();
		waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount() == 3);
		return a;
	}

	private String text(MeetingControlActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers the 确认 dialog with a remark and the given button. */
	private void answer(MeetingControlActivity a, String remark, int button) {
		a.findViewById(R.id.tv_commit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText(remark);
		d.findViewById(button).performClick();
	}

	/** Attendees, time and countdown; 参加 with a remark stores the answer and makes a calendar entry. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void attendAddsCalendarEntry() throws Exception {
		MeetingControlActivity a = open("7");
		// 确认 is on the phone's screen, under the cover, tabs and meeting text
		View commit = a.findViewById(R.id.tv_commit);
		int[] at = new int[2];
		commit.getLocationInWindow(at);
		assertTrue("top " + at[1], commit.isShown() && commit.getHeight() > 0
				&& at[1] + commit.getHeight() <= a.getWindow().getDecorView().getHeight());
		a.findViewById(R.id.tv_list).performClick();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals("[参会人员, 张伟, 13800000001, 未确认]", texts(list.getAdapter().getView(0, null, list)).toString());
		assertEquals("[刘洋, 13800000004, 未确认]", texts(list.getAdapter().getView(2, null, list)).toString());
		assertEquals("参加时间：" + server.store.find("meeting_members", "aid", "7").get(0).get("todotime"),
				text(a, R.id.tv_date));
		assertTrue(text(a, R.id.tv_time_last), text(a, R.id.tv_time_last).startsWith("距离开始还有:"));
		assertEquals("技术评审会", text(a, R.id.tv_title));

		answer(a, "准时到", R.id.tv_positive);
		waitFor(() -> text(a, R.id.tv_commit).equals("已确认(参加)"));
		Map<String, String> m = server.store.find("meeting_members", "aid", "7").get(0);
		assertEquals("1", m.get("ack"));
		assertEquals("准时到", m.get("remark"));
		assertFalse(a.findViewById(R.id.tv_commit).isEnabled());
		Cursor c = a.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events.TITLE }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("技术评审会", c.getString(0));
		c.close();
		m.put("ack", "0");
		m.put("remark", "");
	}

	/** 请假 stores the leave without a calendar entry; the answer stays after reopening. */
	@Test
	public void leave() throws Exception {
		MeetingControlActivity a = open("6");
		answer(a, "出差", R.id.tv_negative);
		waitFor(() -> text(a, R.id.tv_commit).equals("已确认(请假)"));
		Map<String, String> m = server.store.find("meeting_members", "aid", "6").get(0);
		assertEquals("2", m.get("ack"));
		Cursor c = a.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals("已确认(请假)", text(open("6"), R.id.tv_commit));
		m.put("ack", "0");
	}

	/** A link to a document in the meeting text opens the download screen, which fetches it. */
	@Test
	public void attachmentDownloads() throws Exception {
		MeetingControlActivity a = open("6");
		WebView web = (WebView) a.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://" + GlobalVariable.IP + "/dh/upload/file/yc.doc");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FileDownloadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("会议议程.doc", next.getStringExtra("name"));
		assertEquals("doc", next.getStringExtra("postfix"));
		FileDownloadActivity f = Robolectric.buildActivity(FileDownloadActivity.class, next).setup().get();
		f.findViewById(R.id.tv_download).performClick();
		waitFor(() -> ((TextView) f.findViewById(R.id.tv_progress)).getText().toString().equals("下载完成"));
	}
}
