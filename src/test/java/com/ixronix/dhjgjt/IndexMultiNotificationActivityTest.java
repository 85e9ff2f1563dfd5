package com.ixronix.dhjgjt;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.newUI.NoticeSession.waitFor;
import static com.ixronix.newUI.NoticeSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.newUI.NoticeSession;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IndexMultiNotificationActivityTest {
	private IndexMultiNotificationActivity activity;

	@Before
	public void start() throws Exception {
		NoticeSession.login();
		activity = Robolectric.buildActivity(IndexMultiNotificationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexMultiNotificationActivity.class)).setup().get();
	}

	private LinearLayout tabs() {
		return (LinearLayout) activity.findViewById(R.id.ll_container);
	}

	/** The home tab: one tab per category, the digest lists each category's newest notice; a row opens it. */
	@Test
	public void digestOpensNotice() throws Exception {
		try { waitFor(() -> tabs().getChildCount() > 0 && withText(activity.getWindow().getDecorView(), "新办公楼启用") != null); } catch (AssertionError e) { System.out.println("TEXTS " + texts(activity.getWindow().getDecorView()) + stubserver.StubServer.get().store.rows("requests")); throw e; }
		List<String> labels = texts(tabs());
		assertEquals("[通知, 会议, 新闻, 应用, 问卷]", labels.toString());
		View row = withText(activity.getWindow().getDecorView(), "新办公楼启用");
		while (!row.isClickable())
			row = (View) row.getParent();
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(notifyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("AID"));
		notifyInfoActivity detail = Robolectric.buildActivity(notifyInfoActivity.class, next).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_nr));
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("新办公楼本周一正式启用") && html.contains("<img"));
	}
}
