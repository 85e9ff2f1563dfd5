package com.ixronix.newUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MD5Encoder;
import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareWebActivityTest {

	/** The side menu's 分享应用: the landing page of the app; 分享 hands its address to the system share. */
	@Test
	public void shareAppPage() throws Exception {
		NoticeSession.login();
		ShareWebActivity a = Robolectric.buildActivity(ShareWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareWebActivity.class)).setup().get();
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://www.landing.example/landingpage/?app=" + MD5Encoder.encode(GlobalVariable.PACKAGE_NAME) + ","
				+ MD5Encoder.encode("ios.com.ixronix.dhjgjt"), url);
		a.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.landing.example/landingpage/"));
	}
}
