package com.ixronix.Picture;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageSwitcher;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureShowActivityTest {

	/** A group chat whose history holds three pictures and a text, one picture since deleted. */
	private String[] history() throws Exception {
		String[] texts = new String[5];
		MyDB db = new MyDB(RuntimeEnvironment.getApplication());
		db.open();
		for (int i = 0; i < texts.length; i++) {
			File f = new File(Environment.getExternalStorageDirectory(), "dh/chat/" + i + ".jpg");
			f.getParentFile().mkdirs();
			if (i != 3) {
				FileOutputStream out = new FileOutputStream(f);
				Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
			texts[i] = i == 4 ? "明天见" : f.getPath();
			ContentValues v = new ContentValues();
			v.put("GroupName", "room1@conference.im.shortnum.example");
			v.put("Name", "13800000002");
			v.put("Text", texts[i]);
			db.insertChatGroupRecord(v);
		}
		db.close();
		return texts;
	}

	@Test
	public void showsTheChatsPicturesFromTheTappedOneAndSwipes() throws Exception {
		String[] texts = history();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PictureShowActivity.class)
				.putExtra("user", "room1@conference.im.shortnum.example").putExtra("file", texts[1]).putExtra("isGroup", true);
		PictureShowActivity show = Robolectric.buildActivity(PictureShowActivity.class, i).setup().get();
		Gallery gallery = (Gallery) show.findViewById(R.id.gallery);
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewpager);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, gallery.getSelectedItemPosition());

		ImageSwitcher switcher = (ImageSwitcher) show.findViewById(R.id.imageswitcher);
		long t = SystemClock.uptimeMillis();
		switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(2, gallery.getSelectedItemPosition());
	}
}
