package com.avos.avoscloud;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LeanCloud push SDK's push message. There is no cloud service: a push reaches
 * only this device, and only when it is meant for Android and this device has subscribed to the
 * channel (PushService.subscribe); with no channel it goes to every installation of the app, so
 * to this device once its installation is saved (AVInstallation.saveInBackground). The payload is setData's JSON, or {"alert": message}. With an
 * "action" field it is broadcast to this app as an Intent of that action with the JSON text in
 * extra "com.avos.avoscloud.Data", as the push SDK delivers custom actions; without one, the
 * alert is shown as a notification that opens the channel's activity.
 */
public class AVPush {

	public static final String DATA = "com.avos.avoscloud.Data";

	private String channel;
	private String message;
	private JSONObject data;
	private boolean pushToAndroid = true;
	private boolean pushToIOS = true;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public void setPushToAndroid(boolean pushToAndroid) {
		this.pushToAndroid = pushToAndroid;
	}

	public void setPushToIOS(boolean pushToIOS) {
		this.pushToIOS = pushToIOS;
	}

	/** Returns at once; the delivery happens on the main thread. */
	public void sendInBackground() {
		final Context context = AVOSCloud.applicationContext;
		if (context == null || !pushToAndroid) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				deliver(context);
			}
		});
	}

	private void deliver(Context context) {
		String callback = channel != null ? PushService.getCallback(context, channel)
				: AVInstallation.isSaved(context) ? PushService.getDefaultCallback(context) : null;
		if (callback == null) {
			return;
		}
		JSONObject json = data;
		try {
			if (json == null) {
				json = new JSONObject().put("alert", message == null ? "" : message);
			}
		} catch (JSONException e) {
			return;
		}
		String action = json.optString("action");
		if (action.length() > 0) {
			Intent intent = new Intent(action);
			intent.setPackage(context.getPackageName());
			intent.putExtra(DATA, json.toString());
			context.sendBroadcast(intent);
			return;
		}
		String alert = json.optString("alert");
		Intent open = new Intent();
		open.setClassName(context, callback);
		open.putExtra(DATA, json.toString());
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int id = (int) (System.currentTimeMillis() & 0xffffff);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(PushService.getNotificationIcon(context))
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(alert).setTicker(alert).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
				builder.build());
	}
}
