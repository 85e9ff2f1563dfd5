package com.ixronix.myspark.util;

import android.widget.EditText;

/**
 * Reads input fields.
 */
public class ETUtil {
	public static String getText(EditText et) {
		return et.getText().toString().trim();
	}

	/** True when any of the fields is empty. */
	public static boolean isEmpty(EditText... ets) {
		for (EditText et : ets) {
			if (getText(et).length() == 0) {
				return true;
			}
		}
		return false;
	}
}
