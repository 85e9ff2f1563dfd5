package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for the LeanCloud (AVOS Cloud) SDK entry point: keeps the application context that the
 * other stand-ins (PushService, AVPush, AVInstallation) and the app's receivers use. No cloud
 * service is contacted; the app id and key are not used.
 */
public class AVOSCloud {

	public static Context applicationContext;

	private static boolean lastModifyEnabled;
	private static boolean debugLogEnabled;

	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void setLastModifyEnabled(boolean enabled) {
		lastModifyEnabled = enabled;
	}

	public static void setDebugLogEnabled(boolean enabled) {
		debugLogEnabled = enabled;
	}
}
