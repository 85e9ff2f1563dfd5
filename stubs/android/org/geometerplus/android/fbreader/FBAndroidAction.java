package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Stand-in for the FBReader library's base of reader actions: an action knows the reader screen
 * and the reader model, and run() does its work.
 */
abstract class FBAndroidAction {
	protected final FBReader BaseActivity;
	protected final FBReaderApp Reader;

	FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
		BaseActivity = baseActivity;
		Reader = fbreader;
	}

	protected abstract void run(Object... params);
}
