package com.ixronix.newUI;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static com.ixronix.newUI.NoticeSession.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiNotificationActivityTest {

	/** The 新闻中心 tile: one page per sub-category; a notice of the page opens. */
	@Test
	public void subCategoryPages() throws Exception {
		NoticeSession.login();
		MultiNotificationActivity a = Robolectric.buildActivity(MultiNotificationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MultiNotificationActivity.class).putExtra("tzlx", "MULTnews")
						.putExtra("title", "新闻中心")).setup().get();
		waitFor(() -> withText(a.findViewById(R.id.viewpager), R.id.tv_title, "集团召开年度工作会议") != null);
		assertEquals("新闻中心", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("[新闻, 通知]", texts(a.findViewById(R.id.ll_container)).toString());
		android.view.View row = withText(a.findViewById(R.id.viewpager), R.id.tv_title, "集团召开年度工作会议");
		while (!(row.getParent() instanceof android.widget.ListView))
			row = (android.view.View) row.getParent();
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(notifyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("AID"));
	}
}
