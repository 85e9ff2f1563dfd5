package com.ixronix.skin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen skin: the path of a skin package file (package com.ixronix.skin_res). An empty path
 * means the app's own look.
 */
public class SkinConfig {

	private static SkinConfig mInstance;
	private SharedPreferences prefs;

	private SkinConfig(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("skin", Context.MODE_PRIVATE);
	}

	public static synchronized SkinConfig getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SkinConfig(context);
		}
		return mInstance;
	}

	public String getSkinResourcePath() {
		return prefs.getString("skinPath", "");
	}

	public void setSkinResourcePath(String path) {
		prefs.edit().putString("skinPath", path == null ? "" : path).commit();
	}
}
