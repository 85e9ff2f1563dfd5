/*
 * Shows a two-page meeting list, with a strip of two tab TextViews above a ViewPager whose pages
 * are NoticeClassViewsin views built for the types "ACK0" and "CMT1". onCreate loads ParamMng and
 * the screen width, then initView fills tlist (pages), nlist (labels) and the strip in the same
 * index order, so tab i and page i share a position. Tapping a tab moves the pager to the tab's
 * tag, and selecting a page calls next, which restyles the old and new tabs and scrolls the strip.
 * A back press must be repeated within two seconds to finish the activity.
 */
package com.ixronix.dhjgjt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 会议列表页，按会议类型分页显示
 */
public class HyzlListActivity extends Activity {
	private Context context;
	private String type = "";
	private MyViewPagerAdapter vpAdapter;
	private MyHorizontalScrollView hscroll;
	private ParamMng params;
	/**
	 * Number of tabs sharing the screen width; each tab is width / divide pixels wide, e.g. 540 on
	 * a 1080-pixel screen.
	 */
	private int divide = 2;
	int width;
	public MyViewPager vp;
	private LinearLayout ll_container;
	private ArrayList<NoticeClassViewsin> tlist = new ArrayList<NoticeClassViewsin>();
	private ArrayList<String> nlist = new ArrayList<String>();
	/**
	 * Index of the highlighted tab; next resets this child to the normal style before highlighting
	 * the new one, so it must stay in step with the pager.
	 */
	private int last = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));
		setContentView(R.layout.hyzl_list_activity);
		context = this;
		params = new ParamMng(context);
		params.init();
		params.refresh();
		width = StringUtil.getScreenWidth(context);
		initView();
	}

	public void initView() {
		vp = (MyViewPager) findViewById(R.id.myviewpager);
		ll_container = (LinearLayout) findViewById(R.id.ll_scroll);
		hscroll = (MyHorizontalScrollView) findViewById(R.id.horizontal);
		hscroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Two fixed passes; the type field is overwritten on each pass and ends as "CMT1".
		for (int i = 0; i < 2; i++) {
			String value = "";
			if (i == 0) {
				type = "ACK0";
				NoticeClassViewsin nc = new NoticeClassViewsin(context, type);
				tlist.add(nc);
				value = "统计型会议";
			} else if (i == 1) {
				type = "CMT1";
				NoticeClassViewsin nc = new NoticeClassViewsin(context, type);
				tlist.add(nc);
				value = "评论型会议";
			}
			nlist.add(value);
			TextView t = new TextView(context);
			t.setText(value);
			t.setTextSize(17);
			t.setTextColor(getResources().getColor(R.color.tabbar));
			// The tag is the page index that the click listener below hands to the pager.
			t.setTag(i);
			t.setGravity(Gravity.CENTER);
			t.setSingleLine(true);
			// This local params hides the ParamMng field of the same name for the rest of the loop
			// body.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width
					/ divide, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 5, 0, 0);
			t.setPadding(5, 5, 5, 5);
			t.setLayoutParams(params);
			ll_container.addView(t);
			
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						vp.setCurrentItem((Integer) view.getTag(), false);
					}
				});
			
		}
		// Tab 0 starts highlighted to match the pager's first page and last = 0.
		TextView t1 = (TextView) ll_container.getChildAt(0);
		t1.setTextColor(getResources().getColor(R.color.white));
		t1.setTextSize(17);
		t1.setBackgroundResource(R.drawable.textview_border);
		vpAdapter = new MyViewPagerAdapter();
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(pagerchange);
	}

	private ViewPager.OnPageChangeListener pagerchange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			

		}

		@Override
		public void onPageSelected(int arg0) {
			next(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 控制导航条切换
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void next(int current) {
		// Any position past the second page is clamped to the last tab index.
		if (current >= 2) {
			current = 1;
		}
		TextView t = (TextView) ll_container.getChildAt(last);
		t.setTextColor(context.getResources().getColor(R.color.tabbar));
		t.setTextSize(17);
		t.setBackgroundColor(getResources().getColor(R.color.tabbarba));
		TextView t1 = (TextView) ll_container.getChildAt(current);
		t1.setTextColor(context.getResources().getColor(R.color.white));
		t1.setBackgroundResource(R.drawable.textview_border);
		t1.setTextSize(17);

		last = current;

		// temp is the right edge of the selected tab relative to the visible part of the strip.
		// With width 1080, divide 2, current 1 and no scroll, 2 * 1080 / 2 - 0 = 1080 equals
		// width, and because current is not below 1 nothing scrolls.
		int temp = (current + 1) * width / divide - hscroll.getScrollX();
		if (temp > width) {
			hscroll.smoothScrollTo(width * current / divide, 0);
		} else if (temp <= 0) {
			hscroll.smoothScrollTo(width * current / divide, 0);
		} else if (temp == width) {
			if (current < 1)
				hscroll.smoothScrollTo((current + 0) * width / divide, 0);
		}
	}

	/**
	 * Serves the views prebuilt in tlist; the pager only attaches and detaches them, so each page
	 * keeps its state.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return tlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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

	@Override
	protected void onResume() {
		super.onResume();
		// Only the page on screen reloads its data when the activity returns to the foreground.
		tlist.get(vp.getCurrentItem()).refreshAdapter();
	}

	/**
	 * Static, so every instance of this activity shares the flag; a Timer thread resets it 2000 ms
	 * after the first back press.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press sets the flag and shows a toast; a second press before the timer fires
	 * finishes the activity.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
		}
	}
}
