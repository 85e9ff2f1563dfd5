/*
 * Builds a scrollable list of locally stored notifications of one type, read through MyDB with a
 * filter on the TZLX column, and can add an auto-advancing image carousel as the list header. The
 * constructors load up to six image-bearing rows into imgList with getImg, then wire the views in
 * initView, which reads imgList to decide on the header, the pager pages and the dots. They then
 * fill plist and contentList either on a worker thread (getData) or on the calling thread
 * (getDataWithoutThread). MyAdapter renders plist and MyViewPagerAdapter hands out the prebuilt
 * ivIcon views, while the shared handler pages the carousel and refreshes the list on its own
 * thread. Taps open one of three activities chosen from the type string, and a per-row button
 * posts a delete request to the server.
 */
package com.ixronix.dhjgjt;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.CommentActivity;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MeetingControlActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.filemanager.FileManagerListActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.ChildViewPager;
import com.ixronix.newUI.PaperItemBean;
import com.ixronix.slide.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：NoticeClassViewsin
 * 
 * 功能：通知列表视图 内部类：MyAdapter—通知显示列表的适配器
 * 
 * 函数： public NoticeClassViewsin(Context context) 构造函数
 * 
 * public void initView(View v) 初始化
 * 
 * public void refreshAdapter() 刷新
 * 
 * public void getImg() 获取图片
 * 
 * public void getData() 获取数据
 * 
 * public void getDataWithoutThread() 获取数据
 * 
 */
public class NoticeClassViewsin {

	/**
	 * Created once, when the class is first initialised, from the fonts/fsong.ttf asset through a
	 * static application context, which must already exist at that point; every list row reuses it
	 * for its time and title text.
	 */
	public static Typeface typeFace = Typeface.createFromAsset(FBReaderApplication.context.getAssets(), "fonts/fsong.ttf");
	// Activity的内容
	private Context context;
	// 向服务器请求的地址的头部分
	private String host;
	// 总界面
	private View view;
	/**
	 * Built from the constructor's context and used once to inflate the nongken_class root layout.
	 */
	private LayoutInflater mInflater;
	// 文件按钮
	private ImageView iv_file;
	// 显示概要列表
	private ListView listview;
	// 展开的适配器
	private MyAdapter adapter;
	// 信息类型
	private String type = "1";
	// 数据列表
	private ArrayList<PaperItemBean> plist = new ArrayList<PaperItemBean>();
	// 图像列表
	private ArrayList<PaperItemBean> imgList = new ArrayList<PaperItemBean>();

	// 线程锁
	private boolean isFresh = false;
	// view是否已经Add到listview上
	private boolean isAdapter = false;
	/**
	 * Made visible by getDataWithoutThread when plist ends up empty, and hidden when it has rows.
	 */
	private LinearLayout ll_alert;
	private TextView tv_vp_title;
	/**
	 * Carousel container in the root layout; initView hides it when imgList is empty, and a tap on
	 * iv_close also hides it.
	 */
	private RelativeLayout rl_vp;
	private ScrollView scroll;
	/**
	 * Pager pages, one full-size ImageView per imgList entry in the same order; initViewpager must
	 * rebuild this after imgList changes so its length matches MyViewPagerAdapter.getCount.
	 */
	ImageView[] ivIcon;
	private ImageView iv_close;
	private LinearLayout ll_vp_group;
	// viewpager v
	private ChildViewPager vpager;
	// viewadapter adapter
	private MyViewPagerAdapter vadapter;
	// 指示器
	private ViewGroup viewGroup;
	/**
	 * Indicator dots, one per imgList entry; the page listener gives the selected dot the block
	 * drawable and the others block_press.
	 */
	ImageView[] ivCircle;
	// 图片加载工具
	ImageLoader imgloader;
	// 内容概述列表
	private ArrayList<String> contentList = new ArrayList<String>();
	// 本地数据库
	private MyDB dba;
	/**
	 * Its init and refresh run in the constructor before m_ip is copied into host.
	 */
	private ParamMng param;

