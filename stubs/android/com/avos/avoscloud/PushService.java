package com.avos.avoscloud;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Stand-in for the LeanCloud push SDK's service. It keeps this device's channel subscriptions in
 * SharedPreferences ("avoscloud_push": channel name to the activity a notification opens);
 * AVPush delivers to a channel found there. As a Service it only stays running, as the real
 * one does to hold its connection; no connection is made.
 */
public class PushService extends Service {

	private static final String PREFS = "avoscloud_push";
	private static final String DEFAULT_CALLBACK = "_default";

	private static int notificationIcon;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		prefs(context).edit().putString("channel." + channel, cls.getName()).commit();
	}

	public static void unsubscribe(Context context, String channel) {
		prefs(context).edit().remove("channel." + channel).commit();
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		prefs(context).edit().putString(DEFAULT_CALLBACK, cls.getName()).commit();
	}

	public static void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	static int getNotificationIcon(Context context) {
		return notificationIcon != 0 ? notificationIcon : context.getApplicationInfo().icon;
	}

	/**
	 * The class name of the activity a push on this channel opens, or null if this device has not
	 * subscribed to it.
	 */
	static String getCallback(Context context, String channel) {
		String cls = prefs(context).getString("channel." + channel, null);
		if (cls == null) {
			return null;
		}
		return prefs(context).getString(DEFAULT_CALLBACK, cls);
	}

	/** The activity a push to all installations opens: the default callback, or else the launcher. */
	static String getDefaultCallback(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return prefs(context).getString(DEFAULT_CALLBACK,
				launch == null ? null : launch.getComponent().getClassName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
