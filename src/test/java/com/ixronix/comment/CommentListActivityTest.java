package com.ixronix.comment;

import static com.ixronix.newUI.NoticeSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixronix.ContactsPlus.CommentActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.NoticeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	/** The comment-notice list (nothing in the app reaches it): rows of the type; a row opens and is marked read. */
	@Test
	public void listOpensComments() throws Exception {
		NoticeSession.login();
		CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("tzlx", "CMT1")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).toString(), texts(row).contains("食堂菜品征集意见"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());
		list.performItemClick(row, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("AID"));
		MyDB db = new MyDB(a);
		MyDB.open();
		assertTrue(db.getNotificationAId(8));
	}
}
