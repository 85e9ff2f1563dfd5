package com.ixronix.Picture;

import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixronix.dhjgjt.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MutilePictureChooseActivityTest {

	@Test
	public void eachCellShowsItsPictureFromTheFolder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/trip");
		dir.mkdirs();
		HashMap<String, Integer> colours = new HashMap<String, Integer>();
		colours.put("sea.png", 0xff1e6fa8);
		colours.put("hill.jpg", 0xff2f8f3a);
		for (String name : colours.keySet()) {
			Bitmap bm = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
			bm.eraseColor(colours.get(name));
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bm.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					100, out);
			out.close();
		}
		new File(dir, "notes.txt").createNewFile();

		MutilePictureChooseActivity activity = Robolectric.buildActivity(MutilePictureChooseActivity.class,
				new Intent().putExtra("dir", dir.getPath())).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.id_gridView);
		assertEquals(2, grid.getAdapter().getCount());

		for (int i = 0; i < 2; i++) {
			String name = ((PicBean) grid.getAdapter().getItem(i)).path;
			ImageView cell = (ImageView) grid.getChildAt(i).findViewById(R.id.id_item_image);
			Bitmap shown = waitForPicture(cell, 120);
			int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
			// JPEG may shift a channel by a step or two.
			for (int shift = 0; shift <= 16; shift += 8) {
				int want = (colours.get(name) >> shift) & 0xff;
				int got = (pixel >> shift) & 0xff;
				assertTrue(name + " shows " + Integer.toHexString(pixel), Math.abs(want - got) <= 4);
			}
		}
	}

	/** Runs the main looper until the loader has set a bitmap of the given width on the view. */
	private Bitmap waitForPicture(ImageView view, int width) throws Exception {
		return waitForValue(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
					? ((BitmapDrawable) d).getBitmap() : null;
		});
	}
}
