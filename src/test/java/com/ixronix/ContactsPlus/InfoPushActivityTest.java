package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoPushActivityTest {

	/** The push history lists the messages sent to my group and to me, newest first. */
	@Test
	public void pushHistoryIsListed() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		InfoPushActivity a = Robolectric.buildActivity(InfoPushActivity.class).setup().get();
		final ListView l = a.getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null && l.getAdapter().getCount() == 2;
			}
		});
		TextView title = (TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.infopush_lv_tv_title);
		TextView time = (TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.infopush_lv_tv_content);
		assertEquals("您有一条待办流程：请假申请", title.getText().toString());
		assertEquals("2026-12-10 16:05:00", time.getText().toString());
	}
}
