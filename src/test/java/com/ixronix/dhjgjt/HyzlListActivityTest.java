package com.ixronix.dhjgjt;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static com.ixronix.newUI.NoticeSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixronix.ContactsPlus.DelTZDataTask;
import com.ixronix.ContactsPlus.MeetingControlActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.newUI.NoticeSession;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HyzlListActivityTest {
	private StubServer server;
	private HyzlListActivity activity;

	@Before
	public void start() throws Exception {
		server = NoticeSession.login();
		activity = Robolectric.buildActivity(HyzlListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HyzlListActivity.class)).setup().get();
	}

	private View root() {
		return activity.getWindow().getDecorView();
	}

	/** The meetings tab: statistical meetings (mine with a delete mark), comment meetings; a row opens the meeting. */
	@Test
	public void listsOpenMeeting() throws Exception {
		waitFor(() -> withText(root(), R.id.tv_title, "技术评审会") != null && withText(root(), R.id.tv_title, "季度安全会议") != null);
		assertEquals("[统计型会议, 评论型会议]", texts(activity.findViewById(R.id.ll_scroll)).toString());
		View own = (View) withText(root(), R.id.tv_title, "季度安全会议").getParent();
		assertEquals(View.VISIBLE, own.findViewById(R.id.iv_delete).getVisibility());
		View other = (View) withText(root(), R.id.tv_title, "技术评审会").getParent();
		assertEquals(View.GONE, other.findViewById(R.id.iv_delete).getVisibility());
		activity.findViewById(R.id.ll_scroll).findViewWithTag(1).performClick();
		waitFor(() -> withText(root(), R.id.tv_title, "食堂菜品征集意见") != null);

		activity.findViewById(R.id.ll_scroll).findViewWithTag(0).performClick();
		View row = withText(root(), R.id.tv_title, "技术评审会");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeetingControlActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("AID"));
		assertEquals("ACK0", next.getStringExtra("tzlx"));
	}

	/** Deleting one's own meeting withdraws it on the server; the next deletion sync drops it here. */
	@Test
	public void deleteOwnMeeting() throws Exception {
		waitFor(() -> withText(root(), R.id.tv_title, "季度安全会议") != null);
		View own = (View) withText(root(), R.id.tv_title, "季度安全会议").getParent();
		own.findViewById(R.id.iv_delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("删除成功"));
		Map<String, String> n = server.store.first("notices", "aid", "6");
		assertEquals("0", n.get("zt"));
		new DelTZDataTask(activity).execute("http://www.directory.example:80/dhtxl_client/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZGG&METHOD=GetTzggLs&jgbm=JG001&jtbm=JT001&sjhm=13800000001&miniaid=1");
		MyDB db = new MyDB(activity);
		waitFor(() -> {
			MyDB.open();
			boolean gone = !db.isExistAID("6");
			return gone;
		});
		assertTrue(db.isExistAID("7"));
		n.put("zt", "1");
	}
}
