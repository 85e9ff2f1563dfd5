package com.ixronix.myspark.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat account and password the login form keeps.
 */
public class UserInfo {
	private static UserInfo instance;
	private SharedPreferences sp;

	private UserInfo(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public static UserInfo getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfo(context);
		}
		return instance;
	}

	public void save(String account, String password) {
		sp.edit().putString("account", account).putString("password", password).commit();
	}
}
