package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixronix.dhjgjt.R;
import com.ixronix.label.LabelListActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.newUI.NoticeSession;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddMeetingActivityTest {
	private StubServer server;
	private AddMeetingActivity activity;

	@Before
	public void start() throws Exception {
		server = NoticeSession.login();
		// as the main screen's 发起会议 starts it
		activity = Robolectric.buildActivity(AddMeetingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddMeetingActivity.class).putExtra("tzlx", "ACK0")).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Members come from a label, as the label picker returns it (its file name). */
	private void pickMembers() throws Exception {
		StringUtil.writeFile("label_技术部", "{\"phone\":[\"13800000003\",\"13800000004\"],\"name\":[\"王强\",\"刘洋\"]}", activity);
		activity.findViewById(R.id.et_member).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(LabelListActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("filename", "label_技术部"));
		assertEquals("刘洋,王强", ((EditText) activity.findViewById(R.id.et_member)).getText().toString());
	}

	@Test
	public void addMeeting() throws Exception {
		type(R.id.et_title, "项目启动会");
		type(R.id.et_date, "2027-2-3");
		type(R.id.et_time, "9:30:00");
		type(R.id.et_content, "新项目启动，请准时参加。");
		pickMembers();
		activity.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Map<String, String> n = server.store.first("notices", "bt", "项目启动会");
		assertEquals("ACK0", n.get("tzlx"));
		assertEquals(NoticeSession.ME, n.get("czy"));
		List<Map<String, String>> members = server.store.find("meeting_members", "aid", n.get("aid"));
		assertEquals(2, members.size());
		assertEquals("2027-02-03 09:30:00", members.get(0).get("todotime"));
		// the author's next sync brings it into the meetings list
		NoticeSession.sync();
		MyDB db = new MyDB(activity);
		MyDB.open();
		assertTrue(db.isExistAID(n.get("aid")));
		server.store.rows("meeting_members").removeAll(members);
		server.store.rows("notices").remove(n);
	}

	@Test
	public void titleMissing() throws Exception {
		type(R.id.et_date, "2027-2-3");
		type(R.id.et_time, "9:30:00");
		type(R.id.et_content, "新项目启动，请准时参加。");
		pickMembers();
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入会议标题", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
