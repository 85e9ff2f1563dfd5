package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the LeanCloud SDK's installation record of this device: the values put on it are
 * saved to this device's SharedPreferences ("avoscloud_installation"), not to a cloud service.
 */
public class AVInstallation {

	private static AVInstallation current;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public static synchronized AVInstallation getCurrentInstallation() {
		if (current == null) {
			current = new AVInstallation();
		}
		return current;
	}

	public void put(String key, Object value) {
		synchronized (values) {
			values.put(key, value);
		}
	}

	/** Whether this device's installation has been saved, so that pushes to all installations reach it. */
	static boolean isSaved(Context context) {
		return !context.getSharedPreferences("avoscloud_installation", Context.MODE_PRIVATE).getAll().isEmpty();
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	/** Saves, then calls back on the main thread: done(null), or done(error) before AVOSCloud.initialize. */
	public void saveInBackground(final SaveCallback callback) {
		final Context context = AVOSCloud.applicationContext;
		AVException error = null;
		if (context == null) {
			error = new AVException(-1, "AVOSCloud.initialize was not called");
		} else {
			SharedPreferences.Editor editor = context.getSharedPreferences("avoscloud_installation",
					Context.MODE_PRIVATE).edit();
			synchronized (values) {
				for (Map.Entry<String, Object> e : values.entrySet()) {
					editor.putString(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			editor.apply();
		}
		if (callback != null) {
			final AVException result = error;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.done(result);
				}
			});
		}
	}
}
