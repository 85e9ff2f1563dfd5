package com.ixronix.newUI;

import android.app.Activity;

/**
 * The message centre. The lists call its static methods when they go back, so that its unread
 * marks are refreshed; nothing in the app starts the centre itself, so no screen is open to
 * refresh and the calls end here.
 */
public class InfoCenterActivity extends Activity {

	/** Refreshes the notice unread mark of the open message centre. */
	public static void changeMessageIcon() {
	}

	/** Refreshes the friend-circle unread mark of the open message centre. */
	public static void refreshPYQ() {
	}
}
