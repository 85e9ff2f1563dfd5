package com.ixronix.cateen;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CanteenNewActivityTest {
	private StubServer server;
	private CanteenNewActivity activity;

	@Before
	public void start() throws Exception {
		server = StubServer.get();
		synchronized (server.store) {
			// an order of the week before, paid
			server.store.insert("canteen_dd", Store.row("aid", "" + System.currentTimeMillis(), "jtbm", "JT001",
					"sjhm", "13800000001", "date", "2026-12-10", "lx", "03", "num", "1", "tprice", "12", "czsj", "2026-12-09 16:00:00",
					"lxmc", "晚餐"));
		}
		login(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(CanteenNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CanteenNewActivity.class)).setup().get();
		waitFor(() -> text(R.id.tv_fee).length() > 3 && list().getCount() > 1 && !ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()));
	}

	/** The prefs the login writes: phone number, group, org and name. */
	static void login(Context c) {
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", "13800000001")
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putString("xm", "张伟").commit();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listview);
	}

	private int balance() {
		return Integer.parseInt(text(R.id.tv_fee).substring(3));
	}

	/** Picks the period and the quantity in their dialogs and presses 下单. */
	private void order(String period, int portions) throws Exception {
		activity.findViewById(R.id.rl_ycsj).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(period));
		activity.findViewById(R.id.rl_num).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(portions - 1);
		activity.findViewById(R.id.tv_submit).performClick();
	}

	/** Waits for the dialog of that title (a progress dialog may show first). */
	static AlertDialog dialog(String title) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ordersAMealAfterThePriceQuoteAndPaysFromTheBalance() throws Exception {
		int before = balance();
		int orders = server.store.rows("canteen_dd").size();
		int rows = list().getAdapter().getCount();
		order("午餐", 2);
		AlertDialog confirm = dialog("是否下单");
		assertTrue(shadowOf(confirm).getMessage().toString().contains("数量:2份\n价格:30元"));

		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("下单成功") && balance() == before - 30);
		Map<String, String> saved = server.store.rows("canteen_dd").get(orders);
		assertEquals("02", saved.get("lx"));
		assertEquals(text(R.id.tv_date), saved.get("date"));
		waitFor(() -> list().getAdapter().getCount() == rows + 1);
	}

	@Test
	public void anOrderOverTheBalanceShowsTheServersMessage() throws Exception {
		int before = balance();
		order("午餐", 100);
		AlertDialog confirm = dialog("是否下单");
		assertTrue(shadowOf(confirm).getMessage().toString().contains("价格:1500元"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog msg = dialog("提示");
		assertTrue(shadowOf(msg).getMessage().toString().startsWith("余额不足"));
		assertEquals(before, balance());
	}

	@Test
	public void cancellingAnOrderRemovesItAndRefundsIt() throws Exception {
		activity.findViewById(R.id.tv_record).performClick();
		int before = balance();
		int rows = list().getAdapter().getCount();
		Map<String, String> newest = server.store.rows("canteen_dd").get(server.store.rows("canteen_dd").size() - 1);
		// row 0 is the list's pull-to-refresh header
		list().performItemClick(null, 1, 0);
		AlertDialog ask = dialog("是否退订该订单");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		int price = Integer.parseInt(newest.get("tprice"));
		waitFor(() -> list().getAdapter().getCount() == rows - 1 && balance() == before + price);
		assertTrue(server.store.first("canteen_dd", "aid", newest.get("aid")) == null);
	}

	@Test
	public void submittingWithoutAPeriodAsksForOne() throws Exception {
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择用餐时段", ShadowToast.getTextOfLatestToast());
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}
}
