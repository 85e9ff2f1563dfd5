package com.ixronix.Picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ImageShowTest {
	private ImageShow show;
	private ViewPager pager;

	/** Three pictures of a notice, opened on the second, as NotificationByNetActivity does. */
	@Before
	public void open() throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			File f = new File(Environment.getExternalStorageDirectory(), "p" + i + ".png");
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			paths.add(f.getPath());
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageShow.class).putExtra("path", paths.get(1))
				.putStringArrayListExtra("paths", paths);
		show = Robolectric.buildActivity(ImageShow.class, i).setup().visible().get();
		pager = (ViewPager) show.findViewById(R.id.viewpager);
	}

	private String counter() {
		return ((TextView) show.findViewById(R.id.tv_count)).getText().toString();
	}

	private static MotionEvent touch(long down, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int p = 0; p < n; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = p;
			props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = xy[2 * p];
			coords[p].y = xy[2 * p + 1];
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void showsTheChosenPictureAndSwipesToTheNext() throws Exception {
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", counter());
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 600, y));
		for (int x = 550; x >= 100; x -= 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			pager.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, x, y));
		}
		pager.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 100, y));
		for (int i = 0; i < 20 && !counter().equals("3/3"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			pager.computeScroll();
		}
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", counter());
	}

	@Test
	public void twoFingersZoomAndATapCloses() throws Exception {
		TouchImageView picture = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX())
				picture = (TouchImageView) page.findViewById(R.id.iv_image);
		}
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 300, 400));
		picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400, 400, 400));
		for (int d = 150; d <= 500; d += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 300, 400, 300 + d, 400));
		}
		picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400, 800, 400));
		picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 300, 400));
		assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
		assertFalse("a zoom is no tap", show.isFinishing());

		picture.performClick();
		assertTrue(show.isFinishing());
	}
}
