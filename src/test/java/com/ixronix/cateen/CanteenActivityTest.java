package com.ixronix.cateen;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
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
public class CanteenActivityTest {
	private StubServer server;
	private CanteenActivity activity;
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	private String typeBz;

	/**
	 * Server data for today: period 加班餐 open all day and 夜宵 open an hour half a day from now
	 * (the window's hours are the first two characters), each with a reservation of 套餐 not yet eaten.
	 */
	@Before
	public void start() throws Exception {
		server = StubServer.get();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		synchronized (server.store) {
			List<Map<String, String>> dm = server.store.rows("canteen_dm");
			dm.add(Store.row("dmzl", "ycsj", "dmbh", "08", "dmmc", "加班餐", "bz", "{\"start\":\"00:00\",\"end\":\"24:00\"}"));
			dm.add(Store.row("dmzl", "ycsj", "dmbh", "09", "dmmc", "夜宵", "bz",
					String.format("{\"start\":\"%02d:00\",\"end\":\"%02d:00\"}", (hour + 12) % 24, (hour + 12) % 24 + 1)));
			Map<String, String> type = type();
			typeBz = type.get("bz");
			type.put("bz", typeBz.replace("}", ",\"08\":\"6\",\"09\":\"7\"}"));
			for (String[] p : new String[][] { { "yy801", "08", "加班餐" }, { "yy901", "09", "夜宵" } })
				server.store.insert("canteen_yy", Store.row("aid", p[0], "jgbm", "JG001", "jtbm", "JT001", "date", today,
						"sjhm", "13800000001", "xm", "张伟", "sjlx", p[1], "sjmc", p[2], "yclx", "01", "ycmc", "套餐", "yysl",
						"2", "yysj", today, "dqzt", "0", "czsj", today + " 08:00:00"));
		}
		CanteenNewActivityTest.login(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(CanteenActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CanteenActivity.class).putExtra("title", "食堂")).setup().get();
		waitFor(() -> list().getAdapter().getCount() >= 3 && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	@After
	public void removeFixture() {
		synchronized (server.store) {
			server.store.rows("canteen_dm").removeIf(r -> r.get("dmbh").equals("08") || r.get("dmbh").equals("09"));
			type().put("bz", typeBz);
			server.store.rows("canteen_yy").removeIf(r -> r.get("aid").matches("yy[89]01"));
		}
	}

	/** Meal type 01, 套餐: its prices by period. */
	private Map<String, String> type() {
		return server.store.find("canteen_dm", "dmzl", "yclx").get(0);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list);
	}

	/** The row of today's reservation for that period. */
	private View row(String period) {
		for (int i = 1; i < list().getAdapter().getCount(); i++) {
			View v = list().getAdapter().getView(i, null, list());
			if (((TextView) v.findViewById(R.id.tv_ycsj)).getText().toString().equals(period))
				return v;
		}
		throw new AssertionError("no row " + period);
	}

	private void pick(int id, String item) {
		activity.findViewById(id).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(item));
	}

	@Test
	public void reservesAMealForTomorrow() throws Exception {
		pick(R.id.rl_ycsj, "午餐");
		pick(R.id.rl_yclx, "自助餐");
		pick(R.id.rl_num, "3");
		activity.findViewById(R.id.rl_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> ShadowToast.showedToast("预约申请提交成功"));
		List<Map<String, String>> yy = server.store.rows("canteen_yy");
		Map<String, String> saved = yy.get(yy.size() - 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), saved.get("date"));
		assertEquals("02", saved.get("sjlx"));
		assertEquals("02", saved.get("yclx"));
		assertEquals("3", saved.get("yysl"));
	}

	@Test
	public void checksInAMealInsideItsTimeWindow() throws Exception {
		ParamMng params = new ParamMng(activity);
		params.init();
		int spent = params.getJine();
		View row = row("加班餐");
		TextView submit = (TextView) row.findViewById(R.id.tv_tijiao);
		assertEquals("用餐提交", submit.getText().toString());
		submit.performClick();
		waitFor(() -> "已用餐".equals(submit.getText().toString()));
		assertEquals("用餐成功   12元", ShadowToast.getTextOfLatestToast());
		assertEquals(spent + 12, (int) params.getJine());
		assertEquals("1", server.store.first("canteen_yy", "aid", "yy801").get("dqzt"));
		List<Map<String, String>> yc = server.store.rows("canteen_yc");
		assertEquals("12", yc.get(yc.size() - 1).get("price"));
	}

	@Test
	public void aMealTakenCannotBeCheckedInAgain() throws Exception {
		ParamMng params = new ParamMng(activity);
		params.init();
		int spent = params.getJine(), meals = server.store.rows("canteen_yc").size();
		TextView submit = (TextView) row("加班餐").findViewById(R.id.tv_tijiao);
		submit.performClick();
		waitFor(() -> "已用餐".equals(submit.getText().toString()));
		// the row as the list draws it now: taken, and no longer takes a tap
		TextView again = (TextView) row("加班餐").findViewById(R.id.tv_tijiao);
		assertEquals("已用餐", again.getText().toString());
		assertFalse(again.isEnabled());
		assertEquals(meals + 1, server.store.rows("canteen_yc").size());
		assertEquals(spent + 12, (int) params.getJine());
	}

	@Test
	public void refusesACheckInOutsideTheTimeWindow() throws Exception {
		int meals = server.store.rows("canteen_yc").size();
		row("夜宵").findViewById(R.id.tv_tijiao).performClick();
		assertEquals("您提交的夜宵 套餐不在用餐时间范围内", ShadowToast.getTextOfLatestToast());
		assertEquals(meals, server.store.rows("canteen_yc").size());
	}
}
