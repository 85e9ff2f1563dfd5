package com.ixronix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * The tests' one wait: runs the main looper, its clock kept with the real one, while the app's threads
 * and the servers work, until a condition holds. What is not there yet (null, an empty list or text,
 * an index out of range) counts as not yet; at the deadline the last such fault is the cause.
 */
public final class Wait {
	/** Long enough for a slow machine. */
	static final long DEADLINE_MS = 30000, STEP_MS = 25;

	private Wait() {
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitForValue(() -> done.call() ? Boolean.TRUE : null);
	}

	/** Waits for a value that is there (not null, not empty) and returns it. */
	public static <T> T waitForValue(Callable<T> get) throws Exception {
		long end = System.currentTimeMillis() + DEADLINE_MS;
		RuntimeException last = null;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			try {
				T v = get.call();
				if (v != null && !(v instanceof Collection && ((Collection<?>) v).isEmpty())
						&& !(v instanceof CharSequence && ((CharSequence) v).length() == 0))
					return v;
				last = null;
			} catch (NullPointerException | IndexOutOfBoundsException | NoSuchElementException e) {
				last = e;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out", last);
			Thread.sleep(STEP_MS);
		}
	}

	/** Waits for the shown alert dialog whose title or message holds the text, among any others. */
	public static AlertDialog waitForDialog(String text) throws Exception {
		return waitForValue(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing()
						&& (String.valueOf(shadowOf((AlertDialog) d).getTitle()).contains(text)
								|| String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)))
					return (AlertDialog) d;
			return null;
		});
	}
}
