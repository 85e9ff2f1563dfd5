package com.ixronix.newUI;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebAppActivityTest {

	/** The 移动办公 web app loads its server address with the user; its page calls the JS bridge. */
	@Test
	public void loadAndBridge() throws Exception {
		NoticeSession.login();
		// as the 移动办公 tile starts it
		WebAppActivity a = Robolectric.buildActivity(WebAppActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebAppActivity.class).putExtra("tzlx", "webapp")).setup().get();
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
		waitFor(() -> web.getLastLoadedUrl() != null);
		assertTrue(web.getLastLoadedUrl(),
				web.getLastLoadedUrl().startsWith("http://www.shortnum.example/webapp/index.html?sjhm=13800000001&jtbm=JT001"));

		WebAppActivity.JsObject js = (WebAppActivity.JsObject) web.getJavascriptInterface("jsObject");
		js.getInfo("show");
		waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:show("));
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\\\"name\\\":\\\"张伟\\\"")
				&& web.getLastLoadedUrl().contains("\\\"jgmc\\\":\\\"示例集团北京分公司\\\""));

		js.call("13800000002");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		js.sendMsg("13800000002", "下午开会");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13800000002", sms.getDataString());
		assertEquals("下午开会", sms.getStringExtra("sms_body"));
		js.openByweb("http://www.shortnum.example/webapp/help.html");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.shortnum.example/webapp/help.html", view.getDataString());
		// a link within the page stays in the view on the app's host and leaves it for another host
		WebView page = (WebView) a.findViewById(R.id.webview);
		assertEquals(false, web.getWebViewClient().shouldOverrideUrlLoading(page, "http://www.shortnum.example/webapp/list.html"));
		assertEquals(true, web.getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/page.html"));
		assertEquals("http://other.example/page.html", shadowOf(a).getNextStartedActivity().getDataString());

		js.resp("");
		assertTrue(a.isFinishing());
	}
}
