package com.ixronix.flow;

import static com.ixronix.form.FormSession.text;
import static com.ixronix.form.FormSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.ixronix.dhjgjt.R;
import com.ixronix.form.FormActivity;
import com.ixronix.form.FormSession;
import com.ixronix.label.LabelListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzShotTmpTest {
	static void shot(Activity a, String name) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/shot_" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void shots() throws Exception {
		FormSession.login();
		android.content.Context app = RuntimeEnvironment.getApplication();
		final Activity lc = Robolectric.buildActivity(com.ixronix.label.LabelCreateActivity.class).setup().get();
		shot(lc, "labelcreate");
		Intent in = new Intent(app, com.ixronix.label.LabelSaveActivity.class).putExtra("json",
				"{\"phone\":[\"13800000002\",\"13800000003\"],\"name\":[\"李娜\",\"王强\"]}");
		shot(Robolectric.buildActivity(com.ixronix.label.LabelSaveActivity.class, in).setup().get(), "labelsave");
		com.ixronix.myspark.util.StringUtil.writeFile("label_办公室", "{\"phone\":\"[\\\"13800000002\\\"]\",\"name\":\"[\\\"李娜\\\"]\"}", app);
		shot(Robolectric.buildActivity(LabelListActivity.class).setup().get(), "labellist");
		in = new Intent(app, com.ixronix.form.FormQueryActivity.class).putExtra("type", "searchqd");
		final Activity q = Robolectric.buildActivity(com.ixronix.form.FormQueryActivity.class, in).setup().get();
		waitFor(() -> text(q.getWindow().getDecorView(), "查看签到记录") != null);
		shot(q, "query");
		in = new Intent(app, com.ixronix.form.FormDataShowActivity.class).putExtra("type", "listqd");
		final Activity ds = Robolectric.buildActivity(com.ixronix.form.FormDataShowActivity.class, in).setup().get();
		Thread.sleep(800);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shot(ds, "records");
		in = new Intent(app, FlowArrayTyepActivity.class).putExtra("template", "[{\"name\":\"item\",\"title\":\"项目\"},{\"name\":\"amount\",\"title\":\"金额\"}]").putExtra("tag", "detail");
		shot(Robolectric.buildActivity(FlowArrayTyepActivity.class, in).setup().get(), "array");
		in = new Intent(app, com.ixronix.filemanager.FileDownloadActivity.class).putExtra("aid", "6")
				.putExtra("tzlx", "ACK0").putExtra("url", "http://www.shortnum.example/dh/upload/file/yc.doc")
				.putExtra("name", "会议议程.doc").putExtra("tzmc", "").putExtra("title", "季度安全会议").putExtra("postfix", "doc");
		shot(Robolectric.buildActivity(com.ixronix.filemanager.FileDownloadActivity.class, in).setup().get(), "download");
		app.getSharedPreferences("params", 0).edit().putString("dm_tzlx", "[{\"dmbh\":\"ACK0\",\"dmnr\":\"会议\"},{\"dmbh\":\"TZ\",\"dmnr\":\"通知\"}]").commit();
		com.ixronix.myspark.util.StringUtil.writeFile("file_manage_data", "{\"ACK0\":\"[{\\\"name\\\":\\\"会议议程.doc\\\",\\\"title\\\":\\\"季度安全会议\\\",\\\"tzmc\\\":\\\"\\\",\\\"postfix\\\":\\\"doc\\\"}]\",\"TZ\":\"[]\"}", app);
		shot(Robolectric.buildActivity(com.ixronix.filemanager.FileManagerListActivity.class).setup().get(), "files");
		in = new Intent(app, com.ixronix.form.FormActivity.class).putExtra("type", "TZ");
		final Activity f = Robolectric.buildActivity(com.ixronix.form.FormActivity.class, in).setup().get();
		waitFor(() -> text(f.getWindow().getDecorView(), "点击输入标题") != null);
		((android.widget.ScrollView) f.findViewById(R.id.ll_view).getParent()).scrollTo(0, 5000);
		shot(f, "formbottom");
	}
}
