/*
 * Shows stored file lists as swipeable pages under a horizontally scrolling strip of tab titles.
 * onCreate loads a code table from ParamMng into hashtzlx (code to display name), then reads the
 * "file_manage_data" file, whose top-level JSON keys are codes and whose values hold each page's
 * data. jsonParse records the codes in order in tzlxlist and their data in datahash, and initView
 * turns each code into one FileManagerListView page plus one title TextView. Page changes and tab
 * clicks are kept in step through next(), which highlights the selected tab and scrolls the strip
 * to show it.
 */
package com.ixronix.filemanager;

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

import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件管理
 */
public class FileManagerListActivity extends Activity {

	private ViewPager vp;
	private MyViewPagerAdapter vpAdapter;
	private LinearLayout ll_container;
	private Context context;
	private HorizontalScrollView hscroll;
	private ParamMng params;

	private String[] schools;
	private String isName;
	private String[] phones;

	/**
	 * Index of the highlighted tab; next() reads it to restore the old tab's style before
	 * highlighting the new one.
	 */
	int offset = 0;
	private int current = 0;
	private int last = 0;
	/**
	 * Number of tabs that fit in one screen width; initView sets it to the tab count, capped at 4.
	 */
	private int divide = 3;
	
	ImageView iv_back;
	private TextView tv_title;

