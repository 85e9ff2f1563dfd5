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
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		js.sendMsg("13800000002", "下午开会");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13800000002", sms.getDataString());
		assertEquals("下午开会", sms.getStringExtra("sms_body"));
		js.openByweb("http://www.shortnum.example/webapp/help.html");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.shortnum.example/webapp/help.html", view.getDataString());

		js.resp("");
		assertTrue(a.isFinishing());
	}
}
