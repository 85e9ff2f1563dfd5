package com.ixronix.com.location;

import android.os.Environment;

import java.io.File;

/**
 * The folder the app's logs are written to (&lt;sdcard&gt;/dh/log), made ready at start.
 */
public class WriteLog {

	private static WriteLog mInstance;

	public static synchronized WriteLog getInstance() {
		if (mInstance == null) {
			mInstance = new WriteLog();
		}
		return mInstance;
	}

	public void init() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dh/log");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
