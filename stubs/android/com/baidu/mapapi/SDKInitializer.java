package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: the app shows no maps, and the location
 * stand-in (com.baidu.location) needs no set-up, so this only records the context.
 */
public class SDKInitializer {

	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}
}
