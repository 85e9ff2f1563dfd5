package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.PushService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartBroadcastReceiverTest {

	/** A notice pushed to my channel shows as a notification that opens the app with the notice; other channels do not reach me. */
	@Test
	public void noticePushedToMyChannelIsShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushService.subscribe(app, "CH" + StartSteps.PHONE, WelcomeActivity.class); // as the login does
		for (String channel : new String[] { "CH13900000002", "CH" + StartSteps.PHONE }) {
			AVPush push = new AVPush();
			push.setChannel(channel);
			push.setData(new JSONObject().put("action", "com.ixronix.ContactsPlus.Notice").put("alert", "周五下午三点开会")
					.put("aid", "5").put("tzlx", "ACK0"));
			push.sendInBackground();
		}
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("周五下午三点开会", shadowOf(shown.get(0)).getContentText().toString());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("com.ixronix.Data").contains("\"aid\":\"5\""));
	}
}
