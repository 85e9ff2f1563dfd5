package com.ixronix.ContactsPlus;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.NoticeSession;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/** A comment-type notice: its comments and likes; an empty comment is refused; comment, like, reply. */
	@Test
	public void commentLikeReply() throws Exception {
		StubServer server = NoticeSession.login();
		// as the comment meetings list opens a row
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("tzlx", "CMT1").putExtra("AID", "8"))
				.setup().get();
		LinearLayout comments = (LinearLayout) a.findViewById(R.id.comment_container);
		TextView praise = (TextView) a.findViewById(R.id.praise);
		waitFor(() -> comments.getChildCount() == 1);
		assertEquals("[王强: , 希望多一些川菜。]", texts(comments).toString());
		assertEquals("刘洋觉得很赞", praise.getText().toString());

		EditText input = (EditText) a.findViewById(R.id.et_comment);
		a.findViewById(R.id.sendcomment).performClick();
		assertEquals("评论信息不能为空", ShadowToast.getTextOfLatestToast());

		input.setText("赞成");
		a.findViewById(R.id.sendcomment).performClick();
		waitFor(() -> comments.getChildCount() == 2);
		assertEquals("[王强: , 希望多一些川菜。, 我: , 赞成]", texts(comments).toString());

		a.findViewById(R.id.iv_greater).performClick();
		waitFor(() -> praise.getText().toString().equals("刘洋,我觉得很赞"));

		comments.getChildAt(0).performClick();
		assertEquals("回复王强", input.getHint().toString());
		input.setText("同意");
		a.findViewById(R.id.sendcomment).performClick();
		waitFor(() -> comments.getChildCount() == 3);
		assertEquals("我回复王强: ", ((TextView) ((LinearLayout) comments.getChildAt(2)).getChildAt(0)).getText().toString());
		List<Map<String, String>> rows = server.store.find("comments", "tzid", "8");
		assertEquals(NoticeSession.ME, rows.get(rows.size() - 1).get("ch"));
		assertEquals("13800000003", rows.get(rows.size() - 1).get("fhch"));
		server.store.rows("comments").removeIf(r -> NoticeSession.ME.equals(r.get("ch")));
	}
}
