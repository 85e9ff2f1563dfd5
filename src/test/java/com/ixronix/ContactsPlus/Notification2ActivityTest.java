package com.ixronix.ContactsPlus;

import static com.ixronix.newUI.NoticeSession.rows;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ixronix.newUI.NoticeSession;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Notification2ActivityTest {

	/** The older notice list (nothing in the app reaches it): pulled down, it fetches the type's new notices. */
	@Test
	public void pullToRefresh() throws Exception {
		StubServer server = NoticeSession.login();
		Notification2Activity a = Robolectric.buildActivity(Notification2Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Notification2Activity.class).putExtra("tzlx", "TZ")
						.putExtra("name", "通知")).setup().get();
		ListView list = a.getListView();
		waitFor(() -> rows(list).contains("办公楼停电通知"));
		Map<String, String> n = server.store.insert("notices", Store.row("JTBM", "JT001", "JGBM", "", "aid", "21", "tzlx", "TZ",
				"bt", "元旦放假通知", "czy", "办公室", "fm", "0", "nr", "<p>元旦放假一天。</p>", "czsj", "2026-12-17 09:00:00", "zt", "1"));
		try {
			long t = SystemClock.uptimeMillis();
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
			list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 400, 0));
			waitFor(() -> rows(list).contains("元旦放假通知"));
		} finally {
			server.store.rows("notices").remove(n);
		}
		// position 0 is the pull header
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(notifyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TZ", next.getStringExtra("tzlx"));
	}
}
