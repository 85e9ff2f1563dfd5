package com.ixronix.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

	@Test
	public void listsTheBundledDocumentsAndOpensOne() {
		Environment.getExternalStorageDirectory().mkdirs(); // the device has its storage
		BookActivity activity = Robolectric.buildActivity(BookActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.book_lv_local);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hlwzx.txt", ((TextView) row.findViewById(R.id.book_item_tv_name)).getText().toString());
		assertEquals("互联网专线", ((TextView) row.findViewById(R.id.book_item_tv_describe)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent read = shadowOf(activity).getNextStartedActivity();
		File copy = new File(read.getStringExtra("BookPath"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "dh/hlwzx.txt"), copy);
		assertTrue(copy.length() > 0);
	}
}
