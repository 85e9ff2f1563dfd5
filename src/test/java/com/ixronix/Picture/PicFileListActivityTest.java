package com.ixronix.Picture;

import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import devicestub.MediaImagesProvider;

@RunWith(RobolectricTestRunner.class)
public class PicFileListActivityTest {
	private File dir;

	/** A phone with one picture folder, DCIM/trip, holding two pictures and a note. */
	@Before
	public void pictures() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaImagesProvider.class, MediaStore.AUTHORITY);
		dir = new File(Environment.getExternalStorageDirectory(), "DCIM/trip");
		dir.mkdirs();
		for (String name : new String[] { "hill.jpg", "sea.png" }) {
			Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bm.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		new File(dir, "notes.txt").createNewFile();
	}

	/** Opens the folder list with the caller's extras and taps the folder. */
	private PicFileListActivity openFolder(Intent intent) throws Exception {
		PicFileListActivity folders = Robolectric.buildActivity(PicFileListActivity.class, intent).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.file_lsit);
		View row = waitForValue(() -> list.getChildAt(0));
		assertEquals("trip", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
		assertEquals("2张图片", ((TextView) row.findViewById(R.id.tv_item_count)).getText().toString());
		list.performItemClick(row, 0, 0);
		return folders;
	}

	/** Starts the grid the folder list asked for; returns it with its request. */
	private <T extends Activity> T grid(PicFileListActivity folders, Class<T> type) {
		Intent next = shadowOf(folders).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(dir.getPath(), next.getStringExtra("dir"));
		T grid = Robolectric.buildActivity(type, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	/** Hands the grid's result back to the folder list, as the system does. */
	private Intent passBack(PicFileListActivity folders, Activity grid) {
		ShadowActivity.IntentForResult request = shadowOf(folders).getNextStartedActivityForResult();
		shadowOf(folders).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
		return shadowOf(folders).getResultIntent();
	}

	@Test
	public void picksPicturesUpToTheLimit() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicFileListActivity.class).putExtra("requset", 20)
				.putExtra("count", 1);
		PicFileListActivity folders = openFolder(intent);
		MutilePictureChooseActivity choose = grid(folders, MutilePictureChooseActivity.class);
		GridView cells = (GridView) choose.findViewById(R.id.id_gridView);
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		assertEquals("最多只能选择1张图片   ", ShadowToast.getTextOfLatestToast());
		choose.findViewById(R.id.tv_select).performClick();

		String picked = dir.getPath() + "/" + ((PicBean) cells.getAdapter().getItem(0)).path;
		assertEquals(Arrays.asList(picked), passBack(folders, choose).getStringArrayListExtra("imgs"));
		assertEquals(true, folders.isFinishing());
	}

	@Test
	public void picksOnePicture() throws Exception {
		PicFileListActivity folders = openFolder(new Intent(RuntimeEnvironment.getApplication(), PicFileListActivity.class));
		PictureChooseActivity choose = grid(folders, PictureChooseActivity.class);
		GridView cells = (GridView) choose.findViewById(R.id.id_gridView);
		assertEquals(2, cells.getAdapter().getCount());
		cells.performItemClick(cells.getChildAt(1), 1, 1);

		String picked = dir.getPath() + "/" + ((PicBean) cells.getAdapter().getItem(1)).path;
		assertEquals(picked, passBack(folders, choose).getStringExtra("filepath"));
	}
}
