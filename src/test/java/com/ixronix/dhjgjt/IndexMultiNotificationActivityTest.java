package com.ixronix.dhjgjt;

import static com.ixronix.Wait.waitForValue;
import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static com.ixronix.newUI.NoticeSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.newUI.ChildViewPager;
import com.ixronix.newUI.NoticeSession;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		waitFor(() -> withText(activity.getWindow().getDecorView(), R.id.ll_paper, "新办公楼启用") != null);
		List<String> labels = texts(tabs());
		assertEquals("[通知, 会议, 新闻, 应用, 问卷]", labels.toString());
		// the carousel shows the notices with pictures; the ticker a headline that opens its notice
		AutoTextView ticker = (AutoTextView) activity.findViewById(R.id.switcher02);
		String headline = ((android.widget.TextView) ticker.getCurrentView()).getText().toString();
		assertTrue(headline, !headline.isEmpty());
		ticker.performClick();
		assertEquals(notifyInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ChildViewPager carousel = (ChildViewPager) activity.findViewById(R.id.cvp_viewpager);
		assertTrue(carousel.getAdapter().getCount() >= 1);
		int opened = stubserver.StubServer.get().store.find("usage", "ACCESS_URL", "5").size();
		withText(activity.getWindow().getDecorView(), R.id.ll_paper, "新办公楼启用").performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(notifyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("AID"));
		notifyInfoActivity detail = Robolectric.buildActivity(notifyInfoActivity.class, next).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_nr));
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("新办公楼本周一正式启用") && html.contains("<img"));
		// the opening is counted on the server
		assertEquals("dhtxl_com.tzgg.open.XW", waitForValue(
				() -> stubserver.StubServer.get().store.find("usage", "ACCESS_URL", "5").get(opened)).get("FUN_PATH"));
	}

	/** First launch: the home page opens before the notices are in; the sync's GetTzgg broadcast shows them. */
	@Test
	public void noticesSyncedAfterOpeningShow() throws Exception {
		MyDB db = new MyDB(activity);
		db.open();
		db.clearAll("t_tzxx");
		db.close();
		IndexMultiNotificationActivity first = Robolectric.buildActivity(IndexMultiNotificationActivity.class).setup().get();
		View screen = first.getWindow().getDecorView();
		waitFor(() -> ((LinearLayout) first.findViewById(R.id.ll_container)).getChildCount() == 5);
		assertNull(withText(screen, R.id.ll_paper, "新办公楼启用"));
		NoticeSession.sync();
		first.sendBroadcast(new Intent("GetTzgg"));
		waitFor(() -> withText(screen, R.id.ll_paper, "新办公楼启用") != null);
	}

	/**
	 * The 应用 tab's tiles route by their codes: a category list, a sub-category pager, salary, web
	 * app, surveys; also after the main screen's sync has had the pages rebuilt.
	 */
	@Test
	public void tilesRoute() throws Exception {
		waitFor(() -> tabs().getChildCount() == 5);
		activity.sendBroadcast(new Intent("GetTzgg"));
		waitFor(() -> true);
		withText(tabs(), "应用").performClick();
		waitFor(() -> withText(activity.getWindow().getDecorView(), "工资单") != null);
		String[][] routes = { { "会议", "com.ixronix.newUI.NotificationListActivity" },
				{ "新闻中心", "com.ixronix.newUI.MultiNotificationActivity" }, { "工资单", "com.ixronix.ContactsPlus.SalaryActivity" },
				{ "移动办公", "com.ixronix.newUI.WebAppActivity" }, { "问卷调查", "com.ixronix.wjdc.QAListActivity" } };
		for (String[] r : routes) {
			withText(activity.findViewById(R.id.viewpager), r[0]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(r[0], r[1], next.getComponent().getClassName());
		}
	}

	/** A meeting type without a tab (ACK0) in the server's list: each later tab still shows its own page. */
	@Test
	public void tabAfterATypeWithoutATab() throws Exception {
		waitFor(() -> tabs().getChildCount() == 5);
		stubserver.StubServer.get().store.rows("dm_tzlx").add(1, stubserver.Store.row("JTBM", "JT001", "dmbh", "ACK0", "dmnr", "统计型会议"));
		// the next launch shows the cached list and fetches the new one; the launch after shows that
		Robolectric.buildActivity(IndexMultiNotificationActivity.class).setup();
		waitFor(() -> com.ixronix.myspark.util.StringUtil.readFile("tzlx_url", activity).contains("ACK0"));
		IndexMultiNotificationActivity later = Robolectric.buildActivity(IndexMultiNotificationActivity.class).setup().get();
		LinearLayout laterTabs = (LinearLayout) later.findViewById(R.id.ll_container);
		assertEquals("[通知, 会议, 新闻, 应用, 问卷]", texts(laterTabs).toString());
		withText(laterTabs, "新闻").performClick();
		assertEquals(2, later.vp.getCurrentItem());
	}

	/** A closed home screen no longer takes the sync's GetTzgg broadcast. */
	@Test
	public void closedScreenLeavesNoReceiver() throws Exception {
		int open = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("GetTzgg")).size();
		ActivityController<IndexMultiNotificationActivity> other = Robolectric.buildActivity(IndexMultiNotificationActivity.class).setup();
		waitFor(() -> ((LinearLayout) other.get().findViewById(R.id.ll_container)).getChildCount() == 5);
		other.pause().stop().destroy();
		assertEquals(open, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("GetTzgg")).size());
	}

	/** The 问卷 tab lists the surveys; a survey opens its answer page. */
	@Test
	public void surveysTab() throws Exception {
		waitFor(() -> tabs().getChildCount() == 5);
		withText(tabs(), "问卷").performClick();
		waitFor(() -> withText(activity.findViewById(R.id.viewpager), "年会节目投票") != null);
		View row = withText(activity.findViewById(R.id.viewpager), "年会节目投票");
		while (!(row.getParent() instanceof android.widget.ListView))
			row = (View) row.getParent();
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.ixronix.wjdc.QAWebviewActivity", next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("id"));
		assertEquals("anonyguid", next.getStringExtra("type"));
	}
}
