/*
 * Part of the host, not of the app: Robolectric's ActivityThread has no system context, so the
 * SDK-sandbox check that Android 15 makes when an activity is launched inside another
 * (LocalActivityManager: the main screen's tabs) fails. No intent of this app is an SDK-sandbox
 * activity; the check answers so.
 */
package com.ixronix.start;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
