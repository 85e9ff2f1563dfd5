package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.lock.LockActivity;
import com.ixronix.lock.LockService;
import com.ixronix.lock.StartLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import devicestub.CallLogProvider;

@RunWith(RobolectricTestRunner.class)
public class TServiceTest {
	private static final String LINA = "13800000002";
	private Application app;
	private TelephonyManager tm;

	@Before
	public void directoryAndService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Directory.login(app);
		Directory.download(app);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.buildService(TService.class).create().startCommand(0, 1); // as the main screen starts it
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The text of a view in the windows over other apps (not activities), or null. */
	private String overlayText(int id) {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View t = v.findViewById(id);
			int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
			if (t instanceof TextView && type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
				return ((TextView) t).getText().toString();
		}
		return null;
	}

	/** A colleague rings: the caller card and toast name them, and the lock-screen caller screen opens. */
	@Test
	public void incomingCallShowsTheCallerCard() throws Exception {
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, LINA);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李娜", overlayText(R.id.tv_name));
		assertEquals("示例集团@办公室", overlayText(R.id.tv_bmmc));
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("电话：" + LINA, ((TextView) toast.findViewById(R.id.tv_number)).getText().toString());

		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(StartLockActivity.class.getName(), lock.getComponent().getClassName());
		StartLockActivity start = Robolectric.buildActivity(StartLockActivity.class, lock).setup().get();
		Intent screen = shadowOf(start).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), screen.getComponent().getClassName());
		LockActivity caller = Robolectric.buildActivity(LockActivity.class, screen).setup().get();
		assertEquals("李娜(秘书)", ((TextView) caller.findViewById(R.id.tv_name)).getText().toString());
		caller.findViewById(R.id.ll_view).performClick();

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, LINA);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, overlayText(R.id.tv_name));
	}

	/** A ring answered from the lock-screen caller screen: 接听 answers the call and closes the screen. */
	@Test
	public void answerOnTheCallerScreen() throws Exception {
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, LINA);
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		StartLockActivity start = Robolectric.buildActivity(StartLockActivity.class, lock).setup().get();
		LockActivity caller = Robolectric.buildActivity(LockActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertTrue(caller.findViewById(R.id.tv_answer).performClick());
		assertTrue(caller.isFinishing());
	}

	/** A ring nobody answers: the missed-call bar and a notification whose call button dials back. */
	@Test
	public void missedCallShowsTheBarAndNotification() throws Exception {
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, LINA);
		ContentValues call = new ContentValues(); // as the phone logs it
		call.put(CallLog.Calls.NUMBER, LINA);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, LINA);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("未接：李娜(示例企业)", overlayText(R.id.miss_name));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2);
		assertNotNull(n);
		View card = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("未接： 李娜(示例企业)", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		card.findViewById(R.id.iv_call).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(app).getNextStartedActivity();
		while (dial != null && !Intent.ACTION_CALL.equals(dial.getAction()))
			dial = shadowOf(app).getNextStartedActivity();
		assertEquals("tel:" + LINA, dial.getData().toString());
	}

	/** Calling a colleague shows their card over the call screen, until closed. */
	@Test
	public void outgoingCallShowsTheCard() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000003"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王强", overlayText(R.id.tv_name));
		assertEquals("经理", overlayText(R.id.tv_zw));
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.tv_zw) != null)
				v.findViewById(R.id.tv_close).performClick();
		assertEquals(null, overlayText(R.id.tv_name));
	}
}
