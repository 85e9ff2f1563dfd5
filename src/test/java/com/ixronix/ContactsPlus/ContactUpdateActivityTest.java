package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactUpdateActivityTest {
	private StubServer server;
	private ContactUpdateActivity activity;

	@Before
	public void start() {
		server = Directory.login(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(ContactUpdateActivity.class).setup().get();
	}

	/** Picks the regions in the dialog (row 0 is 全选) and confirms. */
	private void update(String... untick) throws Exception {
		activity.findViewById(R.id.button_ok).performClick();
		Dialog d = waitForValue(() -> ShadowDialog.getShownDialogs().stream().filter(shown -> shown.isShowing()
				&& ((ListView) shown.findViewById(R.id.listview)).getCount() > 1).findFirst().get());
		ListView regions = (ListView) d.findViewById(R.id.listview);
		shadowOf(regions).populateItems();
		for (String qy : untick)
			for (int i = 0; i < regions.getCount(); i++)
				if (qy.equals(((TextView) regions.getChildAt(i).findViewById(R.id.tv_item_content)).getText().toString()))
					shadowOf(regions).performItemClick(i);
		d.findViewById(R.id.tv_positive).performClick();
		waitFor(() -> activity.isFinishing());
	}

	private String xm(String ch) {
		MyDB db = new MyDB(activity);
		MyDB.open();
		try {
			Cursor c = db.getContacts(new String[] { "XM", "CZ" }, "CH=?", new String[] { ch }, null);
			return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : null;
		} finally {
			MyDB.close();
		}
	}

	@Test
	public void updateDownloadsTheRegionsPickedAndShowsTheCounts() throws Exception {
		int friends = server.store.find("requests", "key", "ImQuestServ:GET_MYFRIENDS").size();
		update("上海");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ParamMng p = new ParamMng(activity);
		p.init();
		assertEquals("[{\"qy\":\"北京\"}]", p.getDefualtQY());
		assertEquals("7", p.GetCOUNT());
		assertEquals("王强 经理", xm("13800000003"));
		ContactUpdateActivity again = Robolectric.buildActivity(ContactUpdateActivity.class).setup().get();
		assertEquals("本地:7", ((TextView) again.findViewById(R.id.countText)).getText().toString());
		waitFor(() -> server.store.find("requests", "key", "ImQuestServ:GET_MYFRIENDS").size() > friends);
	}

	@Test
	public void aChangedServerDirectoryShowsTheChangedPerson() throws Exception {
		update();
		Map<String, String> p;
		synchronized (server.store) {
			p = server.store.first("people", "CH", "13800000003");
			p.put("CZ", "总监");
		}
		try {
			activity = Robolectric.buildActivity(ContactUpdateActivity.class).setup().get();
			update();
			assertEquals("王强 总监", xm("13800000003"));
		} finally {
			synchronized (server.store) {
				p.put("CZ", "经理");
			}
		}
	}
}
