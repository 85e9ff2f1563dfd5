package com.ixronix.book;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.start.TabActivities;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Sandbox.class })
public class NewBookActivityTest {

	@Before
	public void login() {
		StubServer.get();
		RuntimeEnvironment.getApplication().getSharedPreferences("params", Context.MODE_PRIVATE).edit()
				.putString("phoneNumber", "13800000001").putString("jtbm", "JT001").commit();
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** A tab of the library screen, chosen with its button. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(Class<T> type) {
		NewBookActivity library = Robolectric.buildActivity(NewBookActivity.class).setup().get();
		library.findViewById(type == LocalBook.class ? R.id.book_tv_button1 : R.id.book_tv_button2).performClick();
		return (T) library.getLocalActivityManager().getCurrentActivity();
	}

	/** The online tab, its two server books laid out. */
	private static GridView onlineBooks() throws Exception {
		GridView online = (GridView) tab(OnlineBookActivity.class).findViewById(R.id.onlinebook_gridview);
		waitFor(() -> online.getChildCount() == 2);
		return online;
	}

	@Test
	public void downloadsABookOpensItFromTheShelfAndDeletesIt() throws Exception {
		GridView online = onlineBooks();
		View cell = online.getChildAt(0);
		assertEquals("1企业文化手册.txt", text(cell, R.id.book_item_gv_name));
		assertEquals("未下载", text(cell, R.id.book_item_gv_describe));

		online.performItemClick(cell, 0, 0);
		waitFor(() -> ShadowToast.showedToast("下载成功")
				&& "下载成功".equals(text(online.getChildAt(0), R.id.book_item_gv_describe)));
		File book = new File(Environment.getExternalStorageDirectory(), "dh/download/1企业文化手册.txt");
		assertTrue(book.isFile());

		LocalBook local = tab(LocalBook.class);
		GridView shelf = (GridView) local.findViewById(R.id.localbook_gridview);
		waitFor(() -> shelf.getChildCount() == 1);
		assertEquals("1企业文化手册.txt", text(shelf.getChildAt(0), R.id.book_item_gv_name));
		shelf.performItemClick(shelf.getChildAt(0), 0, 0);
		Intent read = shadowOf(local).getNextStartedActivity();
		assertEquals(book.getPath(), read.getStringExtra("BookPath"));
		FBReader reader = Robolectric.buildActivity(FBReader.class, read).setup().get();
		ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
		TextView page = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
		assertTrue(page.getText().toString().startsWith("企业文化手册\n\n第一章 愿景"));

		shelf.getOnItemLongClickListener().onItemLongClick(shelf, shelf.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(book.exists());
		assertEquals(0, shelf.getAdapter().getCount());
	}

	@Test
	public void aBookAlreadyDownloadedIsNotFetchedAgain() throws Exception {
		GridView online = onlineBooks();
		online.performItemClick(online.getChildAt(1), 1, 0);
		waitFor(() -> ShadowToast.showedToast("下载成功"));
		online.performItemClick(online.getChildAt(1), 1, 0);
		assertEquals("本书已存在", ShadowToast.getTextOfLatestToast());
	}
}
