package com.ixronix.form;

import static com.ixronix.form.FormSession.text;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.ixronix.Picture.PicFileListActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.label.LabelListActivity;
import com.ixronix.myspark.activity.FilesActivity;
import com.ixronix.myspark.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {
	private StubServer s;
	private Activity a;

	@Before
	public void setUp() throws Exception {
		s = FormSession.login();
		// a label to send the notice to, as LabelSaveActivity writes it
		StringUtil.writeFile("label_办公室", "{\"phone\":\"[\\\"13800000002\\\"]\",\"name\":\"[\\\"李娜\\\"]\"}",
				RuntimeEnvironment.getApplication());
	}

	/** Opens the form of a type (the notice list's add button starts it so), once its fields are in. */
	private void start(Intent in, String firstField) throws Exception {
		a = Robolectric.buildActivity(FormActivity.class, in).setup().get();
		waitFor(() -> text(a.getWindow().getDecorView(), firstField) != null);
	}

	private void startNotice() throws Exception {
		start(new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("type", "TZ"), "点击输入标题");
	}

	private void type(String field, String value) {
		text(a.getWindow().getDecorView(), field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText(value);
		d.findViewById(R.id.tv_positive).performClick();
	}

	private void choose(String field, int item) throws Exception {
		text(a.getWindow().getDecorView(), field).performClick();
		// the option list, once the reply replaces the progress dialog
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowAlertDialog.reset();
	}

	private File file(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(name.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void fillsEveryKindOfFieldAndSendsTheForm() throws Exception {
		startNotice();
		type("点击输入标题", "周五消防演习");
		type("点击输入人数", "30");
		choose("点击选择区域", 0);
		choose("点击选择部门", 1);
		assertNotNull(text(a.getWindow().getDecorView(), "技术部"));

		// members from a label
		text(a.getWindow().getDecorView(), "点击选择接收人").performClick();
		Intent toLabels = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LabelListActivity.class.getName(), toLabels.getComponent().getClassName());
		Activity labels = Robolectric.buildActivity(LabelListActivity.class, toLabels).setup().get();
		shadowOf(((android.widget.ListView) labels.findViewById(R.id.list))).performItemClick(0);
		FormSession.result(a, toLabels, labels);
		assertNotNull(text(a.getWindow().getDecorView(), "李娜"));

		text(a.getWindow().getDecorView(), "点击选择日期").performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2026, 11, 25);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(text(a.getWindow().getDecorView(), "2026-12-25"));
		text(a.getWindow().getDecorView(), "点击选择时间").performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(text(a.getWindow().getDecorView(), "14:30:00"));

		// a picture from the album
		GridView pics = (GridView) FormSession.all(a.findViewById(R.id.ll_file)).stream()
				.filter(v -> v instanceof GridView).findFirst().get();
		shadowOf(pics).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PicFileListActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(3, album.getIntExtra("count", 0));
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(file("scene.jpg").getPath());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", imgs));
		waitFor(() -> pics.getAdapter().getCount() == 2);

		// a file from the file picker
		file("plan.txt");
		GridView files = (GridView) FormSession.all(a.findViewById(R.id.ll_file)).stream()
				.filter(v -> v instanceof GridView && v != pics).findFirst().get();
		shadowOf(files).performItemClick(0);
		Intent toFiles = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(FilesActivity.class, toFiles).setup().get();
		android.widget.ListView rows = (android.widget.ListView) picker.findViewById(R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).equals("plan.txt"))
				shadowOf(rows).performItemClick(i);
		FormSession.result(a, toFiles, picker);
		waitFor(() -> files.getAdapter().getCount() == 2);

		a.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> rec;
		synchronized (s.store) {
			java.util.List<Map<String, String>> l = s.store.find("form_records", "bt", "周五消防演习");
			rec = l.get(l.size() - 1);
		}
		assertEquals("TZ", rec.get("tzlx"));
		assertEquals("北京", rec.get("qy"));
		assertEquals("技术部", rec.get("bm"));
		assertEquals("13800000002", rec.get("ry"));
		assertEquals("2026-12-25", rec.get("rq"));
		assertEquals("14:30:00", rec.get("sj"));
		assertEquals("张伟", rec.get("fbr"));
		assertEquals("scene.jpg", new String(s.store.files.get(rec.get("pic1")), "UTF-8"));
		assertEquals("plan.txt", new String(s.store.files.get(rec.get("fj1")), "UTF-8"));
	}

	@Test
	public void aRequiredFieldLeftEmptyStopsTheSend() throws Exception {
		startNotice();
		int sent = FormSession.requests(s, "BaseQuestServ:SubmitForm").size();
		type("点击输入标题", "周五消防演习");
		a.findViewById(R.id.tv_submit).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请完成"));
		assertTrue(!a.isFinishing());
		assertEquals(sent, FormSession.requests(s, "BaseQuestServ:SubmitForm").size());
	}

	@Test
	public void changingTheRegionClearsTheDepartmentPickedForIt() throws Exception {
		startNotice();
		choose("点击选择区域", 0);
		choose("点击选择部门", 0);
		choose("北京", 1);
		assertNotNull(text(a.getWindow().getDecorView(), "上海"));
		assertNotNull(text(a.getWindow().getDecorView(), "点击选择部门"));
	}

	@Test
	public void aFormAskingForThePlaceWaitsForAFixAndSendsIt() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// the query page's menu opens the sign-in form
		Intent query = new Intent(RuntimeEnvironment.getApplication(), FormQueryActivity.class).putExtra("type", "searchqd");
		Activity q = Robolectric.buildActivity(FormQueryActivity.class, query).setup().get();
		waitFor(() -> q.findViewById(R.id.iv_add).getVisibility() == android.view.View.VISIBLE);
		q.findViewById(R.id.iv_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		start(shadowOf(q).getNextStartedActivity(), "点击输入备注");
		type("点击输入备注", "到岗");
		GridView pics = (GridView) FormSession.all(a.findViewById(R.id.ll_file)).stream()
				.filter(v -> v instanceof GridView).findFirst().get();
		shadowOf(pics).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(file("desk.jpg").getPath());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", imgs));
		waitFor(() -> pics.getAdapter().getCount() == 2);

		a.findViewById(R.id.tv_submit).performClick();
		assertEquals("请完成位置的数据", ShadowToast.getTextOfLatestToast());

		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(116.39);
		fix.setLatitude(39.91);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> a.isFinishing());
		Map<String, String> rec;
		synchronized (s.store) {
			java.util.List<Map<String, String>> l = s.store.find("form_records", "bz", "到岗");
			rec = l.get(l.size() - 1);
		}
		assertEquals("uplinkqd", rec.get("tzlx"));
		assertEquals("116.39", rec.get("x"));
		assertEquals("39.91", rec.get("y"));
		assertEquals("bd09", rec.get("gpstype"));
		assertTrue(rec.get("pic").contains(rec.get("pic1")));
		assertEquals("desk.jpg", new String(s.store.files.get(rec.get("pic1")), "UTF-8"));
	}
}
