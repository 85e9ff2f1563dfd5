package com.ixronix.cateen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CanteenPaperActivityTest {

	/** The voucher as CanteenActivity would open it after a meal: type, period, date, count, price. */
	private CanteenPaperActivity open(String date) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CanteenPaperActivity.class).putExtra("yclx", "套餐")
				.putExtra("ycsj", "午餐").putExtra("date", date).putExtra("num", "2").putExtra("price", "24");
		return Robolectric.buildActivity(CanteenPaperActivity.class, i).setup().get();
	}

	private static String text(CanteenPaperActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysVoucherIsValid() {
		CanteenPaperActivity a = open(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		assertEquals("套餐", text(a, R.id.tv_yclx));
		assertEquals("2份", text(a, R.id.tv_num));
		assertEquals("24元", text(a, R.id.tv_price));
		assertEquals("有  效", text(a, R.id.tv_state));
		assertEquals("有效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherDaysVoucherHasExpired() {
		assertEquals("过  期", text(open("2026-12-02"), R.id.tv_state));
	}
}
