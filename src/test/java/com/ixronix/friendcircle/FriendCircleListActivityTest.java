package com.ixronix.friendcircle;

import static com.ixronix.myspark.ChatFixture.ME;
import static com.ixronix.myspark.ChatFixture.PEER;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.ChatFixture;
import com.ixronix.slide.MyScrollListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleListActivityTest {
	private Application app;
	private StubServer server;
	private final List<String> posts = new ArrayList<String>();

	/** Twelve posts by a colleague and one of the user's own, the newest last. */
	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = ChatFixture.login(app);
		synchronized (server.store) {
			for (int i = 1; i <= 13; i++) {
				String aid = String.valueOf(900000 + i);
				posts.add(aid);
				server.store.insert("pyq", Store.row("aid", aid, "jgbm", "JG001", "jtbm", "JT001", "xm",
						i == 13 ? "张伟" : "李娜", "ch", i == 13 ? ME : PEER, "nr", "动态" + i, "tpsl", "0", "tp", "", "sj",
						"2026-01-01 10:" + (10 + i) + ":00", "lx", ""));
			}
		}
		ChatFixture.mainScreen();
	}

	@After
	public void stop() throws Exception {
		ChatFixture.logout();
		synchronized (server.store) {
			server.store.rows("pyq").removeIf(p -> Integer.parseInt(p.get("aid")) > 900000);
			server.store.rows("pyqcmt").removeIf(c -> Integer.parseInt(c.get("pyqid")) > 900000);
		}
	}

	private FriendCircleListActivity feed() throws Exception {
		FriendCircleListActivity feed = Robolectric.buildActivity(FriendCircleListActivity.class,
				new Intent(app, FriendCircleListActivity.class)).setup().get();
		waitFor(() -> count(feed) >= 10);
		return feed;
	}

	private static ListView list(Activity feed) {
		return (ListView) feed.findViewById(R.id.list);
	}

	private static int count(Activity feed) {
		return ((HeaderViewListAdapter) list(feed).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The feed's row for the post (below the list's header row). */
	private static View row(Activity feed, int index) {
		ListView l = list(feed);
		return l.getAdapter().getView(index + 1, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Object listener(Activity feed, String field) throws Exception {
		java.lang.reflect.Field f = MyScrollListView.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(list(feed));
	}

	@Test
	public void feedShowsNewestFirstLoadsMoreAndRefreshes() throws Exception {
		FriendCircleListActivity feed = feed();
		assertEquals(10, count(feed));
		assertEquals("动态13", text(row(feed, 0), R.id.tv_content));
		// Scrolled to the bottom: the older posts follow.
		((MyScrollListView.OnBottomListener) listener(feed, "bottomListener")).onBottom();
		int all = server.store.find("pyq", "jtbm", "JT001").size();
		waitFor(() -> count(feed) == all);
		assertEquals("动态1", text(row(feed, 12), R.id.tv_content));
		// Someone posts; pulled down, the feed shows it on top.
		synchronized (server.store) {
			server.store.insert("pyq", Store.row("aid", "900014", "jgbm", "JG001", "jtbm", "JT001", "xm", "李娜", "ch",
					PEER, "nr", "新动态", "tpsl", "0", "tp", "", "sj", "2026-01-01 11:00:00", "lx", ""));
		}
		((MyScrollListView.OnRefreshListener) listener(feed, "refreshListener")).onRefresh(null, null, null);
		waitFor(() -> count(feed) == all + 1);
		assertEquals("新动态", text(row(feed, 0), R.id.tv_content));
	}

	@Test
	public void likeOnceThenTheAppSaysItIsLiked() throws Exception {
		FriendCircleListActivity feed = feed();
		View r = row(feed, 1);
		r.findViewById(R.id.iv_praise).performClick();
		waitFor(() -> text(r, R.id.tv_dianzan).equals("1"));
		assertEquals(1, server.store.find("pyqcmt", "pyqid", posts.get(11)).size());
		r.findViewById(R.id.iv_praise).performClick();
		assertEquals("您已经赞过啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownPostIsDeleted() throws Exception {
		FriendCircleListActivity feed = feed();
		View own = row(feed, 0);
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, row(feed, 1).findViewById(R.id.tv_delete).getVisibility());
		own.findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		waitFor(() -> count(feed) == 9);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.store.first("pyq", "aid", posts.get(12)));
	}

	/** A long post's 全文 opens its whole text; 收起 folds it back to five lines. */
	@Test
	public void fullTextOpensAndFolds() throws Exception {
		View r = row(feed(), 0);
		TextView open = (TextView) r.findViewById(R.id.tv_open), content = (TextView) r.findViewById(R.id.tv_content);
		open.performClick();
		assertEquals("收起", open.getText().toString());
		assertEquals(10000, content.getMaxLines());
		open.performClick();
		assertEquals("全文", open.getText().toString());
		assertEquals(5, content.getMaxLines());
	}

	@Test
	public void publishTextWithFacesTwoPicturesAndTwoMentions() throws Exception {
		FriendCircleListActivity feed = feed();
		feed.findViewById(R.id.iv_add).performClick();
		Intent publishing = shadowOf(feed).getNextStartedActivity();
		UploadFriendCircleActivity up = Robolectric.buildActivity(UploadFriendCircleActivity.class, publishing)
				.setup().get();
		// Nothing typed and no picture: the app's own message.
		up.findViewById(R.id.tv_send).performClick();
		assertEquals("请填写内容或者选择图片", ShadowToast.getTextOfLatestToast());

		up.findViewById(R.id.rl_want).performClick();
		Intent choosing = shadowOf(up).getNextStartedActivity();
		RemindFriendActivity remind = Robolectric.buildActivity(RemindFriendActivity.class, choosing).setup().get();
		ListView people = (ListView) remind.findViewById(R.id.list);
		List<String> names = ChatFixture.names(people);
		assertEquals(new TreeSet<String>(Arrays.asList("李娜", "王强", "刘洋", "陈静", "赵敏", "孙丽")), new TreeSet<String>(names));
		assertEquals(6, names.size());
		waitFor(() -> people.getChildCount() > Math.max(names.indexOf("李娜"), names.indexOf("刘洋")));
		shadowOf(people).performItemClick(names.indexOf("李娜"));
		shadowOf(people).performItemClick(names.indexOf("刘洋"));
		remind.findViewById(R.id.tv_send).performClick();
		shadowOf(up).receiveResult(choosing, shadowOf(remind).getResultCode(), shadowOf(remind).getResultIntent());

		ArrayList<String> pics = new ArrayList<String>();
		for (String name : new String[] { "a.png", "b.png" }) {
			File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			pics.add(f.getPath());
		}
		// The empty picture cell: from the album, where two pictures are chosen.
		GridView grid = (GridView) up.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() == 1);
		shadowOf(grid).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(up).getNextStartedActivity();
		shadowOf(up).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", pics));
		waitFor(() -> grid.getAdapter().getCount() == 3);
		((EditText) up.findViewById(R.id.et_input)).setText("春游[微笑]");
		up.findViewById(R.id.tv_send).performClick();
		waitFor(() -> up.isFinishing());
		Map<String, String> post = server.store.rows("pyq").get(server.store.rows("pyq").size() - 1);
		assertTrue(post.get("nr"), post.get("nr").matches("@(李娜@刘洋|刘洋@李娜)春游\\[微笑\\]"));
		assertEquals("2", post.get("tpsl"));
		assertTrue(server.store.files.containsKey(post.get("tp").split(",")[1]));
		assertEquals(2, server.store.find("pyqat", "aid", post.get("aid")).size());

		shadowOf(feed).receiveResult(publishing, Activity.RESULT_OK, null);
		waitFor(() -> text(row(feed, 0), R.id.tv_content).contains("春游"));
	}

	@Test
	public void theFaceKeyDeletesAFaceAtTheStartWhole() throws Exception {
		FriendCircleListActivity feed = feed();
		feed.findViewById(R.id.iv_add).performClick();
		UploadFriendCircleActivity up = Robolectric.buildActivity(UploadFriendCircleActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		EditText input = (EditText) up.findViewById(R.id.et_input);
		input.setText("[微笑]");
		input.setSelection(input.length());
		up.findViewById(R.id.iv_face).performClick();
		up.findViewById(R.id.iv_clear).performClick();
		assertEquals("", input.getText().toString());
	}

	@Test
	public void openPostCommentAndReplyToAComment() throws Exception {
		synchronized (server.store) {
			server.store.insert("pyqcmt", Store.row("aid", "800002", "jtbm", "JT001", "pyqid", posts.get(11), "fhid", "0",
					"fhch", "", "fhxm", "", "ch", PEER, "xm", "李娜", "bmmc", "", "cmt", "0", "cmtjson", "好天气",
					"cmttime", "2026-01-01 12:00:00", "praise", "0"));
		}
		FriendCircleListActivity feed = feed();
		shadowOf(list(feed)).performItemClick(2);
		FriendCircleContentActivity post = Robolectric.buildActivity(FriendCircleContentActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		assertEquals("动态12", ((TextView) post.findViewById(R.id.tv_content)).getText().toString());
		LinearLayout comments = (LinearLayout) post.findViewById(R.id.comment_container);
		waitFor(() -> comments.getChildCount() == 1);
		((EditText) post.findViewById(R.id.et_comment)).setText("不错");
		post.findViewById(R.id.sendcomment).performClick();
		waitFor(() -> comments.getChildCount() == 2);
		// Tapping a colleague's comment answers it.
		comments.getChildAt(0).performClick();
		((EditText) post.findViewById(R.id.et_comment)).setText("谢谢");
		post.findViewById(R.id.sendcomment).performClick();
		waitFor(() -> comments.getChildCount() == 3);
		List<Map<String, String>> rows = server.store.find("pyqcmt", "pyqid", posts.get(11));
		assertEquals("0", rows.get(1).get("fhid"));
		assertEquals("800002", rows.get(2).get("fhid"));
		assertEquals("1", rows.get(2).get("cmt"));
	}

	/** The list of new replies, opened from the feed's 新消息 bar. */
	private ListView replyList() throws Exception {
		FriendCircleListActivity feed = feed();
		waitFor(() -> feed.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.tv_new_msg).performClick();
		FriendCircleReplyListActivity replies = Robolectric.buildActivity(FriendCircleReplyListActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		return (ListView) replies.findViewById(R.id.listview);
	}

	@Test
	public void newCommentsOnOwnPostAreListed() throws Exception {
		String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
		app.getSharedPreferences("params", 0).edit().putString("comment_time", since).commit();
		synchronized (server.store) {
			server.store.insert("pyqcmt", Store.row("aid", "800001", "jtbm", "JT001", "pyqid", posts.get(12), "fhid", "0",
					"fhch", "", "fhxm", "", "ch", PEER, "xm", "李娜", "bmmc", "", "cmt", "0", "cmtjson", "恭喜",
					"cmttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "praise", "0"));
		}
		ListView l = replyList();
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("恭喜", text(l.getAdapter().getView(0, null, l), R.id.tv_cmt));
	}

	@Test
	public void aLikeAndACommentInTheSameRowShowOnlyTheirOwn() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		app.getSharedPreferences("params", 0).edit().putString("comment_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000))).commit();
		synchronized (server.store) {
			server.store.insert("pyqcmt", Store.row("aid", "800003", "jtbm", "JT001", "pyqid", posts.get(12), "fhid", "0",
					"fhch", "", "fhxm", "", "ch", PEER, "xm", "李娜", "bmmc", "", "cmt", "0", "cmtjson", "",
					"cmttime", now, "praise", "1"));
			server.store.insert("pyqcmt", Store.row("aid", "800004", "jtbm", "JT001", "pyqid", posts.get(12), "fhid", "0",
					"fhch", "", "fhxm", "", "ch", PEER, "xm", "李娜", "bmmc", "", "cmt", "0", "cmtjson", "恭喜",
					"cmttime", now, "praise", "0"));
		}
		ListView l = replyList();
		assertEquals(2, l.getAdapter().getCount());
		// the list scrolls: the like's row is reused for the comment, then for the like again
		View row = l.getAdapter().getView(0, null, l);
		row = l.getAdapter().getView(1, row, l);
		assertEquals("恭喜", text(row, R.id.tv_cmt));
		assertEquals(null, ((TextView) row.findViewById(R.id.tv_cmt)).getCompoundDrawables()[2]);
		row = l.getAdapter().getView(0, row, l);
		assertEquals("", text(row, R.id.tv_cmt));
	}
}
