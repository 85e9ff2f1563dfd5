/*
 * Shows the notification rows of one type, read from the intent extra tzlx and loaded from the
 * local database into aList batch by batch. Each GetLocalNotify call passes 5 and aList.size() to
 * MyDB.getNotification and appends what comes back. The scroll listener calls it again whenever
 * scrolling stops at the bottom. Tapping a row marks it read in the database and in memory, then
 * opens CommentActivity. An OK result from FormActivity runs refreshData, which chains a server
 * fetch, a deletion task and a full reload. Leaving posts a delayed message that updates
 * InfoCenterActivity's icon.
 */
package com.ixronix.comment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.CommentActivity;
import com.ixronix.ContactsPlus.DelTZDataTask;
import com.ixronix.ContactsPlus.GetCommunicateDataTask;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.form.FormActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.newUI.InfoCenterActivity;

import java.util.ArrayList;

public class CommentListActivity extends Activity {
	private Context context;
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * Rows in display order; the adapter and the click handler both index it by list position. Its
	 * size is passed to each query.
	 */
	private ArrayList<NotificationBean> aList = new ArrayList<>();
	private ParamMng params;
	private boolean isFresh = false;// 是否刷新过
	private ImageView iv_back;
	private ImageView iv_add;
	/**
	 * Request code for FormActivity, matched in onActivityResult.
	 */
	private final int ADD = 32;
	private String tzlx;

