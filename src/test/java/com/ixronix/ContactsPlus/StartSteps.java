package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitForValue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Test helper for the start path: the prefs a login leaves, and the next screen. */
final class StartSteps {
	static final String PHONE = "13800000001";

	/** The account as Login_message and ContactsUpdate2Activity leave it. */
	static void loggedIn(Context c) {
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", PHONE)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putString("xm", "张伟")
				.putBoolean("IsLogin", true).putBoolean("isbmmc", true).commit();
	}

	/** Waits for from to start a screen, checks it is cls and opens it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent i = waitForValue(() -> shadowOf(from).getNextStartedActivity());
		if (!cls.getName().equals(i.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getName() + ", started: " + i);
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
