package com.ixronix.cateen;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CanteenRecordActivityTest {
	private CanteenRecordActivity activity;

	@Before
	public void login() {
		StubServer.get();
		CanteenNewActivityTest.login(RuntimeEnvironment.getApplication());
	}

	/** Opens the records the way the canteen screen does: 记录, then one of its two items. */
	private void open(int which) throws Exception {
		CanteenActivity canteen = Robolectric.buildActivity(CanteenActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CanteenActivity.class)).setup().get();
		canteen.findViewById(R.id.tv_record).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(which);
		Intent next = shadowOf(canteen).getNextStartedActivity();
		activity = Robolectric.buildActivity(CanteenRecordActivity.class, next).setup().get();
		waitFor(() -> list().getCount() > 0 && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list);
	}

	private String cell(int row, int id) {
		View v = list().getAdapter().getView(row, null, list());
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void mealRecordsShowPriceAndStateAndFilterByPeriodAndType() throws Exception {
		open(0);
		assertEquals("用餐记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		int last = list().getCount() - 1;
		assertEquals("2026-12-02", cell(last, R.id.tv_date));
		assertEquals("12元", cell(last, R.id.tv_price));
		assertEquals("过  期", cell(last, R.id.tv_state));

		filter("自助餐", "午餐");
		assertEquals(0, list().getCount());
		filter("套餐", "午餐");
		assertEquals("套餐", cell(0, R.id.tv_yclx));
		assertEquals("午餐", cell(0, R.id.tv_ycsj));
	}

	/** 筛选: picks a meal type and a period in the dialog and confirms. */
	private void filter(String type, String period) {
		activity.findViewById(R.id.tv_search).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		select((Spinner) d.findViewById(R.id.et_lx), type);
		select((Spinner) d.findViewById(R.id.et_sd), period);
		d.findViewById(R.id.tv_positive).performClick();
	}

	@SuppressWarnings("unchecked")
	private void select(Spinner s, String item) {
		s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(item));
	}

	@Test
	public void reservationRecordsHideThePrice() throws Exception {
		open(1);
		assertEquals("预约记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		View v = list().getAdapter().getView(list().getCount() - 1, null, list());
		assertEquals("2026-12-02", ((TextView) v.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.re_price).getVisibility());
	}
}