	private MyDB dba;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_activity);
		context = this;
		params = new ParamMng(context);
		params.init();
		params.refresh();
		int id = getIntent().getIntExtra("id", 0);
		try {
			// If reading the extra throws, onCreate returns before the views and adapter exist;
			// onResume's null check covers that case.
			tzlx = getIntent().getStringExtra("tzlx");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		dba = new MyDB(context);
		initView();
		// First load: aList is empty, so 0 is passed along with 5.
		GetLocalNotify(tzlx);
	}

	private void initView() {
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(CommentListActivity.this.context, CommentActivity.class);
				i.putExtra("tzlx", tzlx);
				i.putExtra("AID", aList.get(position).getAid());
				// The database row and the in-memory bean are both flagged read, so the unread
				// marker is hidden when onResume notifies the adapter on return.
				dba.open();
				dba.updateNotificationIsRead(aList.get(position).getAid());
				dba.close();
				aList.get(position).setRead(true);
				startActivity(i);
			}

		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						GetLocalNotify(tzlx);
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滚动
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					Log.e("log", "滑到顶部");
				}
				if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
					Log.e("log", "滑到底部");
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sent with what 0 after 100 ms, so the handler runs after finish and calls
				// InfoCenterActivity.changeMessageIcon.
				handler.sendEmptyMessageDelayed(0, 100);
				finish();
			}
		});
		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FormActivity.class);
				i.putExtra("type", tzlx);
				startActivityForResult(i, ADD);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				InfoCenterActivity.changeMessageIcon();
				break;
			}
		};
	};

	/**
	 * Reads rows straight from aList by position. getItem returns null and getItemId returns 0 for
	 * every position, so anything needing a row uses aList.
	 */
	class MyAdapter extends BaseAdapter {
		ImageLoader loader = ImageLoader.getInstance();

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			return aList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates comment_item only when no recycled view is passed in. It caches the child views
		 * in a HolderView tag and sets match-parent, wrap-content params on the three containers
		 * once.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			View v = convertView;
			if (v == null) {
				holder = new HolderView();
				v = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
				holder.grid = (GridView) v.findViewById(R.id.gridview);
				holder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				holder.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
				holder.ll_cmt = (LinearLayout) v.findViewById(R.id.ll_cmt);
				holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
				holder.ll = (LinearLayout) v.findViewById(R.id.ll);
				holder.ll_pic = (LinearLayout) v.findViewById(R.id.ll_pic);
				holder.iv_unread = (ImageView) v.findViewById(R.id.iv_unread);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.ll_cmt.setLayoutParams(param);
				holder.ll.setLayoutParams(param);
				holder.ll_pic.setLayoutParams(param);
				v.setTag(holder);
			} else {
				holder = (HolderView) v.getTag();
			}
			NotificationBean nb = aList.get(position);
			holder.tv_title.setText(nb.getTitle());
			holder.tv_content.setText(nb.getContent());
			holder.tv_time.setText(nb.getTime());
			// Hidden on every bind, so a recycled row does not keep the previous item's picture. A
			// non-null image list with at least one entry hides the grid and loads the first URL.
			// A null or empty list leaves the grid's visibility as the recycled view had it.
			holder.iv_pic.setVisibility(View.GONE);
			if (nb.isRead()) {
				holder.iv_unread.setVisibility(View.GONE);
			} else {
				holder.iv_unread.setVisibility(View.VISIBLE);
			}
			if (null != nb.getImgs()) {
				Log.v("imgs size", nb.getImgs().size() + "___" + position);
				if (nb.getImgs().size() > 1) {
					holder.grid.setVisibility(View.GONE);
					holder.iv_pic.setVisibility(View.VISIBLE);
					loader.loadImage(fixUrl((String) nb.getImgs().get(0)), holder.iv_pic);
				} else if (nb.getImgs().size() == 1) {
					holder.grid.setVisibility(View.GONE);
					holder.iv_pic.setVisibility(View.VISIBLE);
					loader.loadImage(fixUrl((String) nb.getImgs().get(0)), holder.iv_pic);

				}
			}
			return v;
		}

	}

	/**
	 * Appends one batch of rows whose TZLX equals tzlx, then notifies the adapter. sqlEscapeString
	 * quotes the value, and String.valueOf turns a null tzlx into the text null, giving TZLX =
	 * 'null'.
	 */
	public void GetLocalNotify(String tzlx) {
		String columns[] = new String[] { "AID", "BT", "CZSJ", "TZLX", "IsRead", "NR" };
		String selection = "TZLX = " + DatabaseUtils.sqlEscapeString(String.valueOf(tzlx));
		Cursor c;
		String aid;
		String title;
		String time;
		int isRead;
		String content;
		String type;

		// A new MyDB is created on every call; it replaces the field that the click handler and
		// refreshData use.
		dba = new MyDB(this);
		try {
			dba.open();
			type = null;
			System.out.println(tzlx);
			c = dba.getNotification(columns, selection, null, null, 5,aList.size());
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle("加载中......");
			dialog.setMessage("请稍等....");

			// The progress dialog is shown only when rows came back, and it is dismissed after the
			// loop on the same thread.
			if (c.getCount() != 0) {
				dialog.show();
				c.moveToFirst();
				do {
					aid = c.getString(c.getColumnIndex("AID"));
					title = c.getString(c.getColumnIndex("BT"));
					time = c.getString(c.getColumnIndex("CZSJ"));
					isRead = c.getInt(c.getColumnIndex("IsRead"));
					content = c.getString(c.getColumnIndex("NR"));

					NotificationBean nb = new NotificationBean();
					nb.setTitle(title);
					nb.setAid(aid);
					nb.setTime(time);
					// Only 1 counts as read; any other value marks the row unread.
					nb.setRead(isRead == 1 ? true : false);
					nb.setContent(StringUtil.filterHTML(content));
					nb.setType(type);
					// Image URLs are taken from the raw content, while the stored text went
					// through StringUtil.filterHTML.
					nb.setImgs((ArrayList) StringUtil.match(content, "img", "src"));
					aList.add(nb);
				} while (c.moveToNext());
				dialog.dismiss();
			}
			c.close();

			dba.close();
			adapter.notifyDataSetChanged();
		} catch (SQLiteException e) {
			Log.v("GetLocalNotify caught", e.getMessage());
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null only when onCreate returned early. Redrawing here shows read flags set before
		// CommentActivity opened.
		if (null != adapter)
			adapter.notifyDataSetChanged();
	}

	class HolderView {
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		LinearLayout ll_pic;
		LinearLayout ll;
		LinearLayout ll_cmt;
		GridView grid;
		ImageView iv_icon;
		ImageView iv_unread;
		ImageView iv_pic;
	}

	private String fixUrl(String url) {
		if (!url.contains("http:")) {
			url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + url;
		}
		return url;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessageDelayed(0, 100);
			finish();
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the ADD request triggers refreshData; cancelling the form leaves
		// the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD:
				refreshData();
				break;
			}
		}
	}

	private void refreshData() {
		// Cannot be dismissed by an outside touch; it stays up through both network tasks and the
		// reload.
		final ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("提示");
		dialog.setMessage("请稍等...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dba.open();
		// Both ids are read before the tasks start. aId goes into the fetch URL, and miniaid,
		// captured by the inner listener, goes into the deletion URL.
		String aId = dba.getMaxaId("all");

		String miniaid = dba.getMinAid("all");
		dba.close();

		String cUrl = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?ACTION=GET_TZGG&sjhm=" + GlobalVariable.PHONE_NUMBER + "&jtbm="
				+ GlobalVariable.JTBM + "&jgbm=" + params.GetJGBM() + "&aid=" + aId + "&index=0&count=100&tzlx=all";
		Log.v("getdata url--->", cUrl);
		new GetCommunicateDataTask(context).setOnCommunicateCompleteListener(new GetCommunicateDataTask.GetCommunitcateComplete() {

			@Override
			public void OnComplete() {
				String s = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/itf?czdm="
						+ "newtzggls" + "&jgbm=" + params.m_jgbm + "&jtbm=" + params.m_jtbm + "&charset=UTF-8"
						+ "&time=" + params.getTZDelDate();

				// Spaces anywhere in the assembled URL, such as in a parameter value, become %20
				// before the deletion task runs.
				String delUrl = ("http://" + params.m_ip + ":" + params.m_port + "/" + GlobalVariable.COM
						+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZGG&METHOD=GetTzggLs&jgbm="
						+ params.GetJGBM() + "&jtbm=" + params.GetJTBM() + "&sjhm=" + params.GetPhoneNumber() + "&miniaid="
						+ miniaid).replaceAll(" ", "%20");

				new DelTZDataTask(context).SetDeleteTaskCompleteListener(new DelTZDataTask.DeleteTaskComplete() {
					@Override
					public void OnComplete() {
						// The list is cleared first, so the reload starts again from the first stored row.
						aList.clear();
						GetLocalNotify(tzlx);
						// Dismissed only after the reload, so the dialog covers the fetch, the
						// deletion and the reload in sequence.
						dialog.dismiss();
					}
				}).execute(delUrl);

			}
		}).execute(cUrl);
	}
}
