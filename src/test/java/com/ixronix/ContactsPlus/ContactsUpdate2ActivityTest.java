package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsUpdate2ActivityTest {

	@Test
	public void directoryDownloadsAfterLogin() throws Exception {
		StubServer server = StubServer.get();
		Application app = RuntimeEnvironment.getApplication();
		// what Login_message leaves before it opens this screen
		app.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", StartSteps.PHONE)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").commit();
		Intent i = new Intent(app, ContactsUpdate2Activity.class).putExtra("islogin", true);
		ContactsUpdate2Activity a = Robolectric.buildActivity(ContactsUpdate2Activity.class, i).setup().get();
		StartSteps.settle(1500);
		// the regions to download, all chosen
		Dialog regions = ShadowDialog.getLatestDialog();
		regions.findViewById(R.id.tv_positive).performClick();
		StartSteps.next(a, ContactsPlusActivity.class, 10000);
		assertTrue(app.getSharedPreferences("params", Context.MODE_PRIVATE).getBoolean("IsLogin", false));
		MyDB db = new MyDB(app);
		MyDB.open();
		Cursor c = db.getContacts(new String[] { "XM" }, "JTBM='JT001'", null, null);
		assertEquals(server.store.find("people", "JTBM", "JT001").size(), c.getCount());
		c.close();
		MyDB.close();
	}
}
