package com.ixronix.dhjgjt;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsBookActivityTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Nothing in the app starts it: opened by intent to the declared activity. */
	private static NewsBookActivity open() {
		return Robolectric.buildActivity(NewsBookActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsBookActivity.class)).setup().get();
	}

	/** The user's library, its two books and three categories shown. */
	private static NewsBookActivity shelf() throws Exception {
		StubServer.get();
		RuntimeEnvironment.getApplication().getSharedPreferences("params", Context.MODE_PRIVATE).edit()
				.putString("phoneNumber", "13800000001").putString("jtbm", "JT001").commit();
		NewsBookActivity activity = open();
		ListView books = (ListView) activity.findViewById(R.id.listview);
		ListView sorts = (ListView) activity.findViewById(R.id.list_index);
		waitFor(() -> books.getChildCount() == 2 && sorts.getAdapter().getCount() == 3);
		return activity;
	}

	@Test
	public void digitalLibraryDownloadsOpensAndDeletesABook() throws Exception {
		NewsBookActivity activity = shelf();
		ListView books = (ListView) activity.findViewById(R.id.listview);
		View row = books.getChildAt(0);
		assertEquals("企业文化手册.txt", text(row, R.id.tv_bookname));
		assertEquals("作者:张伟", text(row, R.id.tv_author));
		assertEquals("推介人:李娜", text(row, R.id.tv_poeple));
		assertEquals("未下载", text(row, R.id.tv_down));

		books.performItemClick(row, 0, 0);
		waitFor(() -> ShadowToast.showedToast("下载完成"));
		File book = new File(Environment.getExternalStorageDirectory(), "dh/download/企业文化手册.txt");
		assertTrue(book.isFile());

		NewsBookActivity again = open();
		ListView shelf = (ListView) again.findViewById(R.id.listview);
		waitFor(() -> shelf.getChildCount() == 2);
		assertEquals("已下载", text(shelf.getChildAt(0), R.id.tv_down));
		shelf.performItemClick(shelf.getChildAt(0), 0, 0);
		Intent read = shadowOf(again).getNextStartedActivity();
		assertEquals(book.getPath(), read.getStringExtra("BookPath"));

		shelf.getOnItemLongClickListener().onItemLongClick(shelf, shelf.getChildAt(1), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shelf.getAdapter().getCount());
		// the deleted book's category shows it no more
		ListView sorts = (ListView) again.findViewById(R.id.list_index);
		waitFor(() -> sorts.getAdapter().getCount() == 3);
		shadowOf(sorts).performItemClick(2);
		assertEquals(0, shelf.getAdapter().getCount());
	}

	/** A download marks the book it was started for, though a category filter moved another book to its row. */
	@Test
	public void downloadMarksTheBookItStartedFor() throws Exception {
		StubServer server = StubServer.get();
		NewsBookActivity activity = shelf();
		ListView books = (ListView) activity.findViewById(R.id.listview);
		ListView sorts = (ListView) activity.findViewById(R.id.list_index);
		// the book's file is held at the server until the filter is picked
		String path = "/dh/upload/book/qywh.txt";
		CountDownLatch arrived = new CountDownLatch(1), go = new CountDownLatch(1);
		server.route(path, r -> {
			arrived.countDown();
			go.await(10, TimeUnit.SECONDS);
			return server.store.files.get(path);
		});
		try {
			books.performItemClick(books.getChildAt(0), 0, 0);
			waitFor(() -> arrived.getCount() == 0);
			shadowOf(sorts).performItemClick(2);
			go.countDown();
			waitFor(() -> ShadowToast.showedToast("下载完成"));
		} finally {
			go.countDown();
			server.route(path, null);
		}
		ListView shelf = (ListView) open().findViewById(R.id.listview);
		waitFor(() -> shelf.getChildCount() == 2);
		// downloaded books come first
		assertEquals("企业文化手册.txt 已下载",
				text(shelf.getChildAt(0), R.id.tv_bookname) + " " + text(shelf.getChildAt(0), R.id.tv_down));
		assertEquals("安全生产知识.txt 未下载",
				text(shelf.getChildAt(1), R.id.tv_bookname) + " " + text(shelf.getChildAt(1), R.id.tv_down));
	}
}