	// 消息处理和加载数据
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 moves the carousel one page every 3000 ms and wraps from the last page to
			// page 0, so three images cycle 0, 1, 2, 0; it only queues itself again while imgList
			// has entries, so with no images the loop stops after the first message. What 1
			// redraws the list from plist, and what 2 sets the adapter again.
			switch (msg.what) {
			case 0:
				if (imgList.size() != 0) {
					if (vpager.getCurrentItem() == imgList.size() - 1) {
						vpager.setCurrentItem(0, true);
					} else {
						vpager.setCurrentItem(vpager.getCurrentItem() + 1, true);
					}
					handler.sendEmptyMessageDelayed(0, 3000);
				}
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				listview.setAdapter(adapter);
				break;
			}
		}
	};

	public Runnable load_data = new Runnable() {

		@Override
		public void run() {
			// isAdapter turns true on the first run, so the adapter is attached at most once
			// however often this Runnable is posted.
			if (!isAdapter) {
				isAdapter = true;
				listview.setAdapter(adapter);
			}
		}
	};
	// 删除成功后通知外部的Handler
	private Handler mhandler = null;

	/**
	 * Keeps the default type "1" and loads rows on a worker thread. getImg has to run before
	 * initView, because initView reads imgList to decide whether the header is added and how many
	 * pages and dots are built.
	 */
	public NoticeClassViewsin(Context context) {
		this.context = context;
		imgloader = ImageLoader.getInstance();
		dba = new MyDB(context);
		param = new ParamMng(context);
		param.init();
		param.refresh();
		host = param.m_ip;
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.nongken_class, null);
		getImg();
		initView(view);
		getData();
	}

	/**
	 * Follows the same order as the other constructor but uses the caller's type and a synchronous
	 * load, so plist, contentList and the empty-state view are ready when this returns.
	 */
	public NoticeClassViewsin(Context context, String type) {
		this.context = context;
		this.type = type;
		imgloader = ImageLoader.getInstance();
		dba = new MyDB(context);
		param = new ParamMng(context);
		param.init();
		param.refresh();
		host = param.m_ip;
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.nongken_class, null);
		getImg();
		initView(view);
		getDataWithoutThread();
	}

	/**
	 * 初始化试图
	 * 
	 * @param v
	 */
	public void initView(View v) {
		ll_alert = (LinearLayout) v.findViewById(R.id.ll_alert);

		// Header that holds the pager, its title and its dots; it is only attached to the list
		// when imgList has entries.
		View head = LayoutInflater.from(context).inflate(R.layout.viewpager_head_view, null);

		tv_vp_title = (TextView) head.findViewById(R.id.tv_vp_title);
		ll_vp_group = (LinearLayout) v.findViewById(R.id.ll_circlegroup);
		rl_vp = (RelativeLayout) v.findViewById(R.id.rl_vp);
		iv_close = (ImageView) v.findViewById(R.id.iv_close);
		vpager = (ChildViewPager) head.findViewById(R.id.cvp_viewpager);
		viewGroup = (ViewGroup) head.findViewById(R.id.ll_circlegroup);
		iv_file = (ImageView) v.findViewById(R.id.iv_file);
		vadapter = new MyViewPagerAdapter();
		vpager.setAdapter(vadapter);
		if (imgList.size() == 0) {
			rl_vp.setVisibility(View.GONE);
		} else {

			// The pager starts on page 0, so the first image's title is shown until a page change
			// replaces it.
			tv_vp_title.setText(imgList.get(0).getTitle());
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		// Keeps the header at a 12:8 ratio to the screen width; for example, a 1080-pixel-wide
		// display gives 1080 / 12 * 8 = 720 pixels of height.
		int h0 = (int) (width / (12.00) * (8.00f));
		AbsListView.LayoutParams params0 = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, h0);
		head.setLayoutParams(params0);

		adapter = new MyAdapter();
		listview = (ListView) v.findViewById(R.id.listview);
		// The header is added before setAdapter, as older ListView versions require, and its
		// presence shifts every row position by one, which onitem allows for.
		if (imgList.size() != 0) {
			listview.addHeaderView(head);
		}
		listview.setAdapter(adapter);
		iv_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, FileManagerListActivity.class));
			}
		});

		listview.setOnItemClickListener(onitem);
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_vp.setVisibility(View.GONE);
			}
		});
		vpager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				// Pages are built one per imgList entry in the same order, so the current page
				// number indexes imgList directly.
				PaperItemBean paper = imgList.get(vpager.getCurrentItem());
				Intent launchCall;
				// A type containing CMT opens CommentActivity, a type starting with meet in any
				// letter case or equal to ACK0 after trimming opens MeetingControlActivity, and
				// any other type opens notifyInfoActivity.
				if (type.trim().contains("CMT")) {
					launchCall = new Intent(context, CommentActivity.class);
				} else {
					if (type.toLowerCase().startsWith("meet") || type.trim().equals("ACK0")) {
						launchCall = new Intent(context, MeetingControlActivity.class);
					} else {
						launchCall = new Intent(context, notifyInfoActivity.class);
					}
				}

				List<String> mlist = null;
				try {
					// When StringUtil.match finds entries keyed by meta and WZVID in the content,
					// the first one is filtered, stripped of the word meta and passed as vid with
					// isVideo true; an exception here is only logged, and the intent then carries
					// no video extras.
					mlist = StringUtil.match(paper.getContent(), "meta", "WZVID");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mlist != null && mlist.size() > 0) {
					String vid = mlist.get(0);
					vid = StringUtil.StringFilter(vid).replaceAll("meta", "");
					launchCall.putExtra("isVideo", true);
					launchCall.putExtra("vid", vid);
				}
				launchCall.putExtra("tzlx", type);
				launchCall.putExtra("AID", paper.getAid());
				context.startActivity(launchCall);

			}
		});
		vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the title and the dots in step with the shown page; this relies on
				// ivCircle having one entry per imgList item, which initViewpager ensures.
				tv_vp_title.setText(imgList.get(arg0).getTitle());
				for (int i = 0; i < ivCircle.length; i++) {
					if (i == arg0) {
						ivCircle[i].setImageResource(R.drawable.block);
					} else {
						ivCircle[i].setImageResource(R.drawable.block_press);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Pages and dots are built after the pager adapter is set, and the first automatic page
		// change is queued for 3000 ms later.
		initViewpager();

		handler.sendEmptyMessageDelayed(0, 3000);

	}

	/**
	 * Creates one CENTER_CROP image per imgList entry and starts each load through imgloader. It
	 * then replaces the dots in viewGroup with a new set in which only the first is marked
	 * selected, and tells the pager adapter its data changed.
	 */
	public void initViewpager() {

		ivIcon = null;
		ivIcon = new ImageView[imgList.size()];

		for (int i = 0; i < ivIcon.length; i++) {
			ImageView imageView = new ImageView(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT
					);
			imageView.setLayoutParams(params);
			ivIcon[i] = imageView;

			imgloader.loadImaget(imgList.get(i).getPath(), imageView);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}
		// Clearing first means a repeated call leaves one set of dots rather than adding a second
		// set.
		viewGroup.removeAllViews();
		ivCircle = null;
		ivCircle = new ImageView[imgList.size()];
		// 设置指示器，创建底部的小圆点
		for (int i = 0; i < imgList.size(); i++) {
			ImageView imageView = new ImageView(context);
			// Dots are 8 dp square, while setMargins takes raw pixels, so the 8 there is in
			// pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(StringUtil.dip2px(context, 8), StringUtil.dip2px(context, 8));
			layoutParams.setMargins(8, 8, 8, 8);
			imageView.setLayoutParams(layoutParams);
			ivCircle[i] = imageView;

			if (i == 0) {
				ivCircle[i].setBackgroundResource(R.drawable.block);
			} else {
				ivCircle[i].setBackgroundResource(R.drawable.block_press);
			}

			viewGroup.addView(imageView);

		}
		vadapter.notifyDataSetChanged();
	}

	// 刷新首页的adapter
	public void refreshAdapter() {
		if (adapter != null) {

			adapter.notifyDataSetChanged();
		}
	}

	// 重新获取图片
	public void getImg() {
		// Reloads imgList from rows of the current type, keeping only rows whose NR content yields
		// a non-empty image path. A database exception is logged and leaves whatever entries were
		// collected before it.
		try {
			imgList.clear();
			dba.open();
			String where = "TZLX = '" + type + "'";
			String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead", "NR" };
			// 本地查询通知数据
			Cursor cc = dba.getNotification(columns, where, null, null);
			while (cc.moveToNext()) {
				PaperItemBean paper1 = new PaperItemBean();
				String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
				String title = cc.getString(cc.getColumnIndex("BT"));
				String content = cc.getString(cc.getColumnIndex("NR"));
				String path = getImagePath(content);
				String aid = cc.getString(cc.getColumnIndex("AID"));
				paper1.setLevel("1");
				paper1.setAid(aid);
				paper1.setContent(content);
				paper1.setTime(czsj);
				paper1.setTitle(title);
				paper1.setPath(path);
				Log.v("mobile getImg", title);
				if (!"".equals(path)) {
					imgList.add(paper1);
				}
				// The size check runs after the add, so the loop stops once the seventh row would
				// be reached, leaving at most six images.
				if (imgList.size() > 5) {
					break;
				}

			}
			cc.close();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces plist with one collapsed level-0 row per row returned when the query is given
	 * date(CZSJ) as its fourth argument; each row carries only its CZSJ time and an empty path. It
	 * refreshes the adapter directly, so it has to run on the UI thread.
	 */
	private void closeTree(String date) {
		ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
		try {
			String where = "TZLX = '" + type + "'";
			String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead", "NR" };
			dba.open();
			// 本地查询通知数据
			Cursor c = dba.getNotification(columns, where, null, "date(CZSJ)");
			while (c.moveToNext()) {
				PaperItemBean paper = new PaperItemBean();
				paper.setLevel("0");
				paper.setPath("");
				String time = c.getString(c.getColumnIndex("CZSJ"));
				paper.setTime(time);
				paper.setExpanable(false);
				templist.add(paper);
			}
			c.close();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		plist.clear();
		for (int i = 0; i < templist.size(); i++) {
			plist.add(templist.get(i));
		}
		// 显示界面
		adapter.notifyDataSetChanged();
	}

	/**
	 * Works like closeTree, but the level-0 row whose time equals date is marked expandable and is
	 * followed in plist by level-1 rows for that day, so the list reads as a two-level tree; the
	 * redraw goes through handler with what 1.
	 */
	private void makeTree(String date) {
		ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
		try {
			String where = "TZLX = '" + type + "'";
			String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead", "NR", "CZY" };
			dba.open();
			// 本地查询通知数据
			Cursor c = dba.getNotification(columns, where, null, "date(CZSJ)");
			while (c.moveToNext()) {
				PaperItemBean paper = new PaperItemBean();
				paper.setLevel("0");
				String time = c.getString(c.getColumnIndex("CZSJ"));
				paper.setTime(time);
				paper.setPath("");
				if (date.equals(time)) {
					paper.setExpanable(true);
				} else {
					paper.setExpanable(false);

				}

				templist.add(paper);
				if (!StringUtil.isEmpty(date)) {
					if (date.equals(time)) {
						// Only the text before the first space in date is used as a LIKE prefix;
						// for a date of the form "X Y", rows whose CZSJ starts with X are matched.
						String where1 = "TZLX = '" + type + "' and CZSJ like '" + date.split(" ")[0] + "%'";
						Cursor cc = dba.getNotification(columns, where1, null, null);
						while (cc.moveToNext()) {
							PaperItemBean paper1 = new PaperItemBean();
							String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
							String title = cc.getString(cc.getColumnIndex("BT"));
							String content = cc.getString(cc.getColumnIndex("NR"));
							String path = getImagePath(content);
							String aid = cc.getString(cc.getColumnIndex("AID"));
							paper1.setLevel("1");
							paper1.setAid(aid);
							paper1.setContent(content);
							paper1.setTime(czsj);
							paper1.setTitle(title);
							paper1.setPath(path);
							templist.add(paper1);

						}
						cc.close();
					}
				}
			}
			c.close();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		plist.clear();
		for (int i = 0; i < templist.size(); i++) {
			plist.add(templist.get(i));
		}
		handler.sendEmptyMessageDelayed(1, 0);
	}

	/**
	 * Runs the query on the calling thread, which must be the UI thread because it changes views
	 * and the adapter. Each row becomes a level-1 item with its read flag and CZY, plus one
	 * plain-text summary in contentList; plist then keeps one item per AID, and ll_alert appears
	 * when none remain.
	 */
	public void getDataWithoutThread() {

		ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
		HashSet<String> aset = new HashSet<String>();
		try {
			contentList.clear();
			dba.open();
			String where = "TZLX = '" + type + "'";
			// 本地查询通知数据
			String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead", "NR", "CZY" };

			Cursor cc = dba.getNotification(columns, where, null, null);
			while (cc.moveToNext()) {
				PaperItemBean paper1 = new PaperItemBean();
				String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
				String title = cc.getString(cc.getColumnIndex("BT"));
				String content = cc.getString(cc.getColumnIndex("NR"));
				String path = getImagePath(content);
				String aid = cc.getString(cc.getColumnIndex("AID"));
				String isread = cc.getString(cc.getColumnIndex("IsRead"));
				String czy = cc.getString(cc.getColumnIndex("CZY"));
				// Adding "" turns a null CZY into the string "null", so the equals check in
				// getView always has a string to work with.
				paper1.setCzy(czy + "");
				// Only the exact value "1" counts as read; a null IsRead throws, ending the loop
				// through the catch below with the rows read so far.
				if (isread.equals("1")) {
					paper1.setRead(true);
				} else {
					paper1.setRead(false);
				}
				paper1.setLevel("1");
				paper1.setAid(aid);
				paper1.setContent(content);
				paper1.setTime(czsj);
				paper1.setTitle(title);
				paper1.setPath(path);
				Log.v("mobile getData", title);
				Log.v("mobile getData aid", aid);
				templist.add(paper1);
				// A null NR is replaced with "" so that the pattern match and the replaceAll calls
				// always have text to work on.
				if (content == null) {
					content = "";
				}

				// When find succeeds and the matched text is not empty, only that matched span is
				// used for the summary.
				String regEx = "<body>[([^<>]*)(</?[^<>]*>)]*</body>"; // 正则表达式

				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(content);
				boolean result = m.find();
				// 找到body部分时只取body内容
				if (result) {
					String temp = m.group();
					if (!StringUtil.isEmpty(temp)) {
						content = temp;
					}
				}
				// Removes anything shaped like a tag, &nbsp; entities, line breaks and all spaces,
				// leaving one run of plain text.
				String des = content.replaceAll("</?[^<>]*>", "").replaceAll("&nbsp;", "").replaceAll("\n", "").replaceAll("\r", "").trim()
						.replaceAll(" ", "");

				// Text longer than 60 characters keeps its first 59, so 100 characters give 59,
				// while a text of exactly 60 characters is kept whole.
				if (des.length() > 60) {
					contentList.add(des.substring(0, 59));
				} else {
					contentList.add(des);
				}

			}
			cc.close();
			dba.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		plist.clear();

		for (int i = 0; i < templist.size(); i++) {

			// The set keeps the first row seen for each AID and drops later rows with the same
			// AID, so plist follows cursor order without repeats.
			if (!aset.contains(templist.get(i).getAid())) {
				aset.add(templist.get(i).getAid());
				plist.add(templist.get(i));
			}

		}

		if (plist.size() == 0) {
			ll_alert.setVisibility(View.VISIBLE);
		} else {
			ll_alert.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	// 获取数据线程
	public void getData() {
		// A thread is only started while isFresh is false, and the check runs under a lock on
		// context.
		synchronized (context) {
			if (!isFresh) {

				// The query and the text parsing fill only the local lists here, so the shared
				// lists are not touched from this worker thread.
				new Thread() {
					@Override
					public void run() {

						final ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
						final ArrayList<String> tempContent = new ArrayList<String>();
						final HashSet<String> aset = new HashSet<String>();
						try {
							dba.open();
							String where = "TZLX = '" + type + "'";
							// 本地查询通知数据
							String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead", "NR", "CZY" };

							Cursor cc = dba.getNotification(columns, where, null, null);
							while (cc.moveToNext()) {
								PaperItemBean paper1 = new PaperItemBean();
								String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
								String title = cc.getString(cc.getColumnIndex("BT"));
								String content = cc.getString(cc.getColumnIndex("NR"));
								String path = getImagePath(content);
								String aid = cc.getString(cc.getColumnIndex("AID"));
								String isread = cc.getString(cc.getColumnIndex("IsRead"));
								String czy = cc.getString(cc.getColumnIndex("CZY"));
								paper1.setCzy(czy + "");
								if (isread.equals("1")) {
									paper1.setRead(true);
								} else {
									paper1.setRead(false);
								}
								paper1.setLevel("1");
								paper1.setAid(aid);
								paper1.setContent(content);
								paper1.setTime(czsj);
								paper1.setTitle(title);
								paper1.setPath(path);
								Log.v("mobile getData", title);
								Log.v("mobile getData aid", aid);
								templist.add(paper1);
								if (content == null) {
									content = "";
								}

								String regEx = "<body>[([^<>]*)(</?[^<>]*>)]*</body>"; // 正则表达式

								Pattern p = Pattern.compile(regEx);
								Matcher m = p.matcher(content);
								boolean result = m.find();
								// 找到body部分时只取body内容
								if (result) {
									String temp = m.group();
									if (!StringUtil.isEmpty(temp)) {
										content = temp;
									}
								}
								String des = content.replaceAll("</?[^<>]*>", "").replaceAll("&nbsp;", "").replaceAll("\n", "").replaceAll("\r", "").trim()
										.replaceAll(" ", "");

								if (des.length() > 60) {
									tempContent.add(des.substring(0, 59));
								} else {
									tempContent.add(des);
								}

							}
							cc.close();
							dba.close();

						} catch (Exception e) {
							e.printStackTrace();
						}

						// plist and contentList are rebuilt on the UI thread, then a refresh is
						// posted.
						handler.post(new Runnable() {
							@Override
							public void run() {
								contentList.clear();
								contentList.addAll(tempContent);
								plist.clear();
								// The handler's queue is serial, so this what-1 refresh only runs
								// after this Runnable returns, and like the one below it sees the
								// rebuilt plist; AIDs are removed as repeats here in the same way
								// as in getDataWithoutThread.
								handler.sendEmptyMessageDelayed(1, 0);
								for (int i = 0; i < templist.size(); i++) {

									if (!aset.contains(templist.get(i).getAid())) {
										aset.add(templist.get(i).getAid());
										plist.add(templist.get(i));
									}

								}
								handler.sendEmptyMessageDelayed(1, 0);
							}
						});
					}
				}.start();
			}
		}
	}

	// 从内容中提取图片地址
	private String getImagePath(String content) {

		// Returns "" when StringUtil.match finds nothing keyed by mate and WZIMG, returns null, or
		// throws; otherwise the first match is used.
		String path = "";

		List<String> list = null;
		try {
			list = StringUtil.match(content, "mate", "WZIMG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((list != null) && (list.size() > 0)) {
			String s = list.get(0);
			if (s.startsWith("http")) {
				path = s;
			} else {
				path = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.PLATFORM + list.get(0);
			}
		}
		Log.v("moblie path", path + "__");
		return path;
	}

	/**
	 * 功能：获得这个窗口的试图
	 * 
	 * @return
	 */
	public View getView() {
		// The root view is inflated once in the constructor; this returns that same instance on
		// every call.
		return view;
	}

	/**
	 * mhandler is sent what 1 after the server confirms a delete; when it is null, a successful
	 * delete only shows a toast.
	 */
	public void setHandler(Handler handler) {
		this.mhandler = handler;
	}

	/**
	 * 类名：MyAdapter 功能：通知显示列表的适配器 函数:
	 * 
	 * public int getCount() 获取数据条数
	 * 
	 * public Object getItem(int position) 获取数据
	 * 
	 * public long getItemId(int position) 获取ID
	 * 
	 * public View getView(int position, View convertView, ViewGroup parent)
	 * 加载图像和内容
	 * 
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		// 图像加载工具
		ImageLoader mloader;

		/**
		 * Uses the shared ImageLoader instance for the row icons.
		 */
		public MyAdapter() {
			mloader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			// Counts only plist; the ListView adds the header position itself.
			return plist.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null, so click handling reads plist by position itself, as onitem does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holder;
			View v = convertView;
			// A new paper_item view gets its HolderView stored as its tag; recycled views reuse it
			// and skip the findViewById calls.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.paper_item, null);
				holder = new HolderView();
				holder.time = (TextView) v.findViewById(R.id.tv_time);
				holder.icon = (ImageView) v.findViewById(R.id.iv_icon);
				holder.content = (TextView) v.findViewById(R.id.tv_content);
				holder.title = (TextView) v.findViewById(R.id.tv_title);
				holder.iv_unread = (ImageView) v.findViewById(R.id.iv_unread);
				holder.iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
				v.setTag(holder);
			} else {
				holder = (HolderView) v.getTag();
			}

			holder.time.setTypeface(NoticeClassViewsin.typeFace);
			holder.title.setTypeface(NoticeClassViewsin.typeFace);

			holder.time.getPaint().setFakeBoldText(true);
			holder.title.getPaint().setFakeBoldText(true);
			holder.content.setVisibility(View.GONE);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(StringUtil.dip2px(context, 65), StringUtil.dip2px(context, 47));
			p.setMargins(StringUtil.dip2px(context, 10), StringUtil.dip2px(context, 15), StringUtil.dip2px(context, 10), StringUtil.dip2px(context, 15));
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.title.setText(plist.get(position).getTitle());

			// The load starts for every row; when the path is "", the noti_ynjt drawable is shown
			// centred inside the icon instead.
			mloader.loadImage(plist.get(position).getPath(), holder.icon);
			if (!"".equals(plist.get(position).getPath())) {
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.icon.setImageResource(R.drawable.noti_ynjt);
			}
			// The unread marker shows for items whose read flag is false.
			if (plist.get(position).isRead()) {
				holder.iv_unread.setVisibility(View.GONE);
			} else {
				holder.iv_unread.setVisibility(View.VISIBLE);
			}
			// The delete button appears only on rows whose CZY equals GlobalVariable.PHONE_NUMBER.
			if (plist.get(position).getCzy().equals(GlobalVariable.PHONE_NUMBER)) {
				holder.iv_delete.setVisibility(View.VISIBLE);
			} else {
				holder.iv_delete.setVisibility(View.GONE);
			}

			// When dateToolSimple returns 10 characters, only those from index 5 on are shown,
			// which is the last five; values of other lengths are shown unchanged.
			String catalog = StringUtil.dateToolSimple(plist.get(position).getTime());
			if (catalog.length() == 10) {

				catalog = catalog.substring(5, catalog.length());
			}

			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(catalog);
			// The listener is set again on every bind with this call's position, so a recycled row
			// acts on the item it currently shows.
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final MyDialog dialog = new MyDialog(context);
					dialog.setMessage("是否从服务器上删除该条信息？");
					dialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {
						@Override
						public void onClick() {
							// On confirm, jtbm, sjhm and aid are posted to this address. A reply
							// whose JSON has SUCCESS true shows a toast and notifies mhandler, and
							// false shows a failure toast. A failed request, a null reply or JSON
							// that cannot be parsed shows nothing, and the dialog closes as soon
							// as doPost is called.
							String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
									+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZGG&METHOD=DeleteTzgg";
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("jtbm", GlobalVariable.JTBM);
							param.put("sjhm", GlobalVariable.PHONE_NUMBER);
							param.put("aid", plist.get(position).getAid());
							MyNetProcess myNetProcess = new MyNetProcess();
							myNetProcess.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

								@Override
								public void onComplete(boolean isSuccess, Object object) {
									if (isSuccess) {
										if (object != null) {
											Log.v("deleteTzgg-->", "__" + object);
											try {
												JSONObject j = new JSONObject(object.toString());
												boolean b = j.optBoolean("SUCCESS");
												if (b) {
													Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
													if (mhandler != null) {
														mhandler.sendEmptyMessage(1);
													}
												} else {
													Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

								}
							}).doPost(url, param, context);
							dialog.dismiss();

						}
					});
					dialog.setOnNativeClick(new MyDialog.OnNativeClick() {

						@Override
						public void onClick() {
							dialog.dismiss();

						}
					});
					dialog.show();
				}
			});
			holder.title.setTextSize(18);
			// contentList is read at the same position as plist, so it needs at least as many
			// entries, even though the content view is hidden above.
			holder.content.setText(contentList.get(position));

			// The scale_anime animation plays on every bind, recycled rows included, so fast
			// scrolling replays it on each row that comes into view.
			Animation ani = AnimationUtils.loadAnimation(context, R.anim.scale_anime);
			// 进行动画播放
			v.startAnimation(ani);
			return v;
		}

	}

	/**
	 * 类名：HolderView 功能：适配器中缓存的单元
	 * 
	 */
	class HolderView {
		/**
		 * Each field is looked up once per inflated paper_item view and then reused through the
		 * view's tag.
		 */
		TextView time;
		ImageView icon;
		TextView content;
		TextView title;
		ImageView iv_unread;
		ImageView iv_delete;
	}

	// 点击列表条目事件
	private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
			// When imgList has entries, the carousel header takes list position 0, so tapping the
			// first notification gives position 1 and plist index 0; initView adds the header
			// under the same condition.
			PaperItemBean paper = null;
			if (imgList.size() == 0) {
				paper = plist.get(position);
			} else {
				paper = plist.get(position - 1);
			}
			Intent launchCall;
			if (type.trim().contains("CMT")) {
				launchCall = new Intent(context, CommentActivity.class);
				launchCall.putExtra("tzlx", type);
			} else {
				// Unlike the carousel tap, any type that contains ACK opens MeetingControlActivity
				// here, and for CMT types the tzlx extra is written twice with the same value.
				if (type.toLowerCase().startsWith("meet") || type.trim().contains("ACK")) {
					launchCall = new Intent(context, MeetingControlActivity.class);

				} else {
					launchCall = new Intent(context, notifyInfoActivity.class);

				}
			}
			List<String> mlist = null;
			try {
				mlist = StringUtil.match(paper.getContent(), "meta", "WZVID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mlist != null && mlist.size() > 0) {
				String vid = mlist.get(0);
				vid = StringUtil.StringFilter(vid).replaceAll("meta", "");
				launchCall.putExtra("isVideo", true);
				launchCall.putExtra("vid", vid);
			}
			launchCall.putExtra("tzlx", type);
			launchCall.putExtra("AID", paper.getAid());
			context.startActivity(launchCall);

		}
	};

	/**
	 * Serves the prebuilt ivIcon views as pages, so instantiateItem and destroyItem add and remove
	 * those same views, and isViewFromObject compares by identity.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes from imgList, while the pages come from ivIcon, so both must
			// have the same length.
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(ivIcon[position], 0);
			return ivIcon[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(ivIcon[position]);
		}

	}

}
