/*
 * Builds the notice screen for one notice type and hands its root view out through getView. Two
 * special type codes get a book view or a friend-circle view; any other code gets a list read from
 * the local notification table. A single-type screen fills plist for MyAdapter. The all-types
 * screen instead parses a category list, taken from the server or from the "tzlxall" cache, into
 * datalist, with one short section per category for NbzxAdapter. Either list can carry a header
 * with a picture carousel over imgList and a rotating title ticker over titlelistn, both driven by
 * the main-thread handlers below.
 */
package com.ixronix.newUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MeetingControlActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.AutoTextView;
import com.ixronix.dhjgjt.PaperMenuHolder;
import com.ixronix.dhjgjt.R;
import com.ixronix.friendcircle.FriendCircleListView;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.ChildViewPager.OnSingleTouchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNoticeClassView {
	private Context context;
	private View view;
	private  LayoutInflater mInflater;
	private ParamMng param;
	private String host;
	private ImageLoader imgloader;
	private MyDB dba;
	private NKBookView nkbook;
	/**
	 * TZLX code of this screen. Every single-type query filters on it, and the detail screens
	 * opened from the carousel, ticker and MyAdapter rows receive it as the "tzlx" extra.
	 */
	private String type = "1";
	/**
	 * One inner list per category that returned rows, in the order jsonParseAll met the
	 * categories. NbzxAdapter draws one list row per inner list.
	 */
	private ArrayList<ArrayList<PaperItemBean>> datalist = new ArrayList<ArrayList<PaperItemBean>>();
	/**
	 * Rows of the single type with repeated AIDs dropped. MyAdapter draws these rows and onitem
	 * maps taps back to them by position.
	 */
	private ArrayList<PaperItemBean> plist = new ArrayList<PaperItemBean>();
	/**
	 * Carousel entries, each with a non-empty image path. getImg and getNbzxData stop adding at
	 * six. The pager adapter, ivIcon and ivCircle are all sized from this list.
	 */
	private ArrayList<PaperItemBean> imgList = new ArrayList<PaperItemBean>();

	private ListView listview;
	private MyAdapter adapter;
	private NbzxAdapter nadapter;
	/**
	 * getData starts its worker thread only while this is false.
	 */
	private boolean isFresh = false;
	private boolean isAdapter = false;

	private ChildViewPager vpager;
	private RelativeLayout rl_vp;
	private ImageView iv_close;
	private TextView tv_vp_title;
	/**
	 * One indicator dot per imgList entry, rebuilt by initViewpager. onPageSelected marks the dot
	 * at the selected index with the block drawable and all the others with block_press.
	 */
	ImageView[] ivCircle;
	/**
	 * Prebuilt page views indexed by pager position. MyViewPagerAdapter adds and removes these
	 * same objects instead of creating views on demand.
	 */
	ImageView[] ivIcon;
	private MyViewPagerAdapter vadapter;
	private LinearLayout ll_alert, ll_row_title, ll_vp_group;
	private ViewGroup viewGroup;
	/**
	 * Plain-text previews, one for each cursor row read, appended in row order before the rows are
	 * deduplicated by AID.
	 */
	private ArrayList<String> contentList = new ArrayList<String>();
	FriendCircleListView friendview;
	PaperMenuHolder paperMenuHolder;
	/**
	 * Titles the header ticker cycles through. getNbzxData and getDataWithoutThread both append to
	 * it.
	 */
	ArrayList<PaperItemBean> titlelistn = new ArrayList<PaperItemBean>();
	ArrayList<PaperItemBean> titlelist = new ArrayList<PaperItemBean>();
	private AutoTextView mTextView02;
	/**
	 * Ticker position. The title shown is titlelistn.get(sCount % titlelistn.size()).
	 */
	private int sCount = 0;
	/**
	 * Parallel arrays filled by jsonParseAll. Index i holds the category code (dmbh) and the
	 * display name (dmnr) of the same MSG element.
	 */
	private String[] typealls;
	private String[] namealls;
	ArrayList<PaperItemBean> zxtemplist = new ArrayList<PaperItemBean>();
	ArrayList<PaperItemBean> pftemplist = new ArrayList<PaperItemBean>();
	ArrayList<PaperItemBean> bztemplist = new ArrayList<PaperItemBean>();
	ArrayList<PaperItemBean> sctemplist = new ArrayList<PaperItemBean>();
	ArrayList<PaperItemBean> zwtemplist = new ArrayList<PaperItemBean>();
	ArrayList<PaperItemBean> videotemplist = new ArrayList<PaperItemBean>();
	private ScrollView scroll;
	/**
	 * Separate handler for the ticker runnable, so ticker callbacks do not share the message codes
	 * of handler.
	 */
	final Handler handlerrow = new Handler();
	/**
	 * Message codes: 0 advances the carousel, 1 refreshes NbzxAdapter, 2 reattaches it, 3 runs
	 * initView, 4 refreshes MyAdapter, 5 runs initViews. The no-argument Handler binds to the
	 * Looper of the thread that builds this object, so constructors must run on a Looper thread.
	 * Worker threads post here to reach the views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// viewpager滚动
				// With no images the method returns without reposting, which ends this message
				// chain.
				if (imgList.size() == 0) {
					return;
				}
				// Wraps around at the end. With four images, page 3 goes back to page 0; any other
				// page moves to the next one, with animation.
				if (vpager.getCurrentItem() == imgList.size() - 1) {
					vpager.setCurrentItem(0, true);
				} else {
					vpager.setCurrentItem(vpager.getCurrentItem() + 1, true);
				}
				// Reposts itself every three seconds. Each call of initView or initViews queues
				// its own first message 0.
				handler.sendEmptyMessageDelayed(0, 3000);
				break;

			case 1:
				// nadapter exists only after initView has run.
				if (nadapter != null)
					nadapter.notifyDataSetChanged();
				break;

			case 2:
				listview.setAdapter(nadapter);
				break;

			case 3:
				initView(view);
				break;

			case 4:
				// Message 4 can be queued before initViews has created the adapter; such a refresh
				// is skipped.
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;

			case 5:
				initViews(view);
				break;
			}
		}
	};

	/**
	 * Single-column view for the default type "1". getImg runs synchronously first, so initViews
	 * already knows whether to add the image header. The list rows are loaded afterwards by
	 * getData on a worker thread.
	 */
	public NewNoticeClassView(Context context) {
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
		initViews(view);
		Log.v("create nonken", "新建视图 农垦");
		getData();
	}

	// 渐隐渐现式轮播广告
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// next() advances the switcher before the new text is set. initView sets sCount to the
			// title count, so the first tick shows index 1. With three titles, sCount goes from 3
			// to 4, and 4 % 3 = 1.
			mTextView02.next();
			sCount++;
			mTextView02.setText(titlelistn.get(sCount % titlelistn.size())
					.getTitle());
			// The listener reads sCount when it is clicked, so it opens whichever title is showing
			// at that moment. A new listener replaces the old one on every tick.
			mTextView02.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent launchCall = new Intent(context,
							notifyInfoActivity.class);
					launchCall.putExtra("tzlx", type);
					launchCall.putExtra(
							"AID",
							titlelistn.get(sCount % titlelistn.size())
									.getAid());
					context.startActivity(launchCall);
				}
			});
			// With a single title the runnable runs once and stops. With two or more it repeats
			// every five seconds.
			if (titlelistn.size() > 1) {
				handlerrow.postDelayed(this, 5000);
			}
		}
	};
	/**
	 * Number of categories that produced at least one row. jsonParseAll passes typeindex % 5 to
	 * getNbzxData as the layout flag of the next category.
	 */
	int typeindex = 0;

	/**
	 * Picks the root view from the type code. A code containing "library" in any letter case gets
	 * NKBookView. A code that starts with "dwyd" after lowercasing and trimming (for example "
	 * DWYD01") gets FriendCircleListView. Any other code gets the single-type list built from the
	 * local table.
	 */
	public NewNoticeClassView(Context context, String type) {
		this.context = context;
		this.type = type;

		imgloader = ImageLoader.getInstance();
		dba = new MyDB(context);
		param = new ParamMng(context);
		param.init();
		param.refresh();
		host = param.m_ip;
		if (this.type.toLowerCase().trim().contains("library")) {// 数字图书馆
			nkbook = new NKBookView(context);
			view = nkbook.getView();
		} else if (this.type.toLowerCase().trim().startsWith("dwyd")) {// 云朋友圈
			friendview = new FriendCircleListView(context);
			view = friendview.getView();
		} else {
			mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.nongken_class, null);
			// The pictures are read before initViews, which sizes the header and carousel by them.
			// The rows are read here as well, and message 4 refreshes the list afterwards.
			getImg();
			getDataWithoutThread();
			Log.v("create nonken", "新建视图 农垦" + type);
			initViews(view);
		}
	}

	/**
	 * All-types screen. It builds category sections from the cached category list, or fetches that
	 * list first when no cache exists. The book and friend-circle branches behave as in the
	 * two-argument constructor.
	 */
	public NewNoticeClassView(Context context, String type, String name) {
		this.context = context;
		this.type = type;
		imgloader = ImageLoader.getInstance();
		dba = new MyDB(context);
		param = new ParamMng(context);
		param.init();
		param.refresh();
		host = param.m_ip;
		if (this.type.toLowerCase().trim().contains("library")) {// 数字图书馆
			nkbook = new NKBookView(context);
			view = nkbook.getView();
		} else if (this.type.toLowerCase().trim().startsWith("dwyd")) {// 云朋友圈
			friendview = new FriendCircleListView(context);
			view = friendview.getView();
		} else {
			mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.nongken_class, null);
			try {
				// "tzlxall" holds the raw reply text of the last successful category request.
				String str = StringUtil.readFile("tzlxall", context);
				// With no cache, getDMALL fetches the list behind a progress dialog, and the list
				// is built later, in its callback.
				if (StringUtil.isEmpty(str)) {
					getDMALL();
				} else {
					// With a cache, the screen is built at once from the cached text. getDMALL1
					// only stores a fresh reply, so a newer category list appears the next time
					// this constructor reads the cache.
					getDMALL1();
					jsonParseAll(str);
				}
			} catch (IOException e) {
				// If reading the cache throws, the exception is only printed and the list is never
				// built.
				e.printStackTrace();
			}
		}
	}

	/**
	 * POSTs the group code (JTBM) to the category service. A non-null reply is parsed first and
	 * then cached. Parsing first means a failing write still leaves the screen built. A null reply
	 * shows a network toast and builds nothing.
	 */
	private void getDMALL() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/BaseQuestServ?ACTION=GET_DM_TZLX_ALL";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("JTBM", param.GetJTBM());
		// Back or a touch outside can cancel the dialog. Cancelling only hides it; the request
		// below does not depend on it.
		final ProgressDialog dialog = new ProgressDialog(context,
				ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setTitle("加载中...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						// The dialog is dismissed before the reply is checked, so it closes on
						// both outcomes.
						dialog.dismiss();
						if (object != null) {
							Log.v("tzlxall objecg-->", object.toString());
							jsonParseAll(object.toString());
							try {
								StringUtil.writeFile("tzlxall",
										object.toString(), context);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, "请检查网络连接",
									Toast.LENGTH_SHORT).show();
						}
					}
				}).doPost(url, params, context);
	}

	/**
	 * Same request as getDMALL, but with no dialog and no parsing. A non-null reply overwrites the
	 * cache; a null reply leaves the old cache in place.
	 */
	private void getDMALL1() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/BaseQuestServ?ACTION=GET_DM_TZLX_ALL";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("JTBM", param.GetJTBM());
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (object != null) {
							try {
								StringUtil.writeFile("tzlxall",
										object.toString(), context);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}).doPost(url, params, context);
	}

	/**
	 * Expects an object whose SUCCESS is true and whose MSG is an array of objects with dmbh and
	 * dmnr. It fills typealls and namealls, loads one section per category, then builds the list
	 * with initView.
	 */
	private void jsonParseAll(String str) {
		try {
			JSONObject json = new JSONObject(str);
			boolean result = json.optBoolean("SUCCESS");
			if (result) {
				JSONArray jarray = json.optJSONArray("MSG");
				Log.v("jarray", String.valueOf(jarray));
				if (jarray != null) {
					// Both arrays are sized to MSG, so index i in each refers to the same
					// category.
					typealls = new String[jarray.length()];
					namealls = new String[jarray.length()];
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject j = jarray.optJSONObject(i);
						typealls[i] = j.optString("dmbh");
						namealls[i] = j.optString("dmnr");
					}
				}
			}
			// 按类型加载各栏目数据
			if (typealls != null) {
				for (int i = 0; i < typealls.length; i++) {
					// Categories ACK0 and CMT1 are skipped and get no section.
					if (!typealls[i].equals("ACK0") && !typealls[i].equals("CMT1")) {
						// Each category that returns rows takes the next flag in the cycle
						// 0,1,2,3,4,0. An empty category does not advance typeindex. With five
						// categories where only the second has no rows, the other four get flags
						// 0, 1, 2 and 3.
						getNbzxData(typealls[i], namealls[i], typeindex % 5);
					}
				}
			}
			// Runs even when SUCCESS is false or MSG is missing; with nothing parsed, the list is
			// just empty. A JSONException skips this call.
			initView(view);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has an effect only on library screens; other types ignore it.
	 */
	public void toggle() {
		if (type.toLowerCase().trim().contains("library")) {// 数字图书馆
			nkbook.toggle();
		}
	}

	/**
	 * Builds the header and the sectioned list for the all-types screen. It reads imgList and
	 * titlelistn to decide on the header and the ticker, so it has to run after the getNbzxData
	 * calls.
	 */
	public void initView(View v) {
		ll_alert = (LinearLayout) v.findViewById(R.id.ll_alert);
		// listview头部添加
		View head = LayoutInflater.from(context).inflate(
				R.layout.viewpager_head_view, null);
		mTextView02 = (AutoTextView) head.findViewById(R.id.switcher02);
		tv_vp_title = (TextView) head.findViewById(R.id.tv_vp_title);
		ll_vp_group = (LinearLayout) v.findViewById(R.id.ll_circlegroup);
		ll_row_title = (LinearLayout) head.findViewById(R.id.ll_row_title);
		rl_vp = (RelativeLayout) v.findViewById(R.id.rl_vp);
		iv_close = (ImageView) v.findViewById(R.id.iv_close);
		vpager = (ChildViewPager) head.findViewById(R.id.cvp_viewpager);
		viewGroup = (ViewGroup) head.findViewById(R.id.ll_circlegroup);
		// A new pager adapter is created here. Its pages come from ivIcon, which initViewpager
		// fills at the end of this method.
		vadapter = new MyViewPagerAdapter();

		vpager.setAdapter(vadapter);
		if (imgList.size() == 0) {// 没图片，先隐藏ViewPager
			rl_vp.setVisibility(View.GONE);
			ll_row_title.setVisibility(View.GONE);
		} else {// 有图片，显示第一张的标题
			tv_vp_title.setText(imgList.get(0).getTitle());
		}

		// 设置viewpager与标题高度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// The header is two thirds of the screen width tall: a 1080-pixel-wide display gives 1080
		// / 12 * 8 = 720.
		int h0 = (int) (width / 12.0 * 8);
		android.widget.AbsListView.LayoutParams params0 = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, h0);
		head.setLayoutParams(params0);

		nadapter = new NbzxAdapter();
		listview = (ListView) v.findViewById(R.id.listview);
		// The header is added before setAdapter, which older Android releases require for list
		// header views.
		if (imgList.size() != 0) {
			listview.addHeaderView(head);
		}
		if (titlelistn.size() > 0) {
			// Starting sCount at the title count makes the first ticker tick show the second
			// title.
			sCount = titlelistn.size();
			mTextView02.setText(titlelistn.get(0).getTitle());
			mTextView02.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent launchCall = new Intent(context,
							notifyInfoActivity.class);
					launchCall.putExtra("tzlx", type);
					// Until the first tick replaces it, this listener opens title 0.
					launchCall.putExtra("AID", titlelistn.get(0).getAid());
					context.startActivity(launchCall);
				}
			});
			handlerrow.postDelayed(runnable, 5000);
		}

		// NbzxAdapter rows set their own click listeners in getView, so no item listener is
		// attached here.
		listview.setAdapter(nadapter);

		// Hides the carousel container found in the root layout.
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_vp.setVisibility(View.GONE);
			}
		});

		vpager.setOnSingleTouchListener(new OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// A tap opens the notice of the image on screen. The meeting screen is used when
				// the type starts with "meet" in any letter case or is exactly "ACK0"; any other
				// type uses notifyInfoActivity.
				PaperItemBean paper = imgList.get(vpager.getCurrentItem());
				Intent launchCall;
				if (type.toLowerCase().startsWith("meet")
						|| type.trim().equals("ACK0")) {
					launchCall = new Intent(context,
							MeetingControlActivity.class);
				} else {

					launchCall = new Intent(context, notifyInfoActivity.class);
				}
				List<String> mlist = null;
				try {
					// The content is searched for a "meta"/"WZVID" match. The first match,
					// filtered and stripped of "meta", becomes the "vid" extra with isVideo set. A
					// thrown exception leaves the intent without video extras.
					mlist = StringUtil.match(paper.getContent(), "meta",
							"WZVID");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mlist != null && mlist.size() > 0) {

					String vid = mlist.get(0);
					vid = StringUtil.StringFilter(vid).replaceAll("meta", "");
					launchCall.putExtra("isVideo", true);
					launchCall.putExtra("vid", vid);
				}
				// The "tzlx" extra is this screen's type, not the category stored on the item.
				launchCall.putExtra("tzlx", type);
				launchCall.putExtra("AID", paper.getAid());
				context.startActivity(launchCall);
			}
		});

		vpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the title in step with the page and uses the same dot convention as
				// initViewpager.
				PaperItemBean paper = imgList.get(arg0);
				tv_vp_title.setText(paper.getTitle());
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

		// Pages and dots are built after the listeners are in place. The first carousel step
		// follows three seconds later.
		initViewpager();
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * 初始化单一类型的列表视图
	 * 
	 * @param v
	 */
	public void initViews(View v) {
		ll_alert = (LinearLayout) v.findViewById(R.id.ll_alert);
		// listview头部添加
		View head = LayoutInflater.from(context).inflate(
				R.layout.viewpager_head_view, null);
		mTextView02 = (AutoTextView) head.findViewById(R.id.switcher02);
		tv_vp_title = (TextView) head.findViewById(R.id.tv_vp_title);
		ll_vp_group = (LinearLayout) v.findViewById(R.id.ll_circlegroup);
		ll_row_title = (LinearLayout) head.findViewById(R.id.ll_row_title);
		rl_vp = (RelativeLayout) v.findViewById(R.id.rl_vp);
		iv_close = (ImageView) v.findViewById(R.id.iv_close);
		vpager = (ChildViewPager) head.findViewById(R.id.cvp_viewpager);
		viewGroup = (ViewGroup) head.findViewById(R.id.ll_circlegroup);
		vadapter = new MyViewPagerAdapter();

		vpager.setAdapter(vadapter);
		if (imgList.size() == 0) {// 没图片，先隐藏ViewPager
			rl_vp.setVisibility(View.GONE);
			ll_row_title.setVisibility(View.GONE);
		} else {// 有图片，显示第一张的标题
			tv_vp_title.setText(imgList.get(0).getTitle());
		}

		// 设置viewpager与标题高度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int h0 = (int) (width / 12.0 * 8);
		android.widget.AbsListView.LayoutParams params0 = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, h0);
		head.setLayoutParams(params0);

		// The header setup matches initView. This version lists plist through MyAdapter and sends
		// row taps to onitem, which has to allow for the header row.
		adapter = new MyAdapter();
		listview = (ListView) v.findViewById(R.id.listview);
		if (imgList.size() != 0) {
			listview.addHeaderView(head);
		}
		if (titlelistn.size() > 0) {
			sCount = titlelistn.size();
			mTextView02.setText(titlelistn.get(0).getTitle());
			mTextView02.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent launchCall = new Intent(context,
							notifyInfoActivity.class);
					launchCall.putExtra("tzlx", type);
					launchCall.putExtra("AID", titlelistn.get(0).getAid());
					context.startActivity(launchCall);
				}
			});
			// The ticker starts only if titlelistn already had titles when this ran. In the
			// one-argument constructor the rows arrive later, from getData, which does not add
			// titles.
			handlerrow.postDelayed(runnable, 5000);
		}
		listview.setAdapter(adapter);
		// onitem subtracts one from the position when the header is present.
		listview.setOnItemClickListener(onitem);

		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_vp.setVisibility(View.GONE);
			}
		});

		vpager.setOnSingleTouchListener(new OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				PaperItemBean paper = imgList.get(vpager.getCurrentItem());
				Intent launchCall;
				if (type.toLowerCase().startsWith("meet")
						|| type.trim().equals("ACK0")) {

					launchCall = new Intent(context,
							MeetingControlActivity.class);
				} else {

					launchCall = new Intent(context, notifyInfoActivity.class);
				}
				List<String> mlist = null;
				try {
					mlist = StringUtil.match(paper.getContent(), "meta",
							"WZVID");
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

		vpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				PaperItemBean paper = imgList.get(arg0);
				tv_vp_title.setText(paper.getTitle());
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

		initViewpager();
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@SuppressWarnings("deprecation")
	public void initViewpager() {
		ivIcon = null;
		ivIcon = new ImageView[imgList.size()];
		for (int i = 0; i < ivIcon.length; i++) {
			ImageView imageView = new ImageView(context);
			android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			imageView.setLayoutParams(params);
			ivIcon[i] = imageView;
			// The image loads into the page view; CENTER_CROP fills the pager without distortion.
			imgloader.loadImaget(imgList.get(i).getPath(), imageView);
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}

		// Old dots are removed first, so repeated calls do not pile up indicators.
		viewGroup.removeAllViews();
		ivCircle = null;
		ivCircle = new ImageView[imgList.size()];
		for (int j = 0; j < imgList.size(); j++) {
			ImageView imageView = new ImageView(context);
			// Each dot is 8 dp square after conversion to pixels. setMargins takes pixels, so its
			// 8s are raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					StringUtil.dip2px(context, 8), StringUtil.dip2px(context,
							8));
			params.setMargins(8, 8, 8, 8);
			imageView.setLayoutParams(params);
			ivCircle[j] = imageView;
			// The first dot starts selected, to match page 0 shown at start.
			if (j == 0) {
				ivCircle[j].setImageResource(R.drawable.block);
			} else {
				ivCircle[j].setImageResource(R.drawable.block_press);
			}
			viewGroup.addView(imageView);
		}
		// Tells the pager that the page count or the pages have changed.
		vadapter.notifyDataSetChanged();
	}

	/**
	 * Same query as getImg(), but for the given type, without clearing imgList, and with each row
	 * logged. The six-entry cap counts entries already present: if imgList holds four, at most two
	 * more are added.
	 */
	public void getImg(String type) {
		try {
			dba.open();
			String where = "TZLX = " + DatabaseUtils.sqlEscapeString(type);
			String[] cols = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead",
					"NR" };
			Cursor cc = dba.getNotification(cols, where, null, null);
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

				if (!"".equals(path)) {
					imgList.add(paper1);
				}
				Log.d("imgList-->", paper1.getTitle() + "==" + paper1.getPath()
						+ "==" + imgList.size());
				if (imgList.size() > 5) {
					break;
				}
			}
			cc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds imgList from this screen's type. Rows whose content has no image path are skipped.
	 */
	public void getImg() {
		try {
			imgList.clear();
			dba.open();
			String where = "TZLX = " + DatabaseUtils.sqlEscapeString(type);
			String[] cols = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead",
					"NR" };
			Cursor cc = dba.getNotification(cols, where, null, null);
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

				if (!"".equals(path)) {
					imgList.add(paper1);
				}
				// The loop stops when the size passes five, that is right after the sixth image
				// entry is added.
				if (imgList.size() > 5) {
					break;
				}
			}
			cc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a few rows of one category and tags each with the category name, the code and the
	 * layout flag. Every row feeds the ticker, and image rows also feed the carousel. A section is
	 * appended to datalist only when at least one row came back.
	 */
	public void getNbzxData(String type, String name, int mtypeindex) {
		int limint = 0;
		// limint is 1 for flags 0–2 and 4, and 2 for flag 3, whose layout shows two entries side
		// by side.
		if (mtypeindex < 3) {
			limint = 1;
		} else if (mtypeindex == 3) {
			limint = 2;
		} else if (mtypeindex == 4) {
			limint = 1;
		}

		try {
			dba.open();
			String where = "TZLX = " + DatabaseUtils.sqlEscapeString(type);
			String[] cols = { "distinct AID", "BT", "CZSJ", "TZLX", "NR" };
			Cursor cc = dba.getNotification(cols, where, null, null, limint,
					0);
			ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
			while (cc.moveToNext()) {
				PaperItemBean paper1 = new PaperItemBean();

				String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
				String title = cc.getString(cc.getColumnIndex("BT"));
				String content = cc.getString(cc.getColumnIndex("NR"));
				String path = getImagePath(content);
				String aid = cc.getString(cc.getColumnIndex("AID"));
				// 图片、简介
				paper1.setAid(aid);
				paper1.setContent(content);
				paper1.setTime(czsj);
				paper1.setTitle(title);
				paper1.setPath(path);
				paper1.setLx(name);
				paper1.setTypes(type);
				paper1.setFlag(mtypeindex);
				templist.add(paper1);
				// Every row of every section also goes into the ticker titles.
				titlelistn.add(paper1);
				// An image row joins the carousel only while it has fewer than six entries.
				if (!"".equals(path) && imgList.size() < 6) {
					imgList.add(paper1);
					Log.d("imgList-->", type + "==" + paper1.getPath() + "=="
							+ imgList.size());
				}
			}
			cc.close();

			// An empty category adds no section and leaves typeindex unchanged, so the next
			// category reuses the same flag.
			if (templist.size() > 0) {
				typeindex++;
				datalist.add(templist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous form of getData for the single-type list. It runs on the caller's thread and
	 * also adds every row to the ticker titles.
	 */
	public void getDataWithoutThread() {
		ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();

		HashSet<String> aset = new HashSet<String>();
		try {
			contentList.clear();
			dba.open();
			String where = "TZLX = " + DatabaseUtils.sqlEscapeString(type);
			String[] cols = { "distinct AID", "BT", "CZSJ", "TZLX", "IsRead",
					"NR" };
			Cursor cc = dba.getNotification(cols, where, null, null);
			while (cc.moveToNext()) {
				PaperItemBean paper1 = new PaperItemBean();

				String czsj = cc.getString(cc.getColumnIndex("CZSJ"));
				String title = cc.getString(cc.getColumnIndex("BT"));
				String content = cc.getString(cc.getColumnIndex("NR"));
				String path = getImagePath(content);
				String aid = cc.getString(cc.getColumnIndex("AID"));
				String isread = cc.getString(cc.getColumnIndex("IsRead"));
				// Only the exact string "1" marks a row as read; any other value leaves it unread.
				if (isread.equals("1")) {// 设置是否阅读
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
				templist.add(paper1);
				titlelistn.add(paper1);
				// Builds a plain-text preview. Tags, &nbsp;, line breaks and all spaces are
				// removed. Text longer than 60 characters is cut to its first 59, so a
				// 75-character body gives 59 characters; a body of 60 or fewer is kept whole.
				String des1 = content.replaceAll("</?[^<>]*>", "");
				String des2 = des1.replaceAll("&nbsp;", "");
				String des3 = des2.replaceAll("\n", "");
				String des4 = des3.replaceAll("\r", "");
				String des5 = des4.trim();
				String des = des5.replaceAll(" ", "");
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

		// Keeps the first row of each AID in cursor order: rows with AIDs A, B, A give plist A, B.
		plist.clear();
		for (int i = 0; i < templist.size(); i++) {
			if (!aset.contains(templist.get(i).getAid())) {
				aset.add(templist.get(i).getAid());
				plist.add(templist.get(i));
			}
		}

		// The message is handled once the handler's thread is free. When the constructor runs on
		// that thread, the refresh lands after initViews has created the adapter.
		handler.sendEmptyMessageDelayed(4, 0);
	}

	/**
	 * One list row per datalist section, laid out according to the flag of the section's first
	 * entry.
	 */
	class NbzxAdapter extends BaseAdapter {

		LayoutInflater inflater;
		LinearLayout linearLayout = null;
		private int currentType;
		/**
		 * getItemViewType writes this field and getView reads it right after calling that method,
		 * so the two calls must stay in that order.
		 */
		int VIEW_TYPE = 0;
		final int TYPE_0 = 0;
		final int TYPE_1 = 1;
		final int TYPE_2 = 2;
		final int TYPE_3 = 3;
		final int TYPE_4 = 4;

		public NbzxAdapter() {
			mloader = ImageLoader.getInstance();
		}

		ImageLoader mloader;

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Five view types, one per flag 0–4, so a recycled row is only reused for the same
			// type. Types 0, 1 and 2 all inflate paper_items.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			if (datalist.size() == 0) {
				return 0;
			} else {
				// A flag-3 section with a single entry is drawn as type 1, so the two-entry layout
				// is never handed a one-entry list.
				VIEW_TYPE = datalist.get(position).get(0).getFlag();
				if (VIEW_TYPE == 3) {
					if (datalist.get(position).size() == 1) {// 只有一条时按单条显示
						VIEW_TYPE = 1;
					}
				}
				return VIEW_TYPE;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			inflater = LayoutInflater.from(context);
			currentType = getItemViewType(position);
			final ArrayList<PaperItemBean> list = datalist.get(position);
			// Type 3 with one entry has already become 1, so this branch covers the two-entry type
			// 3 and the video type 4.
			if (VIEW_TYPE >= 3 && (VIEW_TYPE != 3 || list.size() != 1)) {// 两条(3) 或 视频(4)
				// list.get(1) below needs at least two entries. getItemViewType keeps type 3 only
				// for sections whose size is not one.
				if (VIEW_TYPE == 3 && list.size() != 1) {
					ViewHolder2 holder2;
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.view_home_menu,
								parent, false);
						holder2 = new ViewHolder2();
						holder2.time = (TextView) convertView
								.findViewById(R.id.tv_time);
						holder2.lx = (TextView) convertView
								.findViewById(R.id.tv_lx);
						holder2.icon = (ImageView) convertView
								.findViewById(R.id.iv_icon);
						holder2.title = (TextView) convertView
								.findViewById(R.id.tv_title);
						holder2.time1 = (TextView) convertView
								.findViewById(R.id.tv_time1);
						holder2.lx1 = (TextView) convertView
								.findViewById(R.id.tv_lx1);
						holder2.icon1 = (ImageView) convertView
								.findViewById(R.id.iv_icon1);
						holder2.title1 = (TextView) convertView
								.findViewById(R.id.tv_title1);
						holder2.ll_paper = (RelativeLayout) convertView
								.findViewById(R.id.ll_paper);
						holder2.ll_paper1 = (RelativeLayout) convertView
								.findViewById(R.id.ll_paper1);
						convertView.setTag(holder2);
					} else {
						holder2 = (ViewHolder2) convertView.getTag();
					}

					// Typeface and fake bold are applied on every bind, so new and recycled rows
					// look the same.
					holder2.time.setTypeface(typeFace);
					holder2.time1.setTypeface(typeFace);
					holder2.lx.setTypeface(typeFace);
					holder2.lx1.setTypeface(typeFace);
					holder2.title.setTypeface(typeFace);
					holder2.title1.setTypeface(typeFace);

					TextPaint tp1 = holder2.time.getPaint();
					tp1.setFakeBoldText(true);
					TextPaint tp2 = holder2.lx.getPaint();
					tp2.setFakeBoldText(true);
					TextPaint tp3 = holder2.title.getPaint();
					tp3.setFakeBoldText(true);
					TextPaint tp4 = holder2.time1.getPaint();
					tp4.setFakeBoldText(true);
					TextPaint tp5 = holder2.lx1.getPaint();
					tp5.setFakeBoldText(true);
					TextPaint tp6 = holder2.title1.getPaint();
					tp6.setFakeBoldText(true);

					// Each half opens its own entry and passes that entry's own category code as
					// tzlx.
					holder2.ll_paper.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent launchCall = new Intent(context,
									notifyInfoActivity.class);

							launchCall.putExtra("tzlx", list.get(0).getTypes());
							launchCall.putExtra("AID", list.get(0).getAid());
							context.startActivity(launchCall);

						}
					});
					holder2.ll_paper1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent launchCall = new Intent(context,
									notifyInfoActivity.class);
							launchCall.putExtra("tzlx", list.get(1).getTypes());
							launchCall.putExtra("AID", list.get(1).getAid());
							context.startActivity(launchCall);

						}
					});
					holder2.icon.setScaleType(ScaleType.CENTER_INSIDE);
					holder2.icon1.setScaleType(ScaleType.CENTER_INSIDE);
					holder2.title.setText(list.get(0).getTitle());
					holder2.title1.setText(list.get(1).getTitle());
					holder2.lx.setText(list.get(0).getLx());
					holder2.lx1.setText(list.get(1).getLx());
					// Tapping a category label opens that category's full list, with isrefresh
					// set.
					holder2.lx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									NotificationListActivity.class);
							intent.putExtra("type", list.get(0).getTypes()
									.toString());
							intent.putExtra("name", list.get(0).getLx()
									.toString());
							intent.putExtra("isrefresh", true);
							context.startActivity(intent);
						}
					});
					holder2.lx1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									NotificationListActivity.class);
							intent.putExtra("type", list.get(1).getTypes()
									.toString());
							intent.putExtra("name", list.get(1).getLx()
									.toString());
							intent.putExtra("isrefresh", true);
							context.startActivity(intent);
						}
					});
					// The icon comes from the category code. Most codes need an exact match; codes
					// containing gzzd, jtxw or xxpx match in any letter case. Earlier tests win,
					// and any other code falls back to noti_ynjt.
					if (list.get(0).getTypes().equals("CMT_PF")) {
						holder2.icon.setImageResource(R.drawable.qwpf);
					} else if (list.get(0).getTypes().equals("CMTNULL1")) {
						holder2.icon.setImageResource(R.drawable.nbzx);
					} else if (list.get(0).getTypes().equals("CMTNULL5")) {
						holder2.icon.setImageResource(R.drawable.zwxx);
					} else if (list.get(0).getTypes().equals("CMTNULL4")) {
						holder2.icon.setImageResource(R.drawable.scdt);
					} else if (list.get(0).getTypes().equals("CMTNULL8")) {
						holder2.icon.setImageResource(R.drawable.yfzs);
					} else if (list.get(0).getTypes().equals("CMTNULL2")) {
						holder2.icon.setImageResource(R.drawable.dcdb);
					} else if (list.get(0).getTypes().equals("CMTNULL3")) {
						holder2.icon.setImageResource(R.drawable.bzxx);
					} else if (list.get(0).getTypes().equals("CMTGSXW")) {
						holder2.icon.setImageResource(R.drawable.gsxw);
					} else if (list.get(0).getTypes().equals("CMT_LXYZ")) {
						holder2.icon.setImageResource(R.drawable.lxyz);
					} else if (list.get(0).getTypes().equals("Video_SPZQ")) {
						holder2.icon.setImageResource(R.drawable.spzq);
					} else if (list.get(0).getTypes().equals("CMT_TZYQ")) {
						holder2.icon.setImageResource(R.drawable.tzyq);
					} else if (list.get(0).getTypes().equals("CMT_XXJL")) {
						holder2.icon.setImageResource(R.drawable.xxjl);
					} else if (list.get(0).getTypes().equals("ACK2")) {
						holder2.icon.setImageResource(R.drawable.gbgs);
					} else if (list.get(0).getTypes().toLowerCase()
							.contains("gzzd")) {
						holder2.icon.setImageResource(R.drawable.gzzd);
					} else if (list.get(0).getTypes().toLowerCase()
							.contains("jtxw")) {
						holder2.icon.setImageResource(R.drawable.jtxw);
					} else if (list.get(0).getTypes().equals("ACK6")) {
						holder2.icon.setImageResource(R.drawable.sjb);
					} else if (list.get(0).getTypes().equals("ACK3")) {
						holder2.icon.setImageResource(R.drawable.tzgg);
					} else if (list.get(0).getTypes().equals("WJDCzxks")) {
						holder2.icon.setImageResource(R.drawable.wjdc);
					} else if (list.get(0).getTypes().toLowerCase()
							.contains("xxpx")) {
						holder2.icon.setImageResource(R.drawable.xxpx);
					} else {
						holder2.icon.setScaleType(ScaleType.CENTER_INSIDE);
						holder2.icon.setImageResource(R.drawable.noti_ynjt);
					}
					// The scale is reset after the icon chain. FIT_XY is set further down only
					// when the entry has an image path, and that image then loads over the default
					// icon.
					holder2.icon.setScaleType(ScaleType.CENTER_INSIDE);

					if (list.get(1).getTypes().equals("CMT_PF")) {
						holder2.icon1.setImageResource(R.drawable.qwpf);
					} else if (list.get(1).getTypes().equals("CMTNULL1")) {
						holder2.icon1.setImageResource(R.drawable.nbzx);
					} else if (list.get(1).getTypes().equals("CMTNULL5")) {
						holder2.icon1.setImageResource(R.drawable.zwxx);
					} else if (list.get(1).getTypes().equals("CMTNULL4")) {
						holder2.icon1.setImageResource(R.drawable.scdt);
					} else if (list.get(1).getTypes().equals("CMTNULL8")) {
						holder2.icon1.setImageResource(R.drawable.yfzs);
					} else if (list.get(1).getTypes().equals("CMTNULL2")) {
						holder2.icon1.setImageResource(R.drawable.dcdb);
					} else if (list.get(1).getTypes().equals("CMTNULL3")) {
						holder2.icon1.setImageResource(R.drawable.bzxx);
					} else if (list.get(1).getTypes().equals("CMTGSXW")) {
						holder2.icon1.setImageResource(R.drawable.gsxw);
					} else if (list.get(1).getTypes().equals("CMT_LXYZ")) {
						holder2.icon1.setImageResource(R.drawable.lxyz);
					} else if (list.get(1).getTypes().equals("Video_SPZQ")) {
						holder2.icon1.setImageResource(R.drawable.spzq);
					} else if (list.get(1).getTypes().equals("CMT_TZYQ")) {
						holder2.icon1.setImageResource(R.drawable.tzyq);
					} else if (list.get(1).getTypes().equals("CMT_XXJL")) {
						holder2.icon1.setImageResource(R.drawable.xxjl);
					} else if (list.get(1).getTypes().equals("ACK2")) {
						holder2.icon1.setImageResource(R.drawable.gbgs);
					} else if (list.get(1).getTypes().toLowerCase()
							.contains("gzzd")) {
						holder2.icon1.setImageResource(R.drawable.gzzd);
					} else if (list.get(1).getTypes().toLowerCase()
							.contains("jtxw")) {
						holder2.icon1.setImageResource(R.drawable.jtxw);
					} else if (list.get(1).getTypes().equals("ACK6")) {
						holder2.icon1.setImageResource(R.drawable.sjb);
					} else if (list.get(1).getTypes().equals("ACK3")) {
						holder2.icon1.setImageResource(R.drawable.tzgg);
					} else if (list.get(1).getTypes().equals("WJDCzxks")) {
						holder2.icon1.setImageResource(R.drawable.wjdc);
					} else if (list.get(1).getTypes().toLowerCase()
							.contains("xxpx")) {
						holder2.icon1.setImageResource(R.drawable.xxpx);
					} else {
						holder2.icon1.setScaleType(ScaleType.CENTER_INSIDE);
						holder2.icon1.setImageResource(R.drawable.noti_ynjt);
					}
					holder2.icon1.setScaleType(ScaleType.CENTER_INSIDE);
					if (!list.get(0).getPath().equals("")) {
						holder2.icon.setScaleType(ScaleType.FIT_XY);
						mloader.loadImage(list.get(0).getPath(), holder2.icon);
					}
					if (!list.get(1).getPath().equals("")) {
						holder2.icon1.setScaleType(ScaleType.FIT_XY);
						mloader.loadImage(list.get(1).getPath(), holder2.icon1);
					}
					// A 10-character date string keeps only characters 5 to 9; strings of any
					// other length are shown whole.
					String catalog = StringUtil.dateToolSimple(list.get(0)
							.getTime());
					if (catalog.length() == 10) {
						catalog = catalog.substring(5, catalog.length());
					}

					holder2.time.setVisibility(View.VISIBLE);
					holder2.time.setText(catalog);
					holder2.title.setTextSize(16);
					String catalog1 = StringUtil.dateToolSimple(list.get(1)
							.getTime());
					if (catalog1.length() == 10) {
						catalog1 = catalog1.substring(5, catalog1.length());
					}
					holder2.time1.setVisibility(View.VISIBLE);
					holder2.time1.setText(catalog1);
					holder2.title1.setTextSize(16);
				} else {// 视频
					// Video layout for flag 4; it shows one entry.
					if (VIEW_TYPE == 4) {
						ViewHolder3 holder3;
						if (convertView == null) {
							convertView = inflater.inflate(
									R.layout.paper_itemvideo, parent, false);
							holder3 = new ViewHolder3();
							holder3.time = (TextView) convertView
									.findViewById(R.id.tv_time);
							holder3.lx = (TextView) convertView
									.findViewById(R.id.tv_lx);
							holder3.icon = (ImageView) convertView
									.findViewById(R.id.iv_icon);
							holder3.title = (TextView) convertView
									.findViewById(R.id.tv_title);

							holder3.ll_paper = (LinearLayout) convertView
									.findViewById(R.id.ll_paper);
							convertView.setTag(holder3);
						} else {
							holder3 = (ViewHolder3) convertView.getTag();
						}

						holder3.title.setTypeface(typeFace);
						holder3.time.setTypeface(typeFace);
						holder3.lx.setTypeface(typeFace);

						TextPaint tp1 = holder3.time.getPaint();
						tp1.setFakeBoldText(true);
						TextPaint tp2 = holder3.lx.getPaint();
						tp2.setFakeBoldText(true);
						TextPaint tp3 = holder3.title.getPaint();
						tp3.setFakeBoldText(true);

						holder3.ll_paper.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent launchCall = new Intent(context,
										notifyInfoActivity.class);
								launchCall.putExtra("tzlx", list.get(0)
										.getTypes());
								launchCall
										.putExtra("AID", list.get(0).getAid());
								context.startActivity(launchCall);
							}
						});
						holder3.icon.setScaleType(ScaleType.CENTER_INSIDE);
						holder3.title.setText(list.get(0).getTitle());
						holder3.lx.setText(list.get(0).getLx());
						holder3.lx.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										NotificationListActivity.class);
								intent.putExtra("type", list.get(0).getTypes()
										.toString());
								intent.putExtra("name", list.get(0).getLx()
										.toString());
								intent.putExtra("isrefresh", true);
								context.startActivity(intent);
							}
						});

						if (list.get(0).getTypes().equals("CMT_PF")) {
							holder3.icon.setImageResource(R.drawable.qwpf);
						} else if (list.get(0).getTypes().equals("CMTNULL1")) {
							holder3.icon.setImageResource(R.drawable.nbzx);
						} else if (list.get(0).getTypes().equals("CMTNULL5")) {
							holder3.icon.setImageResource(R.drawable.zwxx);
						} else if (list.get(0).getTypes().equals("CMTNULL4")) {
							holder3.icon.setImageResource(R.drawable.scdt);
						} else if (list.get(0).getTypes().equals("CMTNULL8")) {
							holder3.icon.setImageResource(R.drawable.yfzs);
						} else if (list.get(0).getTypes().equals("CMTNULL2")) {
							holder3.icon.setImageResource(R.drawable.dcdb);
						} else if (list.get(0).getTypes().equals("CMTNULL3")) {
							holder3.icon.setImageResource(R.drawable.bzxx);
						} else if (list.get(0).getTypes().equals("CMTGSXW")) {
							holder3.icon.setImageResource(R.drawable.gsxw);
						} else if (list.get(0).getTypes().equals("CMT_LXYZ")) {
							holder3.icon.setImageResource(R.drawable.lxyz);
						} else if (list.get(0).getTypes().equals("Video_SPZQ")) {
							holder3.icon.setImageResource(R.drawable.spzq);
						} else if (list.get(0).getTypes().equals("CMT_TZYQ")) {
							holder3.icon.setImageResource(R.drawable.tzyq);
						} else if (list.get(0).getTypes().equals("CMT_XXJL")) {
							holder3.icon.setImageResource(R.drawable.xxjl);
						} else if (list.get(0).getTypes().equals("ACK2")) {
							holder3.icon.setImageResource(R.drawable.gbgs);
						} else if (list.get(0).getTypes().toLowerCase()
								.contains("gzzd")) {
							holder3.icon.setImageResource(R.drawable.gzzd);
						} else if (list.get(0).getTypes().toLowerCase()
								.contains("jtxw")) {
							holder3.icon.setImageResource(R.drawable.jtxw);
						} else if (list.get(0).getTypes().equals("ACK6")) {
							holder3.icon.setImageResource(R.drawable.sjb);
						} else if (list.get(0).getTypes().equals("ACK3")) {
							holder3.icon.setImageResource(R.drawable.tzgg);
						} else if (list.get(0).getTypes().equals("WJDCzxks")) {
							holder3.icon.setImageResource(R.drawable.wjdc);
						} else if (list.get(0).getTypes().toLowerCase()
								.contains("xxpx")) {
							holder3.icon.setImageResource(R.drawable.xxpx);
						} else {
							holder3.icon.setImageResource(R.drawable.noti_ynjt);
						}
						mloader.loadImage(list.get(0).getPath(), holder3.icon);

						// FIT_XY is only applied when the entry has an image. Entries without an
						// image keep the centered icon.
						if (!"".equals(list.get(0).getPath())) {
							holder3.icon.setScaleType(ScaleType.FIT_XY);
						}

						String catalog = StringUtil.dateToolSimple(list.get(0)
								.getTime());
						if (catalog.length() == 10) {
							catalog = catalog.substring(5, catalog.length());
						}

						holder3.time.setVisibility(View.VISIBLE);
						holder3.time.setText(catalog);
						holder3.title.setTextSize(16);
					}
				}
			} else {// 一条
				// Single-entry layout, shared by types 0, 1 and 2.
				ViewHolder1 holder1;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.paper_items,
							parent, false);
					holder1 = new ViewHolder1();
					holder1.time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder1.lx = (TextView) convertView.findViewById(R.id.tv_lx);
					holder1.icon = (ImageView) convertView
							.findViewById(R.id.iv_icon);
					holder1.title = (TextView) convertView
							.findViewById(R.id.tv_title);

					holder1.ll_paper = (LinearLayout) convertView
							.findViewById(R.id.ll_paper);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}

				holder1.time.setTypeface(typeFace);
				holder1.lx.setTypeface(typeFace);
				holder1.title.setTypeface(typeFace);

				TextPaint tp1 = holder1.time.getPaint();
				tp1.setFakeBoldText(true);
				TextPaint tp2 = holder1.lx.getPaint();
				tp2.setFakeBoldText(true);
				TextPaint tp3 = holder1.title.getPaint();
				tp3.setFakeBoldText(true);

				holder1.ll_paper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent launchCall = new Intent(context,
								notifyInfoActivity.class);
						launchCall.putExtra("tzlx", list.get(0).getTypes());
						launchCall.putExtra("AID", list.get(0).getAid());
						context.startActivity(launchCall);
					}
				});
				holder1.icon.setScaleType(ScaleType.CENTER_INSIDE);
				holder1.title.setText(list.get(0).getTitle());
				holder1.lx.setText(list.get(0).getLx());
				holder1.lx.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								NotificationListActivity.class);
						intent.putExtra("type", list.get(0).getTypes()
								.toString());
						intent.putExtra("name", list.get(0).getLx().toString());
						intent.putExtra("isrefresh", true);
						context.startActivity(intent);
					}
				});
				if (list.get(0).getTypes().equals("CMT_PF")) {
					holder1.icon.setImageResource(R.drawable.qwpf);
				} else if (list.get(0).getTypes().equals("CMTNULL1")) {
					holder1.icon.setImageResource(R.drawable.nbzx);
				} else if (list.get(0).getTypes().equals("CMTNULL5")) {
					holder1.icon.setImageResource(R.drawable.zwxx);
				} else if (list.get(0).getTypes().equals("CMTNULL4")) {
					holder1.icon.setImageResource(R.drawable.scdt);
				} else if (list.get(0).getTypes().equals("CMTNULL8")) {
					holder1.icon.setImageResource(R.drawable.yfzs);
				} else if (list.get(0).getTypes().equals("CMTNULL2")) {
					holder1.icon.setImageResource(R.drawable.dcdb);
				} else if (list.get(0).getTypes().equals("CMTNULL3")) {
					holder1.icon.setImageResource(R.drawable.bzxx);
				} else if (list.get(0).getTypes().equals("CMTGSXW")) {
					holder1.icon.setImageResource(R.drawable.gsxw);
				} else if (list.get(0).getTypes().equals("CMT_LXYZ")) {
					holder1.icon.setImageResource(R.drawable.lxyz);
				} else if (list.get(0).getTypes().equals("Video_SPZQ")) {
					holder1.icon.setImageResource(R.drawable.spzq);
				} else if (list.get(0).getTypes().equals("CMT_TZYQ")) {
					holder1.icon.setImageResource(R.drawable.tzyq);
				} else if (list.get(0).getTypes().equals("CMT_XXJL")) {
					holder1.icon.setImageResource(R.drawable.xxjl);
				} else if (list.get(0).getTypes().equals("ACK2")) {
					holder1.icon.setImageResource(R.drawable.gbgs);
				} else if (list.get(0).getTypes().toLowerCase().contains("gzzd")) {
					holder1.icon.setImageResource(R.drawable.gzzd);
				} else if (list.get(0).getTypes().toLowerCase().contains("jtxw")) {
					holder1.icon.setImageResource(R.drawable.jtxw);
				} else if (list.get(0).getTypes().equals("ACK6")) {
					holder1.icon.setImageResource(R.drawable.sjb);
				} else if (list.get(0).getTypes().equals("ACK3")) {
					holder1.icon.setImageResource(R.drawable.tzgg);
				} else if (list.get(0).getTypes().equals("WJDCzxks")) {
					holder1.icon.setImageResource(R.drawable.wjdc);
				} else if (list.get(0).getTypes().toLowerCase()
						.contains("xxpx")) {
					holder1.icon.setImageResource(R.drawable.xxpx);
				} else {
					holder1.icon.setScaleType(ScaleType.CENTER_INSIDE);
					holder1.icon.setImageResource(R.drawable.noti_ynjt);
				}
				holder1.icon.setScaleType(ScaleType.CENTER_INSIDE);
				if (!list.get(0).getPath().equals("")) {
					holder1.icon.setScaleType(ScaleType.FIT_XY);
					mloader.loadImage(list.get(0).getPath(), holder1.icon);
				}

				String catalog = StringUtil
						.dateToolSimple(list.get(0).getTime());
				if (catalog.length() == 10) {
					catalog = catalog.substring(5, catalog.length());
				}

				holder1.time.setVisibility(View.VISIBLE);
				holder1.time.setText(catalog);
				holder1.title.setTextSize(16);
			}
			return convertView;
		}

		/**
		 * Views of a paper_items row.
		 */
		public class ViewHolder1 {
			TextView time, lx;
			ImageView icon, icon1;
			LinearLayout ll_paper;
			TextView title;
		}

		/**
		 * Views of the two-entry row; fields ending in 1 belong to the second entry.
		 */
		public class ViewHolder2 {
			TextView time, lx, time1, lx1;
			ImageView icon, icon1;
			RelativeLayout ll_paper, ll_paper1;
			TextView title, title1;
		}

		/**
		 * Views of the video row.
		 */
		public class ViewHolder3 {
			TextView time, lx;
			ImageView icon;
			LinearLayout ll_paper;
			TextView title;
		}
	}

	/**
	 * Tap handler for MyAdapter rows on the single-type list.
	 */
	private OnItemClickListener onitem = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PaperItemBean paper;
			if (imgList.size() == 0) {
				// Without images there is no header, so the position indexes plist directly.
				paper = plist.get(position);

			}
			else {
				// 有图片时第一行是头部视图
				if (position == 0) {
					return;
				}
				// With the header in place, position 3 maps to plist index 2.
				paper = plist.get(position - 1);
			}
			Intent launchCall;
			// Here any type containing "ACK" opens the meeting screen, as does a type starting
			// with "meet" in any letter case.
			if (type.toLowerCase().startsWith("meet")
					|| type.trim().contains("ACK")) {
				launchCall = new Intent(context, MeetingControlActivity.class);
			} else {
				launchCall = new Intent(context, notifyInfoActivity.class);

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
	 * Loaded once, when the class is initialised, from FBReaderApplication.context's assets. That
	 * context must be set before this class is first used. Every row of both adapters shares this
	 * one typeface.
	 */
	public static Typeface typeFace = Typeface.createFromAsset(
			FBReaderApplication.context.getAssets(), "fonts/fsong.ttf");

	/**
	 * Draws the single-type rows from plist. Taps go through onitem, so getItem and getItemId are
	 * not used for lookups.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {

			mloader = ImageLoader.getInstance();

		}

		ImageLoader mloader;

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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			HolderView holder;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.paper_item,
						null);
				holder = new HolderView();
				holder.time = (TextView) v.findViewById(R.id.tv_time);
				holder.icon = (ImageView) v.findViewById(R.id.iv_icon);

				holder.content = (TextView) v.findViewById(R.id.tv_content);
				holder.title = (TextView) v.findViewById(R.id.tv_title);

				holder.iv_unread = (ImageView) v.findViewById(R.id.iv_unread);
				v.setTag(holder);
			} else {
				holder = (HolderView) v.getTag();
			}

			holder.time.setTypeface(typeFace);
			holder.title.setTypeface(typeFace);
			holder.time.getPaint().setFakeBoldText(true);
			holder.title.getPaint().setFakeBoldText(true);

			// The preview view stays hidden, but its text is still set at the end from contentList
			// at the same position.
			holder.content.setVisibility(View.GONE);// 隐藏
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					StringUtil.dip2px(context, 65), StringUtil.dip2px(context,
							47));
			params.setMargins(StringUtil.dip2px(context, 10),
					StringUtil.dip2px(context, 15), StringUtil.dip2px(context,
							10), StringUtil.dip2px(context, 15));

			holder.icon.setScaleType(ScaleType.CENTER_INSIDE);

			holder.title.setText(plist.get(position).getTitle());
			holder.time.setText(StringUtil.dateToolSimple(plist.get(position)
					.getTime()));

			// The icon follows this screen's type, so every row shows the same icon. The rules
			// match NbzxAdapter.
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
				holder.icon.setScaleType(ScaleType.CENTER_INSIDE);
				holder.icon.setImageResource(R.drawable.noti_ynjt);
			}
			holder.icon.setScaleType(ScaleType.CENTER_INSIDE);
			mloader.loadImage(plist.get(position).getPath(), holder.icon);
			// FIT_XY only when the row has an image path; rows without one keep the centred icon.
			if (!"".equals(plist.get(position).getPath())) {
				holder.icon.setScaleType(ScaleType.FIT_XY);
			}
			if (plist.get(position).isRead()) {
				holder.iv_unread.setVisibility(View.GONE);
			} else {
				holder.iv_unread.setVisibility(View.GONE);
			}

			String catalog = StringUtil.dateToolSimple(plist.get(position)
					.getTime());
			if (catalog.length() == 10) {
				catalog = catalog.substring(5, catalog.length());
			}

			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(catalog);
			holder.title.setTextSize(16);
			// contentList is read by the same position as plist.
			holder.content.setText(contentList.get(position));

			return v;
		}

	}

	/**
	 * Cached views of a paper_item row, used by MyAdapter.
	 */
	class HolderView {
		private TextView time;
		private TextView title;
		private TextView content;
		private ImageView iv_unread;
		private ImageView icon;
	}

	/**
	 * Serves the prebuilt ivIcon views as pages; the page count follows imgList.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(ivIcon[position], 0);
			// The page view itself is the key, so isViewFromObject compares by identity.
			return ivIcon[position];
		}

		/**
		 * Detaches the prebuilt view. It stays in ivIcon and is attached again if the page
		 * returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(ivIcon[position]);
		}

	}

	/**
	 * Returns the root that the constructor chose: the book view, the friend-circle view, or the
	 * inflated list layout.
	 */
	public View getView() {
		return view;
	}

	private String getImagePath(String content) {
		String path = "";
		List<String> list = null;
		try {
			list = StringUtil.match(content, "mate", "WZIMG");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list != null && list.size() > 0) {
			String s = list.get(0);
			if (s.contains("http:")) {
				path = s;
			} else {
				path = "http://" + GlobalVariable.IP + GlobalVariable.PORT
						+ "/" + GlobalVariable.PLATFORM + list.get(0);
			}
		}
		return path;
	}

	/**
	 * Refreshes only the sectioned list; before initView has run, it does nothing.
	 */
	public void refreshAdapter() {
		if (nadapter != null)
			nadapter.notifyDataSetChanged();
	}

	/**
	 * Forwarded only on friend-circle screens; other screens ignore results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (friendview != null)
			friendview.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the rows for this view's single type on a worker thread and refreshes through message
	 * 4.
	 */
	public void getData() {
		// The lock on context is held only while the worker is started, not while it runs.
		synchronized (context) {
			if (!isFresh) {
				new Thread() {

					@Override
					public void run() {
						ArrayList<PaperItemBean> templist = new ArrayList<PaperItemBean>();
						HashSet<String> aset = new HashSet<String>();
						try {
							// The previews are cleared at the start of the worker and refilled row
							// by row below.
							contentList.clear();
							dba.open();
							String where = "TZLX = "
									+ DatabaseUtils.sqlEscapeString(type);
							String[] cols = { "distinct AID", "BT", "CZSJ",
									"TZLX", "IsRead", "NR" };
							Cursor cc = dba.getNotification(cols, where, null,
									null);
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
								if (isread.equals("1")) {// 设置是否阅读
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
								templist.add(paper1);
								// Same preview rule as in getDataWithoutThread, with one entry per
								// row read before deduplication.
								String des1 = content.replaceAll("</?[^<>]*>",
										"");
								String des2 = des1.replaceAll("&nbsp;", "");
								String des3 = des2.replaceAll("\n", "");
								String des4 = des3.replaceAll("\r", "");
								String des5 = des4.trim();
								String des = des5.replaceAll(" ", "");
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
						// Two refreshes are queued: one right after plist is emptied, and one
						// after it is refilled with the first row of each AID.
						plist.clear();
						handler.sendEmptyMessageDelayed(4, 0);
						for (int i = 0; i < templist.size(); i++) {
							if (!aset.contains(templist.get(i).getAid())) {
								aset.add(templist.get(i).getAid());
								plist.add(templist.get(i));
							}
						}
						handler.sendEmptyMessageDelayed(4, 0);
					}
				}.start();
			}
		}
	}
}
