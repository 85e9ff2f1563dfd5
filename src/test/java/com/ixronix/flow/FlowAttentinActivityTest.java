package com.ixronix.flow;

import static com.ixronix.form.FormSession.all;
import static com.ixronix.form.FormSession.text;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.form.FormSession;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The followed list, an instance in log-only view, a log entry's detail, and comments. */
@RunWith(RobolectricTestRunner.class)
public class FlowAttentinActivityTest {
	private StubServer s;

	@Before
	public void setUp() throws Exception {
		s = FormSession.login();
	}

	private Activity followedInstance() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FlowAttentinActivity.class).putExtra("task", "getattention");
		final Activity list = Robolectric.buildActivity(FlowAttentinActivity.class, in).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		int mine = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals("标题:看病")) {
				mine = i;
				assertEquals("发起人:张伟", ((TextView) row.findViewById(R.id.tv_owner)).getText().toString());
				assertEquals("当前环节:部门审批", ((TextView) row.findViewById(R.id.tv_taskname)).getText().toString());
			}
		}
		shadowOf(lv).performItemClick(mine);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("isOnlyLog", false));
		final Activity task = Robolectric.buildActivity(FlowTaskActivity.class, open).setup().get();
		waitFor(() -> text(task.getWindow().getDecorView(), "环节:申请\n操作:提交\n操作员:张伟") != null
				&& ((LinearLayout) task.findViewById(R.id.ll_link)).getChildCount() == 3);
		return task;
	}

	@Test
	public void aFollowedInstanceShowsItsStepsAndLogOnly() throws Exception {
		Activity task = followedInstance();
		assertEquals(null, task.findViewById(R.id.tv_submit));
		LinearLayout strip = (LinearLayout) task.findViewById(R.id.ll_link);
		assertEquals("王强\n(待办)", ((TextView) strip.getChildAt(1).findViewById(R.id.tv_choicename)).getText().toString());
	}

	@Test
	public void aLogEntryOpensTheDataItSaved() throws Exception {
		Activity task = followedInstance();
		text(task.getWindow().getDecorView(), "环节:申请\n操作:提交\n操作员:张伟").performClick();
		Intent in = shadowOf(task).getNextStartedActivity();
		final Activity detail = Robolectric.buildActivity(FlowLogDetailActivity.class, in).setup().get();
		waitFor(() -> all(detail.findViewById(R.id.ll_view)).stream()
				.anyMatch(v -> v instanceof TextView && ((TextView) v).getText().toString().contains("看病")));

		// the file saved with it downloads and opens
		android.widget.GridView files = (android.widget.GridView) all(detail.findViewById(R.id.ll_file)).stream()
				.filter(v -> v instanceof android.widget.GridView && ((android.widget.GridView) v).getAdapter() != null)
				.findFirst().get();
		shadowOf(files).performItemClick(0);
		Intent down = shadowOf(detail).getNextStartedActivity();
		assertEquals(FlowFileDownlaodActivity.class.getName(), down.getComponent().getClassName());
		assertEquals("诊断书.txt", down.getStringExtra("name"));
		final Activity d = Robolectric.buildActivity(FlowFileDownlaodActivity.class, down).setup().get();
		final TextView button = (TextView) d.findViewById(R.id.tv_download);
		button.performClick();
		waitFor(() -> "打开".equals(button.getText().toString()));
		assertEquals("门诊诊断书", new String(java.nio.file.Files.readAllBytes(new java.io.File(
				android.os.Environment.getExternalStorageDirectory() + "/dh/诊断书.txt").toPath()), "UTF-8"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
	}

	@Test
	public void aCommentIsRepliedToItsAuthor() throws Exception {
		Activity task = followedInstance();
		task.findViewById(R.id.tv_comment).performClick();
		Intent in = shadowOf(task).getNextStartedActivity();
		assertEquals("I3", in.getStringExtra("instid"));
		// the comments of the instance the seed has one on
		in.putExtra("instid", "I1");
		final Activity c = Robolectric.buildActivity(FlowCommentActivity.class, in).setup().get();
		final LinearLayout cmts = (LinearLayout) c.findViewById(R.id.ll_cmt);
		waitFor(() -> cmts.getChildCount() == 1);
		cmts.getChildAt(0).performClick();
		assertEquals("回复王强", ((EditText) c.findViewById(R.id.et_cmt)).getHint().toString());
		((EditText) c.findViewById(R.id.et_cmt)).setText("今天下午批");
		c.findViewById(R.id.tv_send).performClick();
		waitFor(() -> cmts.getChildCount() == 2);
		synchronized (s.store) {
			List<Map<String, String>> l = s.store.find("flow_comments", "instid", "I1");
			Map<String, String> last = l.get(l.size() - 1);
			assertEquals("13800000003", last.get("touser"));
			assertEquals(FormSession.ME, last.get("fromuser"));
			assertEquals("今天下午批", last.get("msg"));
		}
	}
}
