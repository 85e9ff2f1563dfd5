package com.ixronix.flow;

import static com.ixronix.form.FormSession.all;
import static com.ixronix.form.FormSession.text;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ChoicePeopleActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.form.FormSession;
import com.ixronix.myspark.activity.FilesActivity;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The to-do list, a task handled through its screen, sending back, and a new instance. */
@RunWith(RobolectricTestRunner.class)
public class FlowTaskActivityTest {
	private StubServer s;

	@Before
	public void setUp() throws Exception {
		s = FormSession.login();
	}

	private ActivityController<FlowCheckActivity> lc;

	private Activity todo() throws Exception {
		lc = Robolectric.buildActivity(FlowCheckActivity.class).setup();
		final Activity list = lc.get();
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() > 0);
		return list;
	}

	private int rowOf(Activity list, String instname) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().contains(instname))
				return i;
		}
		return -1;
	}

	/** Whether a call of the app's network helper is still on its way (its thread still runs). */
	private static boolean calling() {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().startsWith(MyNetProcess.class.getName() + "$"));
	}

	private Activity open(Activity list, String instname) throws Exception {
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(rowOf(list, instname));
		Intent in = shadowOf(list).getNextStartedActivity();
		int docs = FormSession.requests(s, "/flow_com/task/getdata").size();
		final Activity task = Robolectric.buildActivity(FlowTaskActivity.class, in).setup().get();
		// the saved document's reply rebuilds the inputs: it is in once the app's calls have ended
		waitFor(() -> FormSession.requests(s, "/flow_com/task/getdata").size() > docs && !calling());
		waitFor(() -> text(task.getWindow().getDecorView(), "点击选择审批意见") != null
				&& ((LinearLayout) task.findViewById(R.id.ll_link)).getChildCount() == 3);
		return task;
	}

	private void type(Activity a, String field, String value) {
		text(a.getWindow().getDecorView(), field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText(value);
		d.findViewById(R.id.tv_positive).performClick();
	}

	private void action(Activity a, String field, String label) {
		text(a.getWindow().getDecorView(), field).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
			if (label.equals(d.getListView().getAdapter().getItem(i).toString()))
				shadowOf(d).clickOnItem(i);
		ShadowAlertDialog.reset();
	}

	/** Picks a person for a step of the strip through the people chooser the app opens. */
	private void pickHandler(Activity task, int step, String name) throws Exception {
		LinearLayout strip = (LinearLayout) task.findViewById(R.id.ll_link);
		strip.getChildAt(step).findViewById(R.id.iv_link).performClick();
		Intent in = shadowOf(task).getNextStartedActivityForResult().intent;
		final Activity chooser = Robolectric.buildActivity(ChoicePeopleActivity.class, in).setup().get();
		final ListView lv = ((android.app.ListActivity) chooser).getListView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (all(lv.getAdapter().getView(i, null, lv)).stream()
					.anyMatch(v -> v instanceof TextView && name.equals(((TextView) v).getText().toString())))
				shadowOf(lv).performItemClick(i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		FormSession.result(task, in, chooser);
	}

	private Map<String, String> step(String instid, String taskcode) {
		synchronized (s.store) {
			for (Map<String, String> t : s.store.find("flow_steps", "instid", instid))
				if (t.get("taskcode").equals(taskcode))
					return t;
		}
		return null;
	}

	/** A tap on the grid's empty cell, and the file picked in the file list. */
	private void attach(Activity task, GridView files, String name) throws Exception {
		shadowOf(files).performItemClick(0);
		Intent toFiles = shadowOf(task).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(FilesActivity.class, toFiles).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).equals(name))
				shadowOf(rows).performItemClick(i);
		FormSession.result(task, toFiles, picker);
	}

	private File file(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(name.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void aTaskHandledWithPicturesFilesAndTheNextHandlerLeavesTheToDoList() throws Exception {
		Activity list = todo();
		int before = ((ListView) list.findViewById(R.id.list)).getAdapter().getCount();
		Activity task = open(list, "参加培训");
		assertEquals("请假申请", ((TextView) task.findViewById(R.id.tv_title)).getText().toString());
		type(task, "点击选择审批意见", "同意参加");
		action(task, "点击选择操作", "同意");

		GridView pics = (GridView) all(task.findViewById(R.id.ll_file)).stream().filter(v -> v instanceof GridView)
				.findFirst().get();
		shadowOf(pics).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(task).getNextStartedActivityForResult().intent;
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(file("receipt.jpg").getPath());
		shadowOf(task).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", imgs));
		waitFor(() -> pics.getAdapter().getCount() == 2);

		file("certificate.txt");
		GridView files = (GridView) all(task.findViewById(R.id.ll_file)).stream()
				.filter(v -> v instanceof GridView && v != pics).findFirst().get();
		attach(task, files, "certificate.txt");
		waitFor(() -> files.getAdapter().getCount() == 1 || files.getAdapter().getCount() == 2);

		pickHandler(task, 2, "李娜");
		assertEquals("李娜", ((TextView) ((LinearLayout) task.findViewById(R.id.ll_link)).getChildAt(2)
				.findViewById(R.id.tv_choicename)).getText().toString());

		task.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> task.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000002", step("I2", "T3").get("taskuser"));
		assertEquals("1", step("I2", "T3").get("state"));
		assertEquals("2", step("I2", "T2").get("state"));
		Map<String, String> doc;
		synchronized (s.store) {
			List<Map<String, String>> logs = s.store.find("flow_logs", "instid", "I2");
			Map<String, String> log = logs.get(logs.size() - 1);
			assertEquals("同意", log.get("actionname"));
			assertEquals("同意参加", log.get("msg"));
			doc = s.store.first("flow_docs", "docid", log.get("docid"));
		}
		assertTrue(doc.get("json").contains("receipt.jpg"));
		assertTrue(doc.get("json").contains("certificate.txt"));

		// back on the to-do list the task is gone
		lc.pause().resume();
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == before - 1);
		assertEquals(-1, rowOf(list, "参加培训"));
		// and its log shows the step just handled
		Intent log = new Intent(RuntimeEnvironment.getApplication(), FlowTaskActivity.class).putExtra("instid", "I2")
				.putExtra("flowcode", "FL001").putExtra("isOnlyLog", true);
		final Activity logs = Robolectric.buildActivity(FlowTaskActivity.class, log).setup().get();
		waitFor(() -> text(logs.getWindow().getDecorView(), "环节:部门审批\n操作:同意\n操作员:张伟\n意见:同意参加") != null);
	}

	@Test
	public void theOnlyApprovalFileAttachedCanBeDeletedAgain() throws Exception {
		Activity task = open(todo(), "参加培训");
		file("certificate.txt");
		GridView pics = (GridView) all(task.findViewById(R.id.ll_file)).stream().filter(v -> v instanceof GridView)
				.findFirst().get();
		GridView files = (GridView) all(task.findViewById(R.id.ll_file)).stream()
				.filter(v -> v instanceof GridView && v != pics).findFirst().get();
		attach(task, files, "certificate.txt");
		// 审批附件 takes one file: its one cell shows the file, with no empty cell left
		waitFor(() -> shadowOf(((ImageView) files.getAdapter().getView(0, null, files).findViewById(R.id.iv_pic))
				.getDrawable()).getCreatedFromResId() == R.drawable.filetype);
		assertEquals(1, files.getAdapter().getCount());
		shadowOf(files).performItemClick(0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除此文件吗？", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
		confirm.findViewById(R.id.tv_ok).performClick();
		// the empty cell is back: it opens the file picker again
		shadowOf(files).performItemClick(0);
		assertEquals(FilesActivity.class.getName(),
				shadowOf(task).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aRequiredInputLeftEmptyStopsTheSubmit() throws Exception {
		Activity task = open(todo(), "回老家探亲");
		int sent = FormSession.requests(s, "/flow_com/task/submit").size();
		action(task, "点击选择操作", "办结");
		task.findViewById(R.id.tv_submit).performClick();
		assertEquals("请完成审批意见的数据", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, FormSession.requests(s, "/flow_com/task/submit").size());
	}

	@Test
	public void sendingATaskBackReturnsItToTheStepBefore() throws Exception {
		Activity task = open(todo(), "休年假");
		type(task, "点击选择审批意见", "请补充天数");
		action(task, "点击选择操作", "退回");
		task.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> task.isFinishing());
		assertEquals("0", step("I4", "T3").get("state"));
		assertEquals("1", step("I4", "T2").get("state"));
		assertEquals("13800000003", step("I4", "T2").get("taskuser"));
	}

	@Test
	public void aRepeatingGroupEditedInItsScreenComesBackIntoANewInstance() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FlowTaskActivity.class).putExtra("flowcode", "FL001");
		final Activity task = Robolectric.buildActivity(FlowTaskActivity.class, in).setup().get();
		waitFor(() -> text(task.getWindow().getDecorView(), "点击选择费用明细") != null);
		type(task, "点击选择事由", "出差");
		action(task, "点击选择天数", "2天");
		text(task.getWindow().getDecorView(), "点击选择开始日期").performClick();
		((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		action(task, "点击选择操作", "提交");

		text(task.getWindow().getDecorView(), "点击选择费用明细").performClick();
		Intent toArray = shadowOf(task).getNextStartedActivityForResult().intent;
		Activity array = Robolectric.buildActivity(FlowArrayTyepActivity.class, toArray).setup().get();
		type(array, "点击输入项目", "车票");
		type(array, "点击输入金额", "300");
		array.findViewById(R.id.tv_submit).performClick();
		FormSession.result(task, toArray, array);
		assertTrue(all(task.findViewById(R.id.ll_view)).stream().anyMatch(
				v -> v instanceof TextView && ((TextView) v).getText().toString().contains("项目:车票")));

		pickHandler(task, 1, "王强");
		task.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> task.isFinishing());
		Map<String, String> inst;
		synchronized (s.store) {
			List<Map<String, String>> all = s.store.find("flow_insts", "instname", "出差");
			inst = all.get(all.size() - 1);
			Map<String, String> doc = s.store.first("flow_docs", "docid", inst.get("docid"));
			assertTrue(doc.get("json").contains("车票"));
		}
		assertEquals(FormSession.ME, inst.get("owner"));
		assertEquals("13800000003", step(inst.get("instid"), "T2").get("taskuser"));
		assertEquals("1", step(inst.get("instid"), "T2").get("state"));
	}

	@Test
	public void aFlowPushOpensItsTaskThroughTheWelcomeScreen() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("params", android.content.Context.MODE_PRIVATE).edit().putBoolean("IsLogin", true).commit();
		// the push as the push service hands it to the app's receiver
		String data = "{\"alert\":\"您有新的待办：请假申请\",\"action\":\"com.ixronix.flow.Notice\",\"taskcode\":\"T3\","
				+ "\"instid\":\"I1\",\"flowcode\":\"FL001\",\"taskid\":\"K3\",\"docid\":\"D1\"}";
		app.sendBroadcast(new Intent("com.ixronix.flow.Notice").putExtra("com.avos.avoscloud.Data", data));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.NotificationManager nm = (android.app.NotificationManager) app
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		List<android.app.Notification> shown = shadowOf(nm).getAllNotifications();
		Intent tap = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
		Activity welcome = Robolectric.buildActivity(com.ixronix.ContactsPlus.WelcomeActivity.class, tap).setup().get();
		Intent open = shadowOf(welcome).getNextStartedActivity();
		assertEquals(FlowTaskActivity.class.getName(), open.getComponent().getClassName());
		final Activity task = Robolectric.buildActivity(FlowTaskActivity.class, open).setup().get();
		waitFor(() -> text(task.getWindow().getDecorView(), "点击选择审批意见") != null
				&& ((LinearLayout) task.findViewById(R.id.ll_link)).getChildCount() == 3);
		assertEquals("主任审批", ((TextView) ((LinearLayout) task.findViewById(R.id.ll_link)).getChildAt(2)
				.findViewById(R.id.tv_stepname)).getText().toString());
	}
}
