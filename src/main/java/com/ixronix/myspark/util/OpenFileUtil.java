package com.ixronix.myspark.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Builds the intent that opens a received or sent file with an app for its type; null when the
 * text is not a file on this device.
 */
public class OpenFileUtil {
	private static final String[][] TYPES = { { ".png", "image/*" }, { ".jpg", "image/*" }, { ".gif", "image/*" },
			{ ".amr", "audio/*" }, { ".mp3", "audio/*" }, { ".mp4", "video/*" }, { ".txt", "text/plain" },
			{ ".doc", "application/msword" }, { ".pdf", "application/pdf" }, { ".xls", "application/vnd.ms-excel" } };

	public static Intent openFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		String type = "*/*";
		for (String[] t : TYPES) {
			if (path.toLowerCase().endsWith(t[0])) {
				type = t[1];
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
