package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

/**
 * Stand-in for the FBReader library's application base class: a plain android.app.Application
 * (the app's FBReaderApplication extends it). The reader stand-in needs no set-up of its own.
 */
public class ZLAndroidApplication extends Application {
}
