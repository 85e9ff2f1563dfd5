package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketingActivityTest {

	/** The company's sites are listed; a tap opens the news site in the company web screen. */
	@Test
	public void siteOpensInTheWebScreen() {
		MarketingActivity a = Robolectric.buildActivity(MarketingActivity.class).setup().get();
		ListView l = a.getListView();
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("示例新闻网", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.marketing_lv_tv_name))
				.getText().toString());
		l.performItemClick(null, 1, 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://news.company.example/", web.getStringExtra("URL"));
	}
}
