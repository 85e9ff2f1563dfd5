package com.ixronix.gesturelock;

import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.WelcomeActivity;
import com.ixronix.dhjgjt.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GestureEditActivityTest {

	private static Intent waitForStart(Activity from) throws Exception {
		return waitForValue(() -> shadowOf(from).getNextStartedActivity());
	}

	/** Draws through the points (0-8, rows of three) as a finger would. */
	private static void draw(Activity a, int... points) {
		View g = ((FrameLayout) a.findViewById(R.id.gesture_container)).getChildAt(0);
		int w = g.getWidth(), h = g.getHeight();
		for (int k = 0; k < points.length; k++) {
			int p = points[k];
			int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = w * (p % 3 * 2 + 1) / 6f, y = h * (p / 3 * 2 + 1) / 6f;
			g.dispatchTouchEvent(MotionEvent.obtain(0, k, action, x, y, 0));
			if (k == points.length - 1)
				g.dispatchTouchEvent(MotionEvent.obtain(0, k, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	private static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.text_tip)).getText().toString();
	}

	/** With the gesture lock on, the first start asks for a gesture twice, then every start asks for it; a wrong one is refused. */
	@Test
	public void gestureSetThenVerifiedAtStart() throws Exception {
		StubServer.get();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", "13800000001")
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putBoolean("IsLogin", true)
				.putBoolean("isbmmc", true).putString("IsGesturePassword", "1").commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent edit = waitForStart(welcome);
		assertEquals(GestureEditActivity.class.getName(), edit.getComponent().getClassName());
		GestureEditActivity e = Robolectric.buildActivity(GestureEditActivity.class, edit).setup().get();
		draw(e, 0, 3, 6, 7);
		assertEquals("请再次绘制手势密码", tip(e));
		draw(e, 0, 3, 6, 8);
		assertEquals("两次绘制不一致，请重新绘制", tip(e));
		draw(e, 0, 3, 6, 7);
		draw(e, 0, 3, 6, 7);
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		shadowOf(welcome).receiveResult(edit, Activity.RESULT_OK, null);
		Intent verify = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());

		// the next start
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		verify = waitForStart(again);
		assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());
		GestureVerifyActivity v = Robolectric.buildActivity(GestureVerifyActivity.class, verify).setup().get();
		draw(v, 0, 1, 2, 5);
		assertEquals("手势密码错误，请重新绘制", tip(v));
		assertNull(shadowOf(v).getNextStartedActivity());
		draw(v, 0, 3, 6, 7);
		assertEquals(ContactsPlusActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		assertTrue(v.isFinishing());
	}
}
