package com.ixronix.dhjgjt;

import static com.ixronix.newUI.NoticeSession.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.MeetingControlActivity;
import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.newUI.NoticeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	private notifyInfoActivity detail(String aid) {
		return detail("TZ", aid);
	}

	private notifyInfoActivity detail(String tzlx, String aid) {
		return Robolectric.buildActivity(notifyInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				notifyInfoActivity.class).putExtra("tzlx", tzlx).putExtra("AID", aid)).setup().get();
	}

	/** Notices kept from their detail screen are listed in 我的收藏; taking one out empties the list. */
	@Test
	public void keptNoticesListed() throws Exception {
		NoticeSession.login();
		// the side menu's 我的收藏 starts it
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class);
		CollectActivity empty = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_alert_collect).getVisibility());

		notifyInfoActivity d = detail("2");
		TextView collect = (TextView) d.findViewById(R.id.tv_collect);
		collect.performClick();
		assertEquals("已收藏", collect.getText().toString());

		CollectActivity a = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(true, texts(row).contains("办公楼停电通知"));
		list.performItemClick(row, 0, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("AID"));

		TextView again = (TextView) detail("2").findViewById(R.id.tv_collect);
		assertEquals("已收藏", again.getText().toString());
		again.performClick();
		assertEquals("收藏", again.getText().toString());
		CollectActivity none = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
		assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** A kept meeting notice opens the meeting screen from 我的收藏, with its own type. */
	@Test
	public void keptMeetingOpensTheMeetingScreen() throws Exception {
		NoticeSession.login();
		detail("ACK0", "6").findViewById(R.id.tv_collect).performClick();

		CollectActivity a = Robolectric.buildActivity(CollectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(true, texts(row).contains("季度安全会议"));
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MeetingControlActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("ACK0", open.getStringExtra("tzlx"));
		assertEquals("6", open.getStringExtra("AID"));
	}
}
