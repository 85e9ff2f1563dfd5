package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	Application app;

	@Before
	public void setUp() {
		StubServer.get();
		app = RuntimeEnvironment.getApplication();
		StartSteps.loggedIn(app);
	}

	@Test
	public void splashShowsTheStartPictureCountsDownAndSkips() throws Exception {
		// the main screen fetches the start picture of the company; the next start shows it
		File pic = new File(Environment.getExternalStorageDirectory(), "dh/.temp/start1.png");
		// a picture left by another test would be taken as this download before its info is stored
		pic.delete();
		new StartInfo(app, "").getData();
		// a download still running from another test may write the picture first: wait for the info too
		ParamMng params = new ParamMng(app);
		params.init();
		waitFor(() -> pic.length() > 0 && params.getStartInfo().length() > 0);
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView iv = (ImageView) a.findViewById(R.id.welcom_view);
		assertEquals(96, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		TextView time = (TextView) a.findViewById(R.id.tv_time);
		// the seconds as shown, one a second: 3, then 2
		List<String> shown = new ArrayList<String>();
		waitFor(() -> {
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(time.getText().toString()))
				shown.add(time.getText().toString());
			return shown.contains("2");
		});
		assertTrue(shown.toString(), shown.indexOf("3") >= 0 && shown.indexOf("3") + 1 == shown.indexOf("2"));
		View skip = a.findViewById(R.id.ll_jump);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertEquals(ContactsPlusActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void secondStartGoesStraightToTheMainScreen() throws Exception {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		StartSteps.next(a, ContactsPlusActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void accountStateMessages() throws Exception {
		String[][] states = { { "com.ixronix.ContactsPlus.DESTROY", "示例集团已注销，如需安装请连接\nwww.download.example获得最新版本" },
				{ "com.ixronix.ContactsPlus.PAUSE", "示例集团已暂停使用，如需开通请与运营商联系" },
				{ "com.ixronix.ContactsPlus.REGAIN", "示例集团已恢复使用，感谢您的使用" } };
		for (String[] s : states) {
			// as the push receiver keeps it
			app.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("PhoneState", s[0]).commit();
			WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			AlertDialog d = waitForDialog(s[1]);
			assertEquals(s[1], shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(() -> a.isFinishing());
		}
		// restored: the app goes on to the main screen and forgets the state
		assertEquals(ContactsPlusActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", app.getSharedPreferences("params", Context.MODE_PRIVATE).getString("PhoneState", null));
	}
}
