/*
 * Builds a two-tab notice screen: tab labels are laid out side by side in a horizontal scroller
 * above a pager. When the type string splits on a comma into exactly two codes, each code gets its
 * own NewNoticeClassView whose view becomes one pager page. Tapping a label jumps the pager to
 * that index, and each page change runs next, which recolours the old and new labels and scrolls
 * the strip if the chosen label is off screen. The last field is the state shared between the
 * labels and the page listener.
 */
package com.ixronix.dhjgjt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.newUI.NewNoticeClassView;

import java.util.ArrayList;

/**
 * 含A、B两个分类标签页的通知视图
 */
@SuppressLint("SetJavaScriptEnabled")
public class JtjtVideoView extends NewNoticeClassView {

	private Context context;
	private MyViewPagerAdapter vpAdapter;
	public MyViewPager vp;
	private View v;
	private MyHorizontalScrollView hscroll;
	private LinearLayout ll_container;
	/**
	 * Number of tabs sharing the screen width; each label is width / divide pixels wide, and next
	 * uses the same value to find label edges.
	 */
	private int divide = 2;
	/**
	 * Pages shown by the pager, filled in tab order in initView; the adapter reads its size and
	 * views from here.
	 */
	private ArrayList<NewNoticeClassView> tlist = new ArrayList<NewNoticeClassView>();
	private String type;
	/**
	 * Label text per tab, in the same order as the label views.
	 */
	private ArrayList<String> nlist = new ArrayList<String>();
	private ParamMng params;

	@Override
	public View getView() {
		return v;// 返回主界面
	}

	public JtjtVideoView(Context context, String type) {
		super(context, type);
		this.context = context;
		this.type = type;
		params = new ParamMng(context);
		params.init();

		// The width must be set before initView runs, because the label sizes and the scroll maths
		// in next depend on it.
		width = StringUtil.getScreenWidth(context);
		v = LayoutInflater.from(context).inflate(R.layout.jtjt_videoview, null);
		initView(v);

	}

	private int last = 0;// 表示上一个选中的按钮
	int width;

	@Override
	public void initView(View view) {
		vp = (MyViewPager) view.findViewById(R.id.myviewpager);
		ll_container = (LinearLayout) view.findViewById(R.id.ll_scroll);
		hscroll = (MyHorizontalScrollView) view.findViewById(R.id.horizontal);
		hscroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Two labels are added whenever type is not null. Pages, "A分类" and "B分类" text are only
		// produced when type splits into exactly two comma-separated codes.
		if (type != null) {
			String value = "";
			for (int i = 0; i < 2; i++) {
				if (type.contains(",") && type.split(",").length == 2) {
					if (i == 0) {
						NewNoticeClassView nc = new NewNoticeClassView(context,
								type.split(",")[0]);
						tlist.add(nc);
						value = "A分类";
						
					} else if (i == 1) {
						NewNoticeClassView nc = new NewNoticeClassView(context,
								type.split(",")[1]);
						tlist.add(nc);
						value = "B分类";
					}
				}

				nlist.add(value);
				TextView t = new TextView(context);
				t.setText(value);
				t.setTextSize(15);
				t.setTextColor(context.getResources().getColor(R.color.tabbar));
				// The tag stores the tab index, so the click handler can turn a tapped label back
				// into a pager position.
				t.setTag(i);
				t.setGravity(Gravity.CENTER);
				t.setSingleLine(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width / divide, -1);
				params.setMargins(0, 5, 0, 0);
				t.setPadding(5, 5, 5, 5);
				t.setLayoutParams(params);
				ll_container.addView(t);
				t.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passing false switches without the slide animation. onPageSelected still
						// fires for a new page, so the highlight follows.
						vp.setCurrentItem((Integer) v.getTag(), false);
					}
				});
			}

			// The first label starts highlighted to match the pager's initial page 0, which agrees
			// with last starting at 0.
			TextView t1 = (TextView) ll_container.getChildAt(0);
			t1.setTextColor(context.getResources().getColor(R.color.tab_grey));
			t1.setTextSize(15);
		}
		vpAdapter = new MyViewPagerAdapter();
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(pagerchange);

	}

	private ViewPager.OnPageChangeListener pagerchange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			next(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void next(int position) {
		// Positions are clamped to the last tab index, 1.
		if (position >= 2) {
			position = 1;
		}
		// Resets the previously highlighted label before highlighting the new one, then records
		// the new one in last.
		TextView t = (TextView) ll_container.getChildAt(last);
		t.setTextColor(context.getResources().getColor(R.color.tabbar));
		t.setTextSize(15);
		TextView t1 = (TextView) ll_container.getChildAt(position);
		t1.setTextColor(context.getResources().getColor(R.color.tab_grey));
		t1.setTextSize(15);
		last = position;
		// temp is the right edge of the selected label relative to the visible scroll start. For
		// example, with width 1080 and divide 2 each label is 540 wide. Position 1 at scrollX 0
		// gives 2*540-0 = 1080; that is not above width and not at or below 0, and the last branch
		// needs position < 1, so no scroll happens.
		int temp = ((position + 1) * width / divide)
				- hscroll.getScrollX();
		// When the label runs past the right edge or lies left of the view, the strip scrolls so
		// that the label's left edge sits at the start.
		if (temp > width) {
			hscroll.smoothScrollTo((position) * width / divide, 0);
		} else if (temp <= 0) {
			hscroll.smoothScrollTo((position) * width / divide, 0);
		} else if (temp == width && position < 1) {
			hscroll.smoothScrollTo((position + 0) * width / divide, 0);
		}
	}

	// 定义viewpager适配器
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
