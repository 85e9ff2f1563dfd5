/*
 * Writes debug logs under tag "example" while isDebug is true.
 */
package com.ixronix.myspark.util;

import android.util.Log;

public class LogUtil {

	public static boolean isDebug = true;

	public static void showLog(Object msg) {
		if (isDebug) {
			Log.d("example", msg.toString());
		}
	}
}
