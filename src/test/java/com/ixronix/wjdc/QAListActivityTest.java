package com.ixronix.wjdc;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.NoticeSession;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QAListActivityTest {

	/** The 问卷调查 tile: the survey list, the answer page, the score after answering. */
	@Test
	public void answerSurvey() throws Exception {
		StubServer server = NoticeSession.login();
		QAListActivity a = Robolectric.buildActivity(QAListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				QAListActivity.class).putExtra("tzlx", "wjdc1").putExtra("title", "问卷调查")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("[员工满意度调查, 请如实填写。]", texts(list.getAdapter().getView(0, null, list)).toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		QAWebviewActivity page = Robolectric.buildActivity(QAWebviewActivity.class, next).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
		assertEquals("http://www.shortnum.example/wjdc/appCom/get_wj?sjhm=13800000001&id=1&jtbm=JT001", web.getLastLoadedUrl());
		// the page's form as a user fills it in, then its script's call
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.shortnum.example/wjdc/appCom/save_wj").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write("id=1&sjhm=13800000001&q0=1&q1=0".getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		((QAWebviewActivity.JsObject) web.getJavascriptInterface("jsObject")).resp("ok");
		assertTrue(page.isFinishing());

		a.findViewById(R.id.iv_refrsh).performClick();
		waitFor(() -> texts(list.getAdapter().getView(0, null, list)).contains("成绩：10分"));
		server.store.rows("survey_answers").clear();
	}

	/** The survey list embedded in a screen: a survey opens its answer page on the main server. */
	@Test
	public void embeddedListOpensSurvey() throws Exception {
		NoticeSession.login();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QAListView embedded = new QAListView(host);
		host.setContentView(embedded.getView());
		ListView list = (ListView) host.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		QAWebviewActivity page = Robolectric.buildActivity(QAWebviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("http://" + GlobalVariable.IP + GlobalVariable.PORT + "/wjdc/appCom/get_wj?sjhm=13800000001&id=1&jtbm=JT001",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
