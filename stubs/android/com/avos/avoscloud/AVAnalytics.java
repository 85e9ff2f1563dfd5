package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the LeanCloud analytics SDK: nothing is reported anywhere; the calls are logged.
 */
public class AVAnalytics {

	public static void enableCrashReport(Context context, boolean enabled) {
		Log.d("AVAnalytics", "crash report " + enabled);
	}

	public static void trackAppOpened(Intent intent) {
		Log.d("AVAnalytics", "app opened " + intent);
	}
}
