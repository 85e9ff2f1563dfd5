/*
 * Builds a notice-list screen from notifications stored in the local MyDB database and exposes the
 * inflated layout through getView. Rows are read by type code (TZLX) and turned into PaperItemBean
 * items in plist. MyAdapter draws plist in the ListView. When rows of that type carry an image
 * path, a carousel of up to six of them runs in a ViewPager added as a list header, and the
 * handler turns its pages every 3000 ms. The first two constructors show one type, either loaded
 * on a worker thread and handed back through the handler, or loaded directly. The third
 * constructor serves the "collect" mode, filled later by refresh from a saved JSON list of ids,
 * and the "search" mode, which reads several types and then filters titles. getImg runs before
 * initView because initView reads imgList's size to decide whether the header exists, and that
 * choice also shifts list click positions by one.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MeetingControlActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.filemanager.FileManagerListActivity;
import com.ixronix.myspark.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeClassView {
	/**
	 * Loaded once when the class is first used, through FBReaderApplication.context, so that
	 * context must already be set by then; each row's title and time are drawn in this font.
	 */
	public static Typeface typeFace = Typeface.createFromAsset(FBReaderApplication.context.getAssets(),"fonts/fsong.ttf");
	private View view;
	private ListView listview;
	private Context context;
	private String host;
	private LayoutInflater mInflater;
	private MyAdapter adapter;
	private MyDB dba;
	private ParamMng param;
	/**
	 * Type code matched against TZLX in the queries. It also picks the row icon outside
	 * collect/search mode and the activity opened on click; the default "1" applies when no type
	 * is passed.
	 */
	private String type = "1";
	/**
	 * Mode switch read as "collect" or "search". The first two constructors leave it at "1", and
	 * in that case icons come from the view's type rather than each row's type.
	 */
	private String name = "1";
	/**
	 * Backing list of MyAdapter, whose getCount returns its size. Loaders clear and refill this
	 * same list rather than replacing it, so the adapter keeps seeing it.
	 */
	private ArrayList<PaperItemBean> plist = new ArrayList<PaperItemBean>();
	private ScrollView scroll;
	/**
	 * Rows read by GetLocalNotify. It is not cleared in this class, so each call for another type
	 * adds to the rows of earlier calls.
	 */
	ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
	/**
	 * Rows found for collected ids by GetNotifyInfoId; jsonParse clears it before each fill and
	 * then copies it into plist.
	 */
	ArrayList<PaperItemBean> templistn = new ArrayList<PaperItemBean>();
	private LinearLayout ll_alert;
	private LinearLayout ll_alert_collect;
	private LinearLayout ll_alert_search;
	// //////////////////////////viewpager的控件////////////////////////
	private ChildViewPager vpager;
	private ViewGroup viewGroup;
	private MyViewPagerAdapter vadapter;
	ImageLoader imgloader;
	ImageView[] ivCircle; // viewpager的小点
	ImageView[] ivIcon;  // viewpager对应的图片
	/**
	 * Carousel items: rows of the current type that have a non-empty image path, at most six. A
	 * non-zero size also means the list has a header at position 0.
	 */
	private ArrayList<PaperItemBean> imgList = new ArrayList<PaperItemBean>();
	private boolean isFresh = false;
	/**
	 * Set by load_data so that it attaches the adapter only once.
	 */
	private boolean isAdapter = false;
	/**
	 * One plain-text summary per row read, before duplicates are removed, at most 60 characters
	 * each.
	 */
	private ArrayList<String> contentList = new ArrayList<String>();
	private RelativeLayout rl_vp;
	private ImageView iv_close;
	private LinearLayout ll_row_title;
	private TextView tv_vp_title;
	/**
	 * Duplicate-free pool built by GetLocalNotify; search filters from here because search clears
	 * plist itself.
	 */
	ArrayList<PaperItemBean> newtemplist = new ArrayList<PaperItemBean>();
	private LinearLayout ll_vp_group;
	private LinearLayout ll_search;
	private View view_search;
	private ImageView iv_file;
	/**
	 * The "aid" values parsed from the saved collect JSON, in file order.
	 */
	String[] collectids;

	/**
	 * 通过handler将子线程的信息传递过来并处理
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (imgList.size() != 0) {
					// 轮播图自动切换到下一页
					if (vpager.getCurrentItem() == imgList.size() - 1) {
						vpager.setCurrentItem(0, true);
					} else {
						vpager.setCurrentItem((vpager.getCurrentItem() + 1),
								true);
					}
					// Reposts itself every 3000 ms while the activity is not finishing. When
					// imgList is empty no new message is posted, so the chain stops.
					if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
						handler.sendEmptyMessageDelayed(0, 3000);
					}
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

	/**
	 * Attaches the adapter the first time it runs; later runs do nothing because isAdapter is
	 * already true.
	 */
	public Runnable load_data = new Runnable() {
		@Override
		public void run() {
			if (!isAdapter) {
				isAdapter = true;
				listview.setAdapter(adapter);
			}
		}
	};

	EditText et_search;
	ImageView iv_clear;
	TextView tv_search;
	ImageView iv_back;

	/**
	 * 基本的构造函数
	 * 首先获取imgloader的实例并初始化paramMng。
	 * 一些成员变量的值也首先初始化，一些基本的控件赋值，比如说inflater的实例化。
	 * 再后来会去调用getImg函数，从本地数据库中获取轮播图的链接。
	 * 获得轮播图的链接之后，设置viewpager以及listview的adapter，并在子线程中获取通知的数据。
	 * @param context 当前的activity
	 */
	public NoticeClassView(Context context) {
		this.context = context;
		imgloader = ImageLoader.getInstance();
		dba = new MyDB(context);

		param = new ParamMng(context);
		param.init();
		param.refresh();
		host = param.m_ip;
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.nongken_class, null);
		// Must come before initView, which hides the carousel block and skips the list header when
		// imgList is empty.
		getImg();// 先获取图片的内容
		initView(view); // 获取控件
		Log.v("create nonken", "新建视图 农垦");
		// Returns at once; plist is filled later on the handler's thread, and message 1 then
		// redraws the list.
		getData(); // 插入数据，同时设置控件
	}

	/**
	 * 这个构造函数有一个type类型传递进来。
	 * 获取轮播图的链接，并且设置viewpager，设置listview的适配器，直接在当前线程获取数据。
	 * @param context 传递的是当前的activity
	 * @param type 这个是listview的条目的种类。
	 */
	public NoticeClassView(Context context, String type) {
		this.context = context;
		// Set before getImg below so that the carousel and the list query the same type.
		this.type = type;
		imgloader = ImageLoader.getInstance();
		dba = new MyDB(context);

		param = new ParamMng(context);
		param.init();
		param.refresh();
		host = param.m_ip;
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.nongken_class, null);
		getImg();// 先获取图片的内容
		initView(view); // 获取控件
		Log.v("create nonken", "新建视图 农垦" + type);
		// Queries on the calling thread, so plist and the empty-list alert are ready when the
		// constructor returns.
		getDataWithoutThread(); // 插入数据，同时设置控件
	}

	/**
	 * 我的收藏和搜索界面会创建这个NoticeClassView。
	 * 当name为search时，会按types逐个读取本地的通知。
	 * @param context 当前的activity
	 * @param types 通知的类型
	 * @param name 这个属性主要用于区分我的收藏和搜索
	 */
	public NoticeClassView(Context context, String[] types, String name) {

		this.context = context;
		this.name = name;

		imgloader = ImageLoader.getInstance();
		dba = new MyDB(context);
		param = new ParamMng(context);
		param.init();
		param.refresh();

		host = param.m_ip;
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.nongken_class, null);
		getImg();// 先获取图片的内容
		// Unlike initView, this adds no carousel header and does not start the rotation messages,
		// although getImg has still filled imgList with type "1".
		initViews(view); // 获取控件

		// Each GetLocalNotify call rebuilds plist from all rows read so far. With types {"A","B"},
		// plist holds A's rows after the first call and A's plus B's rows, deduplicated by AID,
		// after the second.
		if (name.equals("search")) {
			for (int i = 0; i < types.length; i++) {
				GetLocalNotify(types[i]);
			}
		}
	}

	/**
	 * Reads the collect file "jarraycollect" through StringUtil. An empty result leaves plist as
	 * it was; an IOException is only logged.
	 */
	public void refresh() {
		try {
			String str = StringUtil
					.readFile("jarraycollect", context);
			Log.v("jarraycollect",str);

			if (StringUtil.isEmpty(str)) {

			} else {
				jsonParse(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析json数据
	 * 
	 * @param str
	 */
	private void jsonParse(String str) {

		JSONArray jarray;
		try {
			// Expects an array of objects, each carrying "aid"; optString gives "" for an object
			// without that key.
			jarray = new JSONArray(str);
			collectids = new String[jarray.length()];
			JSONObject j;
			for (int i = 0; i < jarray.length(); i++) {
				j = jarray.optJSONObject(i);
				collectids[i] = j.optString("aid");

			}
			// Cleared first so that a repeated refresh does not append the same rows twice.
			plist.clear();
			templistn.clear();
			for (int i = 0; i < collectids.length; i++) {
				GetNotifyInfoId(collectids[i]);
			}
			// Copied in the order of ids in the JSON, so the list follows the saved collect order.
			for (int i = 0; i < templistn.size(); i++) {
				plist.add(templistn.get(i));
			}
			Log.v("plist-->", plist.size() + "");
			if (plist.size() == 0) {
				ll_alert_collect.setVisibility(View.VISIBLE);
			} else {
				ll_alert_collect.setVisibility(View.GONE);
			}
			// The adapter exists only once an init method has run; this guard skips the redraw
			// before that.
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to templistn every row whose AID equals id. The id is quoted by sqlEscapeString
	 * before it goes into the WHERE text. Each item takes its aid from the argument rather than
	 * the column, and no read flag is set. Any exception is logged, and rows added before it stay
	 * in the list.
	 */
	public void GetNotifyInfoId(String id) {
		String where = "";
		try {
			dba.open();
			where = "AID = " + DatabaseUtils.sqlEscapeString(id);
			Cursor cc = dba.getNotification(null, where, null, null, 1, 0);
			ArrayList<PaperItemBean> list = new ArrayList<PaperItemBean>();
			while (cc.moveToNext()) {
				PaperItemBean paper = new PaperItemBean();
				String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
				String title = cc.getString(cc.getColumnIndex("BT"));
				String aid = cc.getString(cc.getColumnIndex("AID"));
				String type = cc.getString(cc.getColumnIndex("TZLX"));
				String content = cc.getString(cc.getColumnIndex("NR"));
				String path = getImagePath(content);
				paper.setContent(content);
				paper.setPath(path);
				paper.setAid(id);
				paper.setTime(czsj);
				paper.setTitle(title);
				paper.setType(type);
				templistn.add(paper);
			}
			cc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 前两个构造函数会调用这个方法，初始化控件、轮播图和listview
	 * @param v 当前的处理view
	 */
	public void initView(View v) {
		/**
		 * 控件初始化，设置对应的图片等
		 */

		ll_alert_collect = (LinearLayout) v.findViewById(R.id.ll_alert_collect);
		ll_alert_search = (LinearLayout) v.findViewById(R.id.ll_alert_search);
		ll_alert = (LinearLayout) v.findViewById(R.id.ll_alert);

		et_search = (EditText) v.findViewById(R.id.search_et_input);
		iv_clear = (ImageView) v.findViewById(R.id.search_iv_delete);
		tv_search = (TextView) v.findViewById(R.id.tv_search);
		ll_search = (LinearLayout) v.findViewById(R.id.ll_search);
		view_search = (View) v.findViewById(R.id.view_search);
		if (name.equals("search")) {
			ll_alert_search.setVisibility(View.VISIBLE);
			ll_alert.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			view_search.setVisibility(View.VISIBLE);
		}

		// An empty box only hides the clear icon and does not search; otherwise the typed text is
		// searched.
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(et_search.getText().toString())) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
					search(et_search.getText().toString());

				}
			}
		});

		// Only toggles the clear icon as the text changes; searching waits for a tap on tv_search.
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmpty(et_search.getText().toString())) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});

		iv_back = (ImageView) v.findViewById(R.id.iv_back);
		// Casts context to Activity, so this view needs an Activity context for back to work.
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		/**
		 * 头布局初始化
		 */

		View head = LayoutInflater.from(context).inflate(
				R.layout.viewpager_head_view, null);
		tv_vp_title = (TextView) head.findViewById(R.id.tv_vp_title);
		ll_row_title = (LinearLayout) head.findViewById(R.id.ll_row_title);
		ll_row_title.setVisibility(View.GONE);
		ll_vp_group = (LinearLayout) v.findViewById(R.id.ll_circlegroup);
		rl_vp = (RelativeLayout) v.findViewById(R.id.rl_vp);
		iv_close = (ImageView) v.findViewById(R.id.iv_close);
		vpager = (ChildViewPager) head.findViewById(R.id.cvp_viewpager);
		// The dots go into this group from the header, not into ll_vp_group taken from the page
		// layout.
		viewGroup = (ViewGroup) head.findViewById(R.id.ll_circlegroup);
		iv_file=(ImageView) v.findViewById(R.id.iv_file);
		vadapter = new MyViewPagerAdapter();

		vpager.setAdapter(vadapter);

		// With no images the whole carousel block is hidden; otherwise its caption starts at the
		// first item's title.
		if (imgList.size() == 0) {
			rl_vp.setVisibility(View.GONE);
		} else {
			tv_vp_title.setText(imgList.get(0).getTitle());
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Header height is two thirds of the screen width; a 1080-pixel-wide screen gives 1080 /
		// 12 * 8 = 720.
		int h0 = (int) ((double) width / 12 * 8);
		AbsListView.LayoutParams params0 = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, h0);
		head.setLayoutParams(params0);
		adapter = new MyAdapter();

		listview = (ListView) v.findViewById(R.id.listview);

		// Called before setAdapter, which older platform versions require for header views.
		if (imgList.size() != 0) {
			listview.addHeaderView(head);
		}
		listview.setAdapter(adapter);
		iv_file.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,FileManagerListActivity.class);
				context.startActivity(intent);
				
			}
		});

		/** 点击事件 */

		listview.setOnItemClickListener(onitem);

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_vp.setVisibility(View.GONE);
			}

		});

		// Opens the item on the current page. The meeting screen is chosen when type starts with
		// "meet" (any case) or trims to exactly "ACK0", while the list's onitem tests whether type
		// contains "ACK".
		vpager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				PaperItemBean paper = imgList.get(vpager.getCurrentItem());
				Intent launchCall;
				if (type.toLowerCase().startsWith("meet") || type.trim().equals("ACK0")) {
					launchCall = new Intent(context,
							MeetingControlActivity.class);
				} else {
					launchCall = new Intent(context, notifyInfoActivity.class);
				}
				List<String> mlist = null;
				// The first WZVID match, passed through StringFilter and with "meta" removed, goes
				// out as "vid" with isVideo true. If the match throws, mlist stays null and no
				// video extras are added.
				try {
					mlist = StringUtil.match(paper.getContent(), "meta",
							"WZVID");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mlist != null && mlist.size() > 0) {

					String vid = mlist.get(0);
					vid = StringUtil.StringFilter(vid);
					vid = vid.replaceAll("meta", "");
					launchCall.putExtra("isVideo", true);
					launchCall.putExtra("vid", vid);
				}
				launchCall.putExtra("tzlx", type);
				launchCall.putExtra("AID", paper.getAid());
				context.startActivity(launchCall);
			}
		});

		// Keeps the caption and dots in step with the page: the selected dot uses block and every
		// other dot uses block_press.
		vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_vp_title.setText(imgList.get(position).getTitle());
				for (int i = 0; i < ivCircle.length; i++) {
					if (i == position) {
						ivCircle[i].setBackgroundResource(R.drawable.block);
					} else {
						ivCircle[i].setBackgroundResource(R.drawable.block_press);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Builds pages and dots after the adapter is set, then starts the 3000 ms rotation loop;
		// the loop ends after its first message when imgList is empty.
		initViewpager();
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * 这个函数是隐藏软件盘的函数
	 */
	public static void hidenInputMethod(View currentView, Context context) {
		// Goes through the application context and the view's window token; HIDE_NOT_ALWAYS leaves
		// a keyboard that was opened explicitly.
		InputMethodManager imm = (InputMethodManager) context
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 这个函数是判断软件盘是否打开
	 */
	public static boolean isInputMethodOpened(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// isActive() with no argument reports whether any view is active in the input method, not
		// strictly whether the keyboard is showing.
		return imm.isActive();
	}

	/**
	 * 我的收藏和搜索界面的构造函数会调用这个函数，初始化控件
	 * @param v
	 */
	public void initViews(View v) {
		/**
		 * 控件初始化，设置对应的图片等
		 */
		ll_alert_collect = (LinearLayout) v.findViewById(R.id.ll_alert_collect);
		ll_alert_search = (LinearLayout) v.findViewById(R.id.ll_alert_search);
		tv_content_alert = (TextView) v.findViewById(R.id.tv_content_alert);
		ll_alert = (LinearLayout) v.findViewById(R.id.ll_alert);

		et_search = (EditText) v.findViewById(R.id.search_et_input);
		iv_clear = (ImageView) v.findViewById(R.id.search_iv_delete);
		tv_search = (TextView) v.findViewById(R.id.tv_search);
		ll_search = (LinearLayout) v.findViewById(R.id.ll_search);
		view_search = (View) v.findViewById(R.id.view_search);
		// Search mode starts with the prompt shown and the list alert hidden until a search runs.
		if (name.equals("search")) {
			ll_alert_search.setVisibility(View.VISIBLE);
			tv_content_alert.setVisibility(View.VISIBLE);
			tv_content_alert.setText("请输入关键词，搜索您感兴趣的内容");
			ll_alert.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			view_search.setVisibility(View.VISIBLE);
		}

		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(et_search.getText().toString())) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
					search(et_search.getText().toString());

				}
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmpty(et_search.getText().toString())) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});

		iv_back = (ImageView) v.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first so it does not stay up after the activity finishes.
				if(NoticeClassView.isInputMethodOpened(context)){

					Log.v("333333333333333", "4444444444444");
					NoticeClassView.hidenInputMethod(v, context);
				}
				((Activity) context).finish();

			}
		});

		adapter = new MyAdapter();
		listview = (ListView) v.findViewById(R.id.listview);

		// plist is still empty when the constructor gets here, so the collect alert shows until
		// refresh fills the list. In search mode the adapter is attached only by search().
		if (name.equals("collect")) {
			ll_alert.setVisibility(View.GONE);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(onitems);
			if (plist.size() == 0) {
				ll_alert_collect.setVisibility(View.VISIBLE);
			} else {
				ll_alert_collect.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Reads all rows of one type into templist and marks IsRead "1" as read. It then rebuilds
	 * plist and newtemplist from everything read so far.
	 */
	public void GetLocalNotify(String tzlx) {
		HashSet<String> aset = new HashSet<String>();
		try {
			dba.open();
			String where = "TZLX = " + DatabaseUtils.sqlEscapeString(tzlx);
			String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX",
					"IsRead", "NR" }; // 只查询这几个字段
			Cursor cc = dba.getNotification(columns, where, null, null);

			String type;
			while (cc.moveToNext()) {
				PaperItemBean paper1 = new PaperItemBean();
				String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
				String title = cc.getString(cc.getColumnIndex("BT"));
				String content = cc.getString(cc.getColumnIndex("NR"));
				String path = getImagePath(content);
				String aid = cc.getString(cc.getColumnIndex("AID"));
				String isread = cc.getString(cc.getColumnIndex("IsRead"));
				type = cc.getString(cc.getColumnIndex("TZLX"));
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
				paper1.setType(type);
				paper1.setPath(path);
				templist.add(paper1);

			}
			cc.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Keeps the first row for each AID. Rows with AIDs 5, 7, 5 give 5, 7. aset is local, so
		// duplicates are checked across all accumulated rows on each call.
		plist.clear();
		newtemplist.clear();
		for (int i = 0; i < templist.size(); i++) {
			if (!aset.contains(templist.get(i).getAid())) {
				aset.add(templist.get(i).getAid());// 放入aid
				plist.add(templist.get(i));
				newtemplist.add(templist.get(i));
			}
		}

		adapter.notifyDataSetChanged();

	}

	/**
	 * Fills plist with pool items whose title contains the keyword, matching case exactly; an
	 * empty keyword keeps the whole pool.
	 */
	private void search(String str) {
		plist.clear();
		for (int i = 0; i < newtemplist.size(); i++) {
			if (StringUtil.isEmpty(str)) {//如果输入的关键字是empty的,那么搜索到所有的内容
				plist.add(newtemplist.get(i));
			} else if (newtemplist.get(i).getTitle().contains(str)) {

				plist.add(newtemplist.get(i));
			}
		}
		// Setting the adapter on each search attaches it in search mode and scrolls back to the
		// top; onitems reads each row's own type.
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onitems);
		// Shows the alert with a "nothing found" text when no title matches.
		if (plist.size() == 0) {
			ll_alert_search.setVisibility(View.VISIBLE);
			tv_content_alert.setText("未搜索到相关内容");
		} else {
			ll_alert_search.setVisibility(View.GONE);
		}
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * The header takes position 0 when there are images, so tapping position 3 opens plist[2] and
	 * a tap on the header itself is ignored. The target activity follows the view's type.
	 */
	private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {//点击listview事件，注意有header的时候的区别

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PaperItemBean paper;
			if (imgList.size() == 0) {
				paper = plist.get(position);
			} else {
				if (position == 0) {
					return;
				}
				paper = plist.get(position - 1);
			}
			Intent launchCall;
			if (type.toLowerCase().startsWith("meet") || type.trim().contains("ACK")) {
				launchCall = new Intent(context, MeetingControlActivity.class);
			} else {
				launchCall = new Intent(context, notifyInfoActivity.class);
			}
			List<String> mlist = null;
			try {
				mlist = StringUtil
						.match(paper.getContent(), "meta", "WZVID");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (mlist != null && mlist.size() > 0) {
				String vid = mlist.get(0);
				vid = StringUtil.StringFilter(vid);
				vid = vid.replaceAll("meta", "");
				launchCall.putExtra("isVideo", true);
				launchCall.putExtra("vid", vid);
			}
			launchCall.putExtra("tzlx", type);
			launchCall.putExtra("AID", paper.getAid());
			context.startActivity(launchCall);

		}
	};
	/**
	 * Used in collect and search modes, where there is no header and rows can differ in type. Each
	 * row's own type picks the activity and goes out as "tzlx".
	 */
	private AdapterView.OnItemClickListener onitems = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PaperItemBean paper = plist.get(position);

			Intent launchCall;
			if (paper.getType().toLowerCase().startsWith("meet") || paper.getType().trim().contains("ACK")) {
				launchCall = new Intent(context, MeetingControlActivity.class);
			} else {
				launchCall = new Intent(context, notifyInfoActivity.class);
			}
			List<String> mlist = null;
			try {
				mlist = StringUtil
						.match(paper.getContent(), "meta", "WZVID");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (mlist != null && mlist.size() > 0) {
				String vid = mlist.get(0);
				vid = StringUtil.StringFilter(vid);
				vid = vid.replaceAll("meta", "");
				launchCall.putExtra("isVideo", true);
				launchCall.putExtra("vid", vid);
			}
			launchCall.putExtra("tzlx", paper.getType());
			launchCall.putExtra("AID", paper.getAid());
			context.startActivity(launchCall);

		}
	};

	/**
	 * Rebuilds one page image and one dot per imgList item. MyViewPagerAdapter indexes ivIcon by
	 * page, so it must be rerun whenever imgList changes.
	 */
	public void initViewpager() {
		// init ViewPager

		ivIcon = null;
		ivIcon = new ImageView[imgList.size()];
		for (int i = 0; i < ivIcon.length; i++) {
			ImageView imageView = new ImageView(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);

			ivIcon[i] = imageView;
			imgloader.loadImaget(imgList.get(i).getPath(), imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Clears old dots so that a second run does not leave extra ones.
		viewGroup.removeAllViews();
		ivCircle = null;
		ivCircle = new ImageView[imgList.size()];
		// 创建imageview数组

		for (int i = 0; i < imgList.size(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					StringUtil.dip2px(context, 8.0f), StringUtil.dip2px(context,
							8.0f));
			// The dot size is 8 dp, but these margins are raw pixels.
			params.setMargins(8, 8, 8, 8);
			imageView.setLayoutParams(params);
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

	public void initSql() {
	}

	/**
	 * 获取轮播图数据
	 */
	public void getImg() {
		try {
			imgList.clear();

			String where = "";
			dba.open();
			where = "TZLX = " + DatabaseUtils.sqlEscapeString(type);
			String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX",
					"IsRead", "NR" }; // 只查询这几个字段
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
				// Tested after adding, so the loop stops once six images are held.
				if (imgList.size() > 5) {
					break;
				}
			}
			cc.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getDataWithoutThread() {

		// This local list hides the field of the same name, so rows read here never mix with
		// GetLocalNotify's rows.
		ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
		HashSet<String> aset = new HashSet<String>();
		try {
			contentList.clear();
			String where = "";
			dba.open();
			where = "TZLX = " + DatabaseUtils.sqlEscapeString(type);
			String[] columns = { "distinct AID", "BT", "CZSJ", "TZLX",
					"IsRead", "NR", "CZY" }; // 只查询这几个字段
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
				// If a body element is found, only that part is used to build the summary.
				String regEx = "<body>[([^<>]*)(</?[^<>]*>)]*</body>";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(content);
				if (m.find()) {

					String temp = m.group();
					if (!StringUtil.isEmpty(temp)) {

						content = temp;

					}
				}

				// Tags, &nbsp;, line breaks and every space are removed, leaving one run of plain
				// text for the summary.
				String des = content.replaceAll("</?[^<>]*>", "")
						.replaceAll("&nbsp;", "").replaceAll("\n", "")
						.replaceAll("\r", "").trim().replaceAll(" ", "");
				// Summaries over 60 characters are cut to their first 59; a 60-character summary
				// is kept whole.
				if (des.length() > 60) {
					contentList.add(des.substring(0, 59));
				} else {
					contentList.add(des);
				}
			}
			cc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Keeps the first row for each AID, in cursor order.
		plist.clear();
		for (int i = 0; i < templist.size(); i++) {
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

	/**
	 * 从数据库中获取数据，然后控件设置数据源，开始数据显示
	 */
	public void getData() {
		// The lock covers only the check and the thread start; the query itself runs later on the
		// new thread, outside the lock.
		synchronized (context) {
			if (!isFresh) {
				new Thread() {
					public void run() {

						ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
						HashSet<String> aset = new HashSet<String>();
						try {
							// Filled on the worker thread, unlike plist, which is replaced only on
							// the handler's thread.
							contentList.clear();
							String where = "";
							dba.open();
							where = "TZLX = " + DatabaseUtils.sqlEscapeString(type);
							String[] columns = { "distinct AID", "BT", "CZSJ",
									"TZLX", "IsRead", "NR", "CZY" }; // 只查询这几个字段
							Cursor cc = dba.getNotification(columns, where,
									null, null);
							while (cc.moveToNext()) {
								PaperItemBean paper1 = new PaperItemBean();
								String czsj = cc.getString(cc
										.getColumnIndex("CZSJ"));
								String title = cc.getString(cc
										.getColumnIndex("BT"));
								String content = cc.getString(cc
										.getColumnIndex("NR"));
								String path = getImagePath(content);
								String aid = cc.getString(cc
										.getColumnIndex("AID"));
								String isread = cc.getString(cc
										.getColumnIndex("IsRead"));
								String czy = cc.getString(cc
										.getColumnIndex("CZY"));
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
								String regEx = "<body>[([^<>]*)(</?[^<>]*>)]*</body>";
								Pattern p = Pattern.compile(regEx);
								Matcher m = p.matcher(content);
								if (m.find()) {

									String temp = m.group();
									if (!StringUtil.isEmpty(temp)) {

										content = temp;

									}
								}

								String des = content.replaceAll("</?[^<>]*>",
										"").replaceAll("&nbsp;", "")
										.replaceAll("\n", "")
										.replaceAll("\r", "").trim()
										.replaceAll(" ", "");
								if (des.length() > 60) {
									contentList
											.add(des.substring(0,
													59));
								} else {
									contentList.add(des);
								}
							}
							cc.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The new list is built on this worker thread. plist is cleared and
						// refilled on the thread that created the handler, and message 1 then
						// refreshes the adapter there.
						final ArrayList<PaperItemBean> newlist = new ArrayList<PaperItemBean>();
						for (int i = 0; i < templist.size(); i++) {
							if (!aset.contains(templist.get(i).getAid())) {
								aset.add(templist.get(i).getAid());
								newlist.add(templist.get(i));
							}
						}
						handler.post(new Runnable() {
							public void run() {
								plist.clear();
								plist.addAll(newlist);
							}
						});

						// Queued after the posted Runnable on the same queue and not delayed, so
						// plist is refilled before the redraw reads it.
						handler.sendEmptyMessageDelayed(1, 0);
					}

				}.start();
			}
		}
	}

	TextView tv_content_alert;

	private String getImagePath(String content) {
		String path = "";
		List<String> list = null;
		try {
			list = StringUtil.match(content, "mate", "WZIMG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			if (list.size() > 0) {
				String s = list.get(0);
				if (s.startsWith("http")) {
					path = s;
				} else {
					path = "http://" + GlobalVariable.IP + GlobalVariable.PORT
							+ "/" + GlobalVariable.PLATFORM + list.get(0);
				}

			}
		}
		Log.v("moblie path", path + "__");
		return path;
	}

	/**
	 * 得到inflate出来的view
	 * @return
	 */
	public View getView() {
		return view;
	}

	private Handler mhandler = null;

	public void setHandler(Handler handler) {
		mhandler = handler;
	}

	/**
	 * Draws the items of plist; positions map straight to plist indexes, and the ListView itself
	 * handles the header offset.
	 */
	class MyAdapter extends BaseAdapter {
		ImageLoader mloader = null;

		public MyAdapter() {
			mloader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return plist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			View v = convertView;
			// Reuses recycled rows and keeps their child views in a HolderView stored in the tag,
			// so each bind skips findViewById.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.paper_item,
						null);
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
			holder.time.setTypeface(typeFace);
			holder.title.setTypeface(typeFace);
			holder.time.getPaint().setFakeBoldText(true);
			holder.title.getPaint().setFakeBoldText(true);
			/**
			 * 内容隐藏起来
			 */
			holder.content.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					StringUtil.dip2px(context, 65), StringUtil.dip2px(
							context, 47));
			params.setMargins(StringUtil.dip2px(context, 10),
					StringUtil.dip2px(context, 15),
					StringUtil.dip2px(context, 10),
					StringUtil.dip2px(context, 15));
			holder.title.setText(plist.get(position).getTitle());
			holder.time.setText(StringUtil.dateToolSimple(plist.get(position)
					.getTime()));
			// In collect and search modes rows can mix types, so each row's own type picks the
			// icon; otherwise the view's single type is used. Exact matches are tested before the
			// substring checks, and anything unmatched gets the default icon.
			if (name.equals("collect") || name.equals("search")) {
				if (plist.get(position).getType().equals("CMT_PF")) {
					holder.icon.setImageResource(R.drawable.qwpf);
				} else if (plist.get(position).getType().equals("CMTNULL1")) {
					holder.icon.setImageResource(R.drawable.nbzx);
				} else if (plist.get(position).getType().equals("CMTNULL5")) {
					holder.icon.setImageResource(R.drawable.zwxx);
				} else if (plist.get(position).getType().equals("CMTNULL4")) {
					holder.icon.setImageResource(R.drawable.scdt);
				} else if (plist.get(position).getType().equals("CMTNULL8")) {
					holder.icon.setImageResource(R.drawable.yfzs);
				} else if (plist.get(position).getType().equals("CMTNULL2")) {
					holder.icon.setImageResource(R.drawable.dcdb);
				} else if (plist.get(position).getType().equals("CMTNULL3")) {
					holder.icon.setImageResource(R.drawable.bzxx);
				} else if (plist.get(position).getType().equals("CMTGSXW")) {
					holder.icon.setImageResource(R.drawable.gsxw);
				} else if (plist.get(position).getType().equals("CMT_LXYZ")) {
					holder.icon.setImageResource(R.drawable.lxyz);
				} else if (plist.get(position).getType().equals("Video_SPZQ")) {
					holder.icon.setImageResource(R.drawable.spzq);
				} else if (plist.get(position).getType().equals("CMT_TZYQ")) {
					holder.icon.setImageResource(R.drawable.tzyq);
				} else if (plist.get(position).getType().equals("CMT_XXJL")) {
					holder.icon.setImageResource(R.drawable.xxjl);
				} else if (plist.get(position).getType().equals("ACK2")) {
					holder.icon.setImageResource(R.drawable.gbgs);

				} else if (plist.get(position).getType().toLowerCase()
						.contains("gzzd")) {
					holder.icon.setImageResource(R.drawable.gzzd);
				} else if (plist.get(position).getType().toLowerCase()
						.contains("jtxw")) {
					holder.icon.setImageResource(R.drawable.jtxw);
				} else if (plist.get(position).getType().equals("ACK6")) {
					holder.icon.setImageResource(R.drawable.sjb);
				} else if (plist.get(position).getType().equals("ACK3")) {
					holder.icon.setImageResource(R.drawable.tzgg);
				} else if (plist.get(position).getType().equals("WJDCzxks")) {
					holder.icon.setImageResource(R.drawable.wjdc);
				} else if (plist.get(position).getType().toLowerCase()
						.contains("xxpx")) {
					holder.icon.setImageResource(R.drawable.xxpx);
				} else {
					holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.icon.setImageResource(R.drawable.noti_ynjt);
				}
				// Reset after every branch because recycled rows may still carry FIT_XY from an
				// earlier image.
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			} else {
				if (type.equals("CMT_PF")) {
					holder.icon.setImageResource(R.drawable.qwpf);
				} else if (type.equals("CMTNULL1")) {
					holder.icon.setImageResource(R.drawable.nbzx);
				} else if (type.equals("CMTNULL5")) {
					holder.icon.setImageResource(R.drawable.zwxx);
				} else if (type.equals("CMTNULL4")) {
					holder.icon.setImageResource(R.drawable.scdt);
				} else if (type.equals("CMTNULL8")) {
					holder.icon.setImageResource(R.drawable.yfzs);
				} else if (type.equals("CMTNULL2")) {
					holder.icon.setImageResource(R.drawable.dcdb);
				} else if (type.equals("CMTNULL3")) {
					holder.icon.setImageResource(R.drawable.bzxx);
				} else if (type.equals("CMTGSXW")) {
					holder.icon.setImageResource(R.drawable.gsxw);
				} else if (type.equals("CMT_LXYZ")) {
					holder.icon.setImageResource(R.drawable.lxyz);
				} else if (type.equals("Video_SPZQ")) {
					holder.icon.setImageResource(R.drawable.spzq);
				} else if (type.equals("CMT_TZYQ")) {
					holder.icon.setImageResource(R.drawable.tzyq);
				} else if (type.equals("CMT_XXJL")) {
					holder.icon.setImageResource(R.drawable.xxjl);
				} else if (type.equals("ACK2")) {
					holder.icon.setImageResource(R.drawable.gbgs);

				} else if (type.toLowerCase().contains("gzzd")) {
					holder.icon.setImageResource(R.drawable.gzzd);
				} else if (type.toLowerCase().contains("jtxw")) {
					holder.icon.setImageResource(R.drawable.jtxw);
				} else if (type.equals("ACK6")) {
					holder.icon.setImageResource(R.drawable.sjb);
				} else if (type.equals("ACK3")) {
					holder.icon.setImageResource(R.drawable.tzgg);
				} else if (type.equals("WJDCzxks")) {
					holder.icon.setImageResource(R.drawable.wjdc);
				} else if (type.toLowerCase().contains("xxpx")) {
					holder.icon.setImageResource(R.drawable.xxpx);
				} else {
					holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.icon.setImageResource(R.drawable.noti_ynjt);
				}
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			}

			// A non-empty image path replaces the type icon with the loaded picture, stretched to
			// fit.
			if (!plist.get(position).getPath().equals("")) {
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				mloader.loadImage(plist.get(position).getPath(), holder.icon);

			}
			if (plist.get(position).isRead()) {
				holder.iv_unread.setVisibility(View.GONE);
			} else {
				holder.iv_unread.setVisibility(View.GONE);
			}

			// A 10-character value has its first five characters dropped, so a YYYY-MM-DD string
			// shows as MM-DD; other lengths are shown as returned.
			String catalog = StringUtil.dateToolSimple(plist.get(position).getTime());
			// 完整日期时只显示月和日
			if (10 == catalog.length()) {
				catalog = catalog.substring(5, catalog.length());
			}
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(catalog);
			holder.title.setTextSize(16);
			return v;
		}

	}

	/**
	 * Child views of one list row, cached in the row's tag.
	 */
	class HolderView {
		public TextView title;
		public TextView content;
		public ImageView icon;
		public TextView time;
		public ImageView iv_unread;
		public ImageView iv_delete;
	}

	/**
	 * Pages are the prebuilt ivIcon views, and the count follows imgList. ivIcon and imgList must
	 * have the same length, which initViewpager ensures.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		public MyViewPagerAdapter() {

		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
