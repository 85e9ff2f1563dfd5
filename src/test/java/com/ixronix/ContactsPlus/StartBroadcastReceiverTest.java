package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.PushService;
import com.ixronix.dhjgjt.R;
import com.ixronix.flow.FlowTaskActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	private static void push(Application app, JSONObject data) throws Exception {
		PushService.subscribe(app, "CH" + StartSteps.PHONE, WelcomeActivity.class);
		AVPush push = new AVPush();
		push.setChannel("CH" + StartSteps.PHONE);
		push.setData(data);
		push.sendInBackground();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pushed flow task shows as a notification; tapping it opens the task through the start screen. */
	@Test
	public void flowTaskPushOpensTheTask() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartSteps.loggedIn(app);
		push(app, new JSONObject().put("action", "com.ixronix.flow.Notice").put("alert", "您有一条待办流程：请假申请")
				.put("taskcode", "T1").put("instid", "I1").put("flowcode", "QJ").put("taskid", "9").put("docid", "D1"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有一条待办流程：请假申请", shadowOf(n).getContentText().toString());

		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		Intent task = shadowOf(w).getNextStartedActivity();
		assertEquals(FlowTaskActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("I1", task.getStringExtra("instid"));
		assertEquals("T1", task.getStringExtra("taskcode"));
	}

	/** Pause and restore pushes set the account state the start screen tells; a destroy push wipes the data. */
	@Test
	public void pauseRestoreAndDestroyPushes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Directory.login(app);
		Directory.download(app);
		StartSteps.loggedIn(app);
		SharedPreferences prefs = app.getSharedPreferences("params", Context.MODE_PRIVATE);
		for (String state : new String[] { "PAUSE", "REGAIN" }) {
			push(app, new JSONObject().put("action", "com.ixronix.ContactsPlus." + state));
			assertEquals("com.ixronix.ContactsPlus." + state, prefs.getString("PhoneState", ""));
		}

		push(app, new JSONObject().put("action", "com.ixronix.ContactsPlus.DESTROY").put("alert", "账号已注销"));
		assertEquals("com.ixronix.ContactsPlus.DESTROY", prefs.getString("PhoneState", ""));
		Intent wipe = shadowOf(app).getNextStartedService();
		assertEquals(DService.class.getName(), wipe.getComponent().getClassName());
		Robolectric.buildService(DService.class, wipe).create().startCommand(0, 1);
		MyDB db = new MyDB(app);
		db.open();
		assertEquals(0, db.getName().getCount());
		db.close();
		assertEquals("已销毁", prefs.getString("phoneNumber", ""));
		assertEquals("0.0.0.0", prefs.getString("ip", ""));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("示例企业已销毁", shadowOf(shadowOf(nm).getNotification(R.string.service_start)).getContentText().toString());
	}
}
