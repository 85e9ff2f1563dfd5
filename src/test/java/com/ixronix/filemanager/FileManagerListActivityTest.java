package com.ixronix.filemanager;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.form.FormSession;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notice's file downloaded, then listed under its notice type among the received files. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerListActivityTest {
	private File local = new File(Environment.getExternalStorageDirectory() + "/dh/会议议程.doc");

	@Before
	public void setUp() throws Exception {
		FormSession.login();
		RuntimeEnvironment.getApplication().getSharedPreferences("params", Context.MODE_PRIVATE).edit()
				.putString("dm_tzlx", "[{\"dmbh\":\"TZ\",\"dmnr\":\"通知\"},{\"dmbh\":\"ACK0\",\"dmnr\":\"会议\"}]").commit();
		// a meeting's attachment link, as the meeting screen opens it
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class).putExtra("aid", "6")
				.putExtra("tzlx", "ACK0").putExtra("url", "http://www.shortnum.example/dh/upload/file/yc.doc")
				.putExtra("name", "会议议程.doc").putExtra("tzmc", "").putExtra("title", "季度安全会议").putExtra("postfix", "doc");
		final Activity d = Robolectric.buildActivity(FileDownloadActivity.class, in).setup().get();
		final TextView button = (TextView) d.findViewById(R.id.tv_download);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		waitFor(() -> "打开".equals(button.getText().toString()));
		assertEquals("下载完成", ((TextView) d.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
	}

	private View row(Activity files) {
		ListView lv = (ListView) files.findViewById(R.id.listview);
		return lv.getChildAt(0);
	}

	@Test
	public void aDownloadedFileIsListedUnderItsTypeAndOpens() throws Exception {
		assertEquals("季度安全会议议程", new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
		Activity files = Robolectric.buildActivity(FileManagerListActivity.class).setup().get();
		LinearLayout tabs = (LinearLayout) files.findViewById(R.id.ll_container);
		assertEquals(1, tabs.getChildCount());
		assertEquals("会议", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("会议议程.doc", ((TextView) row(files).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("标题:季度安全会议", ((TextView) row(files).findViewById(R.id.tv_title)).getText().toString());
		shadowOf((ListView) files.findViewById(R.id.listview)).performItemClick(0);
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(local.getPath(), open.getData().getPath());
	}

	@Test
	public void aFileNoLongerOnTheDeviceGoesToItsDownload() throws Exception {
		local.delete();
		Activity files = Robolectric.buildActivity(FileManagerListActivity.class).setup().get();
		shadowOf((ListView) files.findViewById(R.id.listview)).performItemClick(0);
		Intent again = shadowOf(files).getNextStartedActivity();
		assertEquals(FileDownloadActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("http://www.shortnum.example/dh/upload/file/yc.doc", again.getStringExtra("url"));
		Activity d = Robolectric.buildActivity(FileDownloadActivity.class, again).setup().get();
		assertEquals("下载", ((TextView) d.findViewById(R.id.tv_download)).getText().toString());
	}
}
