package com.ixronix.ContactsPlus;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.NoticeSession;
import com.ixronix.newUI.SalaryCompareActivity;

import java.text.SimpleDateFormat;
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

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SalaryActivityTest {
	private StubServer server;
	private Calendar last = Calendar.getInstance();
	private Calendar before = Calendar.getInstance();
	private final List<Map<String, String>> seeded = new java.util.ArrayList<Map<String, String>>();

	/** Slips of the last two months (the screen opens on last month). */
	@Before
	public void start() throws Exception {
		server = NoticeSession.login();
		seeded.addAll(server.store.rows("salary"));
		server.store.rows("salary").clear();
		last.add(Calendar.MONTH, -1);
		before.add(Calendar.MONTH, -2);
		slip(last, "9000");
		slip(before, "8500");
	}

	private void slip(Calendar c, String pay) {
		String m = new SimpleDateFormat("yyyyMM").format(c.getTime());
		server.store.insert("salary", Store.row("CX", NoticeSession.ME, "ZWYF", m, "key", "基本工资", "value", "8000"));
		server.store.insert("salary", Store.row("CX", NoticeSession.ME, "ZWYF", m, "key", "实发工资", "value", pay));
	}

	@After
	public void removeSlips() {
		server.store.rows("salary").clear();
		server.store.rows("salary").addAll(seeded);
	}

	/** Last month's slip; a month without one says so; the comparison puts two months side by side. */
	@Test
	public void slipAndComparison() throws Exception {
		// as the 工资单 tile starts it
		SalaryActivity a = Robolectric.buildActivity(SalaryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SalaryActivity.class)).setup().get();
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.salary_ll_view);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("[基本工资, 8000, 实发工资, 9000]", texts(rows).toString());

		GridView months = (GridView) a.findViewById(R.id.gridview);
		int none = (last.get(Calendar.MONTH) + 2) % 12;
		months.performItemClick(months.getAdapter().getView(none, null, months), none, 0);
		waitFor(() -> texts(rows).contains("暂时没有工资单！！！"));

		a.findViewById(R.id.tv_compare).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		SalaryCompareActivity c = Robolectric.buildActivity(SalaryCompareActivity.class, next).setup().get();
		GridView grid = (GridView) c.findViewById(R.id.gridview);
		for (Calendar m : new Calendar[] { last, before }) {
			android.widget.TextView year = (android.widget.TextView) c.findViewById(R.id.tv_year);
			year.setText(String.valueOf(m.get(Calendar.YEAR)));
			int p = m.get(Calendar.MONTH);
			grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, 0);
		}
		c.findViewById(R.id.tv_compare).performClick();
		LinearLayout content = (LinearLayout) c.findViewById(R.id.ll_content);
		waitFor(() -> content.getChildCount() == 2);
		assertEquals("[时间, 基本工资, 实发工资]", texts(c.findViewById(R.id.ll_title)).toString());
		List<String> all = texts(content);
		assertEquals(true, all.contains("9000") && all.contains("8500"));
	}
}
