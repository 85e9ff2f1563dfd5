/*
 * Binds a reader action to its activity and app; its run step does nothing.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class FeiwoAction extends FBAndroidAction {
	FeiwoAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
	}

}
