/*
 * Shows notification categories as a row of tabs above a ViewPager with one page per category.
 * onCreate takes the category kind and title from the launching intent, then loads the category
 * list from a local cache file or, when that is empty, from the server through getDM. jsonParse
 * fills the parallel names and types arrays, and initView builds one tab and one
 * NewNoticeClassView page for each entry. Tab clicks move the pager, and page changes go through
 * next, which moves the highlight from the last tab to the new one and scrolls the tab strip to
 * keep it in view. Pages whose type contains "library" also get a menu button that toggles that
 * page's view.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiNotificationActivity extends Activity{
	private HorizontalScrollView hscroll;

	/** 全局上下文 */
	private Context context;
    /** 顶部切换栏 */
	private LinearLayout ll_container;

	/**
	 * Screen width in pixels, read in onCreate; tab widths and scroll targets in next are
	 * fractions of it.
	 */
	int width;
	int offset = 0;
	/** ViewPager的当前选中页 */
	private int current = 0;
    /**
     * Index of the tab currently drawn as selected; next restyles that tab before highlighting the
     * new one, and it starts at 0 to match the first tab that initView highlights.
     */
    private int last = 0;
    /**
     * How many tabs share the screen width; initView replaces this default with the category count
     * capped at 4.
     */
    private int divide = 3;

    /**
     * One page view per category, in tab order, so the pager, the adapter and the menu button all
     * index it by page position.
     */
    private ArrayList<NewNoticeClassView> tlist = new ArrayList<NewNoticeClassView>();
    private ArrayList<NewNoticeClassView> olist = new ArrayList<NewNoticeClassView>();
    private ArrayList<String> nlist = new ArrayList<String>();

    /** 是否显示添加按钮 */
 	private boolean isFalg = false;


	/** 类别名称 */
	private String[] names;
	private String[] phones;
	private String[] schools;
	/** 类别类型 */
	private String[] types;

    private String tzlx;
	/** 标题 */
	private String title;
	private String isName;
    private final int ADD = 11;
    private String state = "0";

	private TextView tv_title; // 标题
	ImageView iv_back;// 左返回键
	private TextView tv_add;// 右添加
	private ImageView iv_menu; // 下拉菜单
	private ViewPager vp;
	private MyViewPagerAdapter vpAdapter;
	/**
	 * Static, so the pending second-press state of exitBy2Click is shared by every instance of
	 * this activity.
	 */
	private static Boolean isExit = false;

	private ParamMng	params;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requests hardware acceleration for this window before its content view is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process, not only for this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(MultiNotificationActivity.this));
		setContentView(R.layout.multi_notification_activity);
		context = this;
		params = new ParamMng(context);
		params.init();
		// isSend must run after params.init because its URL reads the group code and phone number
		// from params.
		isSend();

		title = getIntent().getStringExtra("title");
		tzlx = getIntent().getStringExtra("tzlx");
		
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();

		isFalg = getIntent().getBooleanExtra("isWrite", false);
		isName = getIntent().getStringExtra("isName");
		if(isName==null){
			isName = "";
		}		
		

		// This first call runs before any category list is parsed, so names is still null and only
		// the header controls and an empty pager are set up; the tabs come from the later initView
		// call after parsing.
		initView();
		String str = null;
		try {
			// The cached response is stored per category kind under "<tzlx>_url"; if the read
			// throws, str stays null for the check below.
			str = StringUtil.readFile(tzlx + "_url", context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		try {
			if (StringUtil.isEmpty(str)) {
				getDM();
			} else {
				jsonParse(str);
				initView();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void getintent() {
		// 获取传来的值
		Intent intent = getIntent();
		String jsonstr = intent.getStringExtra("json");
		isName = getIntent().getStringExtra("isName");

	}

	/**
	 * 将jsonarray转换成普通的数组
	 */
	private String[] jsonarrayToarray(JSONArray jarray) {

		// Copies each element as its string form via optString; an empty array gives an empty
		// result.
		String[] str = new String[jarray.length()];
		for (int i = 0; i < str.length; i++) {

			str[i] = jarray.optString(i);

		}
		return str;
	}

	/**
	 * 获取通知类别
	 */
	private void getDM() {

		// On a non-null response the raw text is parsed, cached under "<tzlx>_url" for the next
		// onCreate only when it held a valid category list, and the views are rebuilt. A null
		// response only shows a toast, so names and
		// types keep their previous values.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", tzlx);
		param.put("SJHM", params.GetPhoneNumber());

		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if(object!=null) {
							Log.v("mult objecg-->", object.toString());
							String[] oldNames = names;
							jsonParse(object.toString());
							// Comparing references works because jsonParse assigns a new names
							// array only when SUCCESS is true; otherwise names still points at
							// oldNames.
							if (names != oldNames) {
								try {
									StringUtil.writeFile(tzlx + "_url", object.toString(), context);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							initView();
						}
						else {
							Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT)
									.show();
						}

					}
				}).doPost(url, param, context);

	}



	/**
	 * 解析数据
	 *
	 * @param str
	 */
	private void jsonParse(String str) {

		try {
			JSONObject json = new JSONObject(str);
			// A false or absent SUCCESS, or text that is not valid JSON, leaves names and types
			// untouched. Example: MSG holding [{"mc":"Books","dm":"library"}] gives names
			// {"Books"} and types {"library"}.
			if(json.optBoolean("SUCCESS")) {
				// MSG is read with optString and parsed again, so it may hold either an array or a
				// string containing array text.
				JSONArray jarray = new JSONArray(json.optString("MSG"));
				names = new String[jarray.length()];
				types = new String[jarray.length()];
				for(int i = 0; i < jarray.length(); i++) {
					JSONObject j = jarray.optJSONObject(i);
					names[i] = j.optString("mc");
					types[i] = j.optString("dm");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void isSend() {
		String s = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?ACTION=GET_DM_TZLX_XYDD&JTBM="+params.GetJTBM()+"&SJHM="+params.GetPhoneNumber();

		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {

					}
				});	    
	}

	/**
	 * 初始化
	 */
	private void initView() {
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		vp = (ViewPager) findViewById(R.id.viewpager);

		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscr);
		// Returning false leaves every touch to the scroll view's own handling.
		hscroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});


		tv_title.setText(""+title);
		if(isFalg){
			tv_add.setVisibility(View.VISIBLE);
		}
		else{
			tv_add.setVisibility(View.GONE);
		}

		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

        //返回按钮的点击事件
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 下拉菜单
		iv_menu.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Only pages whose type, lowercased and trimmed, contains "library" toggle;
					// the same pager index picks the matching view from tlist.
					if(types[vp.getCurrentItem()].toLowerCase().trim().contains("library"))
					{
						tlist.get(vp.getCurrentItem()).toggle();
					}
			}
		});
		/*
		 * 顶部导航栏， 若存在则加载
		 */
		if(names != null && types != null) {

			// Example: on a 1080-pixel screen, 2 categories give tabs 540 wide, while 6 categories
			// cap divide at 4, so tabs are 270 wide and the strip scrolls. An empty list leaves
			// divide at 0, but the loop that divides by it never runs.
			divide = names.length;
			if (divide > 4) {
				divide = 4;
			}
		    /*
			 * 加载顶选择按键
			 */
			for(int i = 0; i < names.length; i++) {
				final String key = types[i];
				String value = names[i];

				NewNoticeClassView nc = new NewNoticeClassView(context,key);
				tlist.add(nc);
				nlist.add(value);
               //初始化名字
				TextView t = new TextView(context);
				t.setText(value);
				t.setTextSize(14);
				t.setTextColor(getResources().getColor(R.color.gray));
				// The tag holds the tab's index, which its click listener passes to
				// setCurrentItem, so tab i opens page i.
				t.setTag(i);
				t.setGravity(Gravity.CENTER);
				t.setSingleLine(true);
				// This local LayoutParams hides the ParamMng field of the same name inside the
				// loop.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / divide, LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 5, 0, 5);
				t.setPadding(5,5,5,5);
				t.setLayoutParams(params);
				ll_container.addView(t);

                //tab的监听
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						vp.setCurrentItem((Integer)view.getTag(), true);
					}
				});
			}

			// next only runs on page changes, so the first tab is styled as selected here,
			// matching the initial value of last.
			if(names.length != 0) {
				TextView t = (TextView) ll_container.getChildAt(0);
				t.setTextColor(getResources().getColor(R.color.white));
				t.setTextSize(16);
				t.setBackgroundResource(R.drawable.cricle_shape_bg);
			}
		}

		// 显示界面
		vpAdapter = new MyViewPagerAdapter();
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(pagerchange);

	}


	/**
	 * 导航栏初始点击设置
	 */
	private void next(int current) {
		// A position past the last category is clamped to names.length - 1 before it indexes the
		// tab strip.
		if(current >= names.length) {
			current = names.length - 1;
		}
		Log.v("next-->", "current:" + current + "  last:" + last);
		TextView t = (TextView) ll_container.getChildAt(last);

		t.setTextColor(getResources().getColor(R.color.gray));
		t.setTextSize(14);
		t.setBackgroundColor(getResources().getColor(R.color.white));

		TextView t1 = (TextView) ll_container.getChildAt(current);
		t1.setTextColor(getResources().getColor(R.color.white));
		t1.setTextSize(16);
		t1.setBackgroundResource(R.drawable.cricle_shape_bg);

		last = current;
		// temp is the right edge of the new tab relative to the visible part of the strip.
		// Example: width 1080, divide 4, current 5, scroll 0 gives 6*1080/4 = 1620, past the
		// screen, so the strip scrolls to 1080*5/4 = 1350; going back to tab 0 from scroll 1350
		// gives 270 - 1350, negative, so it scrolls to 0.
		int temp = (current + 1) * width / divide - hscroll.getScrollX();
		if(temp > width) {

			hscroll.smoothScrollTo((width * current / divide), 0);
		}
		else if(temp <= 0) {

			hscroll.smoothScrollTo((width * current / divide), 0);

		}
		else if(temp == width && current < types.length - 1) {

			// Reached when the tab ends exactly at the screen edge and is not the last one; the
			// strip scrolls so the next tab's left edge sits at the left of the screen.
			hscroll.smoothScrollTo((current + 1) * width / divide, 0);

		}
	}


	private ViewPager.OnPageChangeListener pagerchange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			next(position);
			// The menu button shows only for pages whose lowercased type contains "library", the
			// same pages whose menu click toggles their view.
			if(types[position].toLowerCase().contains("library")){
				iv_menu.setVisibility(View.VISIBLE);
			}
			else{
				iv_menu.setVisibility(View.GONE);
			}
		}
		@Override
		public void onPageScrolled(int position,
				float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * 回掉监听
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the activity, and returning false leaves that event
        // unconsumed. Other keys get the default handling.
        System.out.println("keydonw");
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return false;
    }

	/**
	 * 两次退出
	 */
	private void exitBy2Click() {
		final Timer tExit;
		// The first press arms the exit and starts a 2000 ms timer that disarms it; a second press
		// before then finishes the activity. The timer callback runs on the Timer's own thread.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 界面的适配器
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count follows tlist, so pages exist only after initView has filled it from
			// a parsed category list.
			return tlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the container but keeps its entry in tlist, so instantiateItem
			// re-adds whatever getView returns for that position.
			container.removeView(tlist.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(tlist.get(position).getView());
			return tlist.get(position).getView();
		}
	}

}
