package com.ixronix.newUI;

import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.Directory;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.RecommendActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.download.DownloadService;
import com.ixronix.step.StepService;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private Application app;
	private StubServer server;

	@Before
	public void login() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Directory.login(app);
		GlobalVariable.PACKAGE_NAME = app.getPackageName(); // as the main screen sets them
		GlobalVariable.PACKAGE_CODE = "1";
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static CheckBox row(RecommendActivity r, int i) {
		ListView l = r.getListView();
		l.measure(0, 0);
		l.layout(0, 0, 480, 2000);
		return (CheckBox) l.getChildAt(i).findViewById(R.id.cb_rec_item_is);
	}

	/** The header shows me from the directory; a switch turned in the options stays so after the screen is reopened. */
	@Test
	public void headerAndSwitchesKeptAcrossRestarts() throws Exception {
		Directory.download(app);
		SettingActivity s = open();
		assertEquals("张伟", ((TextView) s.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("北京 示例集团@办公室", ((TextView) s.findViewById(R.id.tv_bmmc)).getText().toString());

		s.findViewById(R.id.ll_setting).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		ActivityController<RecommendActivity> c = Robolectric.buildActivity(RecommendActivity.class, next).setup();
		RecommendActivity r = c.get();
		assertEquals("来电显示", ((TextView) r.getListView().getAdapter().getView(3, null, null)
				.findViewById(R.id.tv_rec_item_name)).getText().toString());
		assertTrue(row(r, 3).isChecked());
		assertFalse(row(r, 5).isChecked());
		for (int i : new int[] { 3, 5 })
			r.getListView().performItemClick(r.getListView().getChildAt(i), i, i);
		assertFalse(row(r, 3).isChecked());
		c.pause().stop().destroy();

		RecommendActivity again = Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
		assertFalse(row(again, 3).isChecked());
		assertTrue(row(again, 5).isChecked());
		assertEquals("1", app.getSharedPreferences("params", Context.MODE_PRIVATE).getString("IsGesturePassword", ""));
	}

	/** A newer version on the update server: the dialog, then the apk downloads with progress and the installer opens. */
	@Test
	public void appUpdateFoundDownloadedAndInstalled() throws Exception {
		Map<String, String> v = server.store.first("app_versions", "app", app.getPackageName());
		v.put("bbh", "2");
		v.put("desc", "新增手势密码");
		try {
			new File(Environment.getExternalStorageDirectory(), "dh/.apk").mkdirs(); // the start makes it
			SettingActivity s = open();
			s.findViewById(R.id.ll_update_app).performClick();
			AlertDialog d = waitForDialog("新增手势密码");
			assertEquals("新增手势密码", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			Intent start = shadowOf(s).getNextStartedService();
			assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
			assertEquals("http://www.shortnum.example/dhtxl_client/apk/dhjgjt.apk", start.getStringExtra("url"));
			Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Intent i = shadowOf(app).peekNextStartedActivity();
					return i != null && Intent.ACTION_VIEW.equals(i.getAction());
				}
			});
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals(64 * 1024, apk.length());
			assertEquals("文件已下载完毕,点击安装",
					shadowOf(shadowOf(nm).getNotification(9909)).getContentText().toString());
		} finally {
			v.put("bbh", "1");
			v.put("desc", "当前版本");
		}
	}

	/** Steps counted from the accelerometer (1.5 s apart at least) show in the settings. */
	@Test
	public void stepsCountedAndShown() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(acc);
		StepService.step = null; // a detector of an earlier test
		Robolectric.buildService(StepService.class).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StepService.step != null && StepService.step.steplistener != null;
			}
		});
		float[] z = { 14.8f, 4.8f, 14.8f, 4.8f, 14.8f };
		for (float v : z)
			shake(shadow, acc, v);
		Thread.sleep(1600);
		shake(shadow, acc, 4.8f);
		shake(shadow, acc, 14.8f);

		SettingActivity s = open();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"0步".equals(((TextView) s.findViewById(R.id.tv_step)).getText().toString());
			}
		});
		assertEquals("2步", ((TextView) s.findViewById(R.id.tv_step)).getText().toString());
	}

	private static void shake(ShadowSensorManager shadow, Sensor acc, float z) {
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, z }).build());
	}
}