	/**
	 * Page views, in the same order as tzlxlist and as the tab TextViews in ll_container, so one
	 * index picks out a page, its code and its tab.
	 */
	private ArrayList<FileManagerListView> tlist = new ArrayList<FileManagerListView>();
	private ArrayList<FileManagerListView> olist = new ArrayList<FileManagerListView>();
	private ArrayList<String> nlist = new ArrayList<String>();;
	private boolean isFalg = false;
	private final int ADD = 11;
	private String state = "0";
	private HashMap<String, String> hashtzlx = new HashMap<String, String>();
	private ArrayList<String> tzlxlist = new ArrayList<String>();
	private HashMap<String, String> datahash = new HashMap<String, String>();
	private String title;
	private String tzlx;
	int width ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before setContentView so the window that holds the pager is hardware accelerated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for uncaught exceptions, not only for this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));
		setContentView(R.layout.file_manager_list_activity);
		context = this;
		params = new ParamMng(context);
		params.init();
		title = getIntent().getStringExtra("title");
		tzlx = getIntent().getStringExtra("tzlx");
		WindowManager wm = this
		        .getWindowManager();

		 width = wm.getDefaultDisplay().getWidth();
		isFalg = getIntent().getBooleanExtra("isWrite", false);
		isName = getIntent().getStringExtra("isName");
		if (isName == null) {
			isName = "";
		}
		getTzlx();
		// This first call runs while tzlxlist is still empty, so it only finds the views, wires
		// the back button and sets an empty adapter; the second call below builds the tabs and
		// pages.
		initView();
		
		String str=null;
		try {
			str = StringUtil.readFile("file_manage_data", context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if(StringUtil.isEmpty(str)){
				Toast.makeText(context, "没有文件", Toast.LENGTH_SHORT).show();
			}else{
				Log.v("file_data", str);
				// Parsing must come before the second initView, because that call builds one tab
				// per parsed code.
				jsonParse(str);
				initView();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	 /**
	  * Reads the "json" extra without keeping it and reloads isName from the intent.
	  */
	 private void getintent() {
		  getIntent().getStringExtra("json");
		  isName = getIntent().getStringExtra("isName");
		 }
	
	/**
	 * optString fills every slot, so a null element of the array becomes a string rather than
	 * null.
	 */
	private String[] jsonarrayToarray(JSONArray jarray)
	{
		String[] str = new String[jarray.length()];
		for (int i = 0; i < str.length; i++) {
			str[i] = jarray.optString(i);
		}
		return str;
	}
	
	
	
	private void jsonParse(String str)
	{
		try {
			final JSONObject json = new JSONObject(str);
			Iterator<String> iter = json.keys();
			while (iter.hasNext())
			{
				// Each top-level key is a code. The key order becomes the tab order, and the
				// matching value string is the data for that page.
				String tzlx = iter.next();
				String value = json.optString("" + tzlx);
				String txmc = hashtzlx.get(tzlx);
				Log.v("jsonParse", tzlx+"  "+txmc+"\n"+value);
				tzlxlist.add(tzlx);
				datahash.put(tzlx, value);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Expects a JSON array of objects with "dmbh" (code) and "dmnr" (display text); a later entry
	 * with the same code overwrites an earlier one.
	 */
	private void getTzlx() {
		String str = params.getDM_TZLX();
		try {
			JSONArray jarray = new JSONArray(str);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject j = jarray.optJSONObject(i);
				Log.v("tzlxhash", j.optString("dmbh") + "   "
						+ j.optString("dmnr"));
				hashtzlx.put(j.optString("dmbh"), j.optString("dmnr") + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		vp = (ViewPager) findViewById(R.id.viewpager);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscr);
		hscroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tab width is width / divide; for example a width of 1080 with 6 codes caps divide at 4,
		// so each tab is 270 px and two tabs start off screen.
		if (tzlxlist.size() > 0) {
			divide = tzlxlist.size();
			if (divide > 4) {
				divide = 4;
			}
			for (int i = 0; i < tzlxlist.size(); i++) {
				String data = datahash.get(tzlxlist.get(i));
				String value = hashtzlx.get(tzlxlist.get(i));
				FileManagerListView fileview = new FileManagerListView(data,context);
				tlist.add(fileview);
				nlist.add(value);
				TextView t = new TextView(context);
				t.setText(value);
				t.setTextSize(12);
				t.setTextColor(getResources().getColor(R.color.gray));
				// The tag holds the tab's index, so a click can select the page with the same
				// index.
				t.setTag(i);
				t.setGravity(Gravity.CENTER);
				t.setSingleLine(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width / divide, LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 5, 0, 5); 
				t.setPadding(5, 5, 5, 5);
				t.setLayoutParams(params);
				ll_container.addView(t);
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						vp.setCurrentItem((Integer) arg0.getTag(), true);
					}
				});
			}
			// The first tab starts highlighted to match the pager's initial page 0; next() later
			// uses size 14 instead of 16 for the highlight.
			if (tzlxlist.size() != 0) {
				TextView t = (TextView) ll_container.getChildAt(0);
				t.setTextColor(getResources().getColor(R.color.white));
				t.setTextSize(16);
				t.setBackgroundResource(R.drawable.cricle_shape_bg);
			}
		}
		vpAdapter = new MyViewPagerAdapter();
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(pagerchange);
	}

	private ViewPager.OnPageChangeListener pagerchange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			next(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Clamps the index to the last tab, restyles the previous tab as plain and the new one as
	 * highlighted, then scrolls the strip when the new tab is not fully visible.
	 */
	private void next(int current) {
		if (current >= tzlxlist.size()) {
			current = tzlxlist.size() - 1;
		}
		Log.v("next-->", "current:" + current + "  last:" + last);

		TextView t = (TextView) ll_container.getChildAt(last);
		t.setTextColor(getResources().getColor(R.color.gray));
		t.setTextSize(12);
		t.setBackgroundColor(getResources().getColor(R.color.white));
		TextView t1 = (TextView) ll_container.getChildAt(current);
		t1.setTextColor(getResources().getColor(R.color.white));
		t1.setTextSize(14);
		t1.setBackgroundResource(R.drawable.cricle_shape_bg);
		last = current;

		// temp is the selected tab's right edge relative to the visible area. For example, with
		// width 1080, divide 4, tab 4 and scrollX 0, temp is 1350, which is greater than width, so
		// the strip scrolls to 1080.
		int temp = width*(current+1)/divide - hscroll.getScrollX();
		if(temp>width)
		{
			hscroll.smoothScrollTo(width*current/divide, 0);
		}else if(temp<=0){
			hscroll.smoothScrollTo(width*current/divide, 0);
		}else if(temp==width){
			if(current<tzlxlist.size()-1)
			hscroll.smoothScrollTo(width*(current+1)/divide, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		// Back always closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static flag: a second call within 2000 ms of the first finishes the activity, and the timer
	 * clears the flag after that window.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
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
	 * Each page object is the view returned by FileManagerListView.getView(), so the identity
	 * check in isViewFromObject matches the object that instantiateItem returns.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tlist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(tlist.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(tlist.get(position).getView());
			return tlist.get(position).getView();
		}

	}

}
