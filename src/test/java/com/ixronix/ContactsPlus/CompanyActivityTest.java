package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The company web page as the side menu opens it, and its script bridge. */
@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {
	@Test
	public void pageLoadsAndTheBridgeHandsTheUserToThePageAndCalls() {
		Directory.login(RuntimeEnvironment.getApplication());
		CompanyActivity page = Robolectric.buildActivity(CompanyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class)
						.putExtra("URL", "http://www.shortnum.example/company.html").putExtra("count", false)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webkit);
		assertEquals("http://www.shortnum.example/company.html", shadowOf(web).getLastLoadedUrl());
		CompanyActivity.JsObject js = (CompanyActivity.JsObject) shadowOf(web).getJavascriptInterface("jsObject");
		js.getInfo("show");
		ShadowLooper.idleMainLooper();
		String info = shadowOf(web).getLastLoadedUrl();
		assertEquals(true, info.startsWith("javascript:show(\"{") && info.contains("\\\"ch\\\":\\\"" + Directory.ME + "\\\"")
				&& info.contains("\\\"name\\\":\\\"张伟\\\""));
		js.call("13800000003");
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		js.resp("");
		assertEquals(true, page.isFinishing());
	}
}
