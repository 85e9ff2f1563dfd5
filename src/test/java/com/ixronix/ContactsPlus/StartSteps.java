package com.ixronix.ContactsPlus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Test helper for the start path: the prefs a login leaves, and time for the app's threads. */
final class StartSteps {
	static final String PHONE = "13800000001";

	/** The account as Login_message and ContactsUpdate2Activity leave it. */
	static void loggedIn(Context c) {
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", PHONE)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putString("xm", "张伟")
				.putBoolean("IsLogin", true).putBoolean("isbmmc", true).commit();
	}

	/** Runs the main thread and lets background threads work, for about ms. */
	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** Waits up to ms for from to start a screen, checks it is cls and opens it. */
	static <T extends Activity> T next(Activity from, Class<T> cls, long ms) throws InterruptedException {
		Intent i = null;
		for (long end = System.currentTimeMillis() + ms; i == null && System.currentTimeMillis() < end;) {
			settle(100);
			i = shadowOf(from).getNextStartedActivity();
		}
		if (i == null || !cls.getName().equals(i.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getName() + ", started: " + i);
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
