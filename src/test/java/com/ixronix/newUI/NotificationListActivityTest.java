package com.ixronix.newUI;

import static com.ixronix.newUI.NoticeSession.rows;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.ixronix.ContactsPlus.AddMeetingActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {

	/** The category list of the 会议 tile, once it shows the meetings. */
	private static NotificationListActivity meetings() throws Exception {
		NotificationListActivity a = Robolectric.buildActivity(NotificationListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class).putExtra("type", "ACK0")
						.putExtra("name", "会议").putExtra("isrefresh", true)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && rows(list).contains("技术评审会"));
		return a;
	}

	/** The category list of the 会议 tile: refresh fetches new meetings and drops withdrawn ones; 新建 adds one. */
	@Test
	public void refreshAndAdd() throws Exception {
		StubServer server = NoticeSession.login();
		NotificationListActivity a = meetings();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertTrue(rows(list).contains("季度安全会议"));
		waitFor(() -> a.findViewById(R.id.iv_addmeeting).getVisibility() == View.VISIBLE);

		Map<String, String> added = server.store.insert("notices", Store.row("JTBM", "JT001", "JGBM", "", "aid", "20", "tzlx", "ACK0",
				"bt", "月度例会", "czy", "13800000002", "fm", "0", "nr", "<p>月度例会</p>", "czsj", "2026-12-16 09:00:00", "zt", "1"));
		Map<String, String> withdrawn = server.store.first("notices", "aid", "7");
		withdrawn.put("zt", "0");
		a.findViewById(R.id.iv_refrsh).performClick();
		waitFor(() -> rows(list).contains("月度例会") && !rows(list).contains("技术评审会"));
		withdrawn.put("zt", "1");
		server.store.rows("notices").remove(added);

		a.findViewById(R.id.iv_addmeeting).performClick();
		assertEquals(AddMeetingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A notice without a cover (the server sends fm as null) is stored with its body as it came. */
	@Test
	public void aNoticeWithoutACoverKeepsItsBody() throws Exception {
		StubServer server = NoticeSession.login();
		NotificationListActivity a = meetings();
		ListView list = (ListView) a.findViewById(R.id.listview);
		server.store.insert("notices", Store.row("JTBM", "JT001", "JGBM", "", "aid", "21", "tzlx", "ACK0", "bt", "周例会",
				"czy", "13800000002", "nr", "<p>周例会</p>", "czsj", "2026-12-16 09:00:00", "zt", "1"));
		a.findViewById(R.id.iv_refrsh).performClick();
		waitFor(() -> rows(list).contains("周例会"));
		MyDB db = new MyDB(a);
		db.open();
		Cursor c = db.getNotification(new String[] { "NR" }, "AID=?", new String[] { "21" }, null);
		c.moveToFirst();
		String body = c.getString(0);
		c.close();
		db.close();
		assertEquals("<p>周例会</p>", body);
	}
}
