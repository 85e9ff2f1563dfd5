package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class countManagerTest {

	/** A colleague joins on the server: the main screen says the cloud directory changed and offers the update. */
	@Test
	public void changedCountPromptsAnUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer s = Directory.login(app);
		Directory.download(app);
		StartSteps.loggedIn(app);
		Map<String, String> joined = new LinkedHashMap<String, String>(s.store.first("people", "CH", Directory.ME));
		joined.put("CH", "13800000099");
		joined.put("XM", "赵新");
		s.store.insert("people", joined);
		try {
			final ContactsPlusActivity main = Robolectric.buildActivity(ContactsPlusActivity.class).setup().get();
			AlertDialog d = waitForDialog("云端:");
			int web = s.store.find("people", "JTBM", "JT001").size();
			assertEquals("云端:" + web + "个联系人,本地" + (web - 1) + "个联系人", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent update = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(ContactUpdateActivity.class.getName(), update.getComponent().getClassName());
		} finally {
			s.store.rows("people").remove(joined);
		}
	}
}
