/*
 * Part of the host, not of the app: lets Robolectric run the main screen's tabs as Android does,
 * each an activity inside the screen (TabHost with a LocalActivityManager). Use all three shadows:
 * @Config(shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Sandbox.class }).
 */
package com.ixronix.start;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public class TabActivities {
	/** The real TabHost instead of Robolectric's stand-in, which shows no intent content. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Robolectric's ActivityThread has no system context, so the SDK-sandbox check Android 15 makes
	 * when an activity is launched inside another fails. No intent of this app is an SDK-sandbox
	 * activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
