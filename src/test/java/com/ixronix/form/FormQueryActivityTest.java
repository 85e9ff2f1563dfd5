package com.ixronix.form;

import static com.ixronix.form.FormSession.text;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.slide.MyScrollListView;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The query page, its record list with paging, and the H5 page with its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class FormQueryActivityTest {
	private Activity q;

	@Before
	public void setUp() throws Exception {
		FormSession.login();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FormQueryActivity.class).putExtra("type", "searchqd")
				.putExtra("name", "签到查询");
		q = Robolectric.buildActivity(FormQueryActivity.class, in).setup().get();
		waitFor(() -> text(q.getWindow().getDecorView(), "查看签到记录") != null);
	}

	private int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private void bottom(MyScrollListView l) throws Exception {
		Field f = MyScrollListView.class.getDeclaredField("bottomListener");
		f.setAccessible(true);
		((MyScrollListView.OnBottomListener) f.get(l)).onBottom();
	}

	@Test
	public void theCriteriaPickedOpenTheRecordList() throws Exception {
		assertEquals("签到查询", ((TextView) q.findViewById(R.id.tv_title)).getText().toString());
		text(q.getWindow().getDecorView(), "点击选择区域").performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		// the page offers 全部 first
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		text(q.getWindow().getDecorView(), "点击选择事项").performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) d.findViewById(R.id.et_input)).setText("展会布置");
		d.findViewById(R.id.tv_positive).performClick();
		text(q.getWindow().getDecorView(), "查看签到记录").performClick();
		Intent in = shadowOf(q).getNextStartedActivity();
		assertEquals("上海", ((HashMap<?, ?>) in.getSerializableExtra("param")).get("qy"));
		assertEquals("展会布置", ((HashMap<?, ?>) in.getSerializableExtra("param")).get("bz"));
		final Activity list = Robolectric.buildActivity(FormDataShowActivity.class, in).setup().get();
		final MyScrollListView l = (MyScrollListView) list.findViewById(R.id.list);
		waitFor(() -> rows(l) == 1);
		View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		assertEquals("孙丽 2026-12-02 09:10:00", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// the record starts collapsed; its title opens it
		assertEquals(View.GONE, row.findViewById(R.id.tv_content).getVisibility());
		row.findViewById(R.id.tv_title).performClick();
		assertEquals("上海 展会布置", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_content).getVisibility());
	}

	@Test
	public void theRecordListLoadsItsNextPageAtTheBottom() throws Exception {
		q.findViewById(R.id.iv_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent in = shadowOf(q).getNextStartedActivity();
		assertEquals("listqd", in.getStringExtra("type"));
		final Activity list = Robolectric.buildActivity(FormDataShowActivity.class, in).setup().get();
		final MyScrollListView l = (MyScrollListView) list.findViewById(R.id.list);
		waitFor(() -> rows(l) == 5);
		int all = FormSession.login().store.find("form_records", "tzlx", "uplinkqd").size();
		bottom(l);
		waitFor(() -> rows(l) == Math.min(all, 10));
		while (l.getFooterViewsCount() > 0) {
			int had = rows(l);
			bottom(l);
			waitFor(() -> rows(l) > had || l.getFooterViewsCount() == 0);
		}
		assertEquals(all, rows(l));
	}

	@Test
	public void theH5PageGetsTheUsersDetailsThroughItsBridge() throws Exception {
		q.findViewById(R.id.iv_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent in = shadowOf(q).getNextStartedActivity();
		final Activity h5 = Robolectric.buildActivity(FormQueryActivity.class, in).setup().get();
		waitFor(() -> h5.findViewById(R.id.webview) != null);
		WebView web = (WebView) h5.findViewById(R.id.webview);
		assertEquals("http://" + com.ixronix.ContactsPlus.GlobalVariable.IP + com.ixronix.ContactsPlus.GlobalVariable.PORT
				+ "/dhtxl_client/webform/query.html?sjhm=13800000001",
				shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("jsObject");
		bridge.getClass().getMethod("getInfo", String.class).invoke(bridge, "show");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String call = shadowOf(web).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:show(\"{") && call.contains("\\\"name\\\":\\\"张伟\\\"")
				&& call.contains("\\\"bmmc\\\":\\\"示例集团@办公室\\\""));
		bridge.getClass().getMethod("call", String.class).invoke(bridge, "13800000002");
		assertEquals("tel:13800000002", shadowOf(h5).getNextStartedActivity().getData().toString());
		bridge.getClass().getMethod("sendMsg", String.class, String.class).invoke(bridge, "13800000002", "已签到");
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("smsto:13800000002", sms.getData().toString());
		assertEquals("已签到", sms.getStringExtra("sms_body"));
		bridge.getClass().getMethod("resp", String.class).invoke(bridge, "ok");
		assertTrue(h5.isFinishing());
	}
}
