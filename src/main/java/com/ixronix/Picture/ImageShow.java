/*
 * Shows a full-screen, swipeable preview of one or more images whose paths arrive in the launching
 * Intent, either as a list under "paths" or as a single "path". onCreate turns the extras into the
 * list imgs, then initView attaches a ViewPager whose adapter inflates one zoomable page per path
 * and has the shared ImageLoader fill it. A tap on any page closes the screen. The page listener
 * remembers the last scrolled position and rewrites the "n/total" counter once scrolling settles.
 * Cached bitmaps for every path are evicted before display and again in onDestroy.
 */
package com.ixronix.Picture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;

/**
 * 预览大图界面
 */
public class ImageShow extends Activity {
	private ImageView[] iv_img;
	private int window_width, window_height;// 控件宽度
	private ViewPager vpage;
	private int state_height;// 状态栏的高度
	private TextView tv_count;
	private ImageView timage;
	private Context context;
	ImageLoader loader;
	private MyPagerAdapter padapter; // 页面管理器
	private String total;
	String photoPath;
	ArrayList<String> imgs = new ArrayList<String>();
	int currentPositin = 0; //当前的postion
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this runs ahead of
		// super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);
		context = this;
		Toast.makeText(this, "双指缩放", Toast.LENGTH_SHORT).show();

		loader = ImageLoader.getInstance(); // 获取实例
		Bundle bundle = getIntent().getExtras();
		photoPath = bundle.getString("path");
		// When "paths" is present it wins; "path" is then only used to pick the starting page.
		imgs = bundle.getStringArrayList("paths"); //这个列表为多张图片
		try {
			if (imgs != null) { // 多张图片模式
				// total is kept as text for the counter; 3 paths give "3".
				total = imgs.size() +"";
			}else{ //单张图片模式
				// Single mode: the list holds the one path, or stays empty when no path was sent,
				// so the pager shows no pages.
				imgs = new ArrayList<String>();
				if (null != photoPath) //如果路径不为空
					imgs.add(photoPath); //通过bundle传递过来的路径
				total = imgs.size()+"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		tv_count = (TextView) findViewById(R.id.tv_count);
		timage = (ImageView) findViewById(R.id.imageview_iv_view);
		vpage = (ViewPager) findViewById(R.id.viewpager);
		if (imgs != null) {
			for (int i = 0; i < imgs.size(); i++) {
				// Evicting any cached bitmap makes each page load again from its path.
				loader.removeBitmap(imgs.get(i));// 清空图片
			}
		}
		padapter = new MyPagerAdapter(); //实例化
		vpage.setAdapter(padapter);
		vpage.setOnPageChangeListener(pagerListener);
		timage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vpage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); // 点击关闭
			}

		});
		if (imgs != null) {
			for (int i = 0; i < imgs.size(); i++) {
				loader.removeBitmap(imgs.get(i));// 清空图片
			}
			// The first entry equal to photoPath sets the start page and the counter, e.g. index 1
			// of 5 shows "2/5", and return ends the search. With no match the pager stays on page
			// 0 and the counter stays unset until the first scroll settles.
			for (int i = 0; i < imgs.size(); i++) {
				if (photoPath.equals(imgs.get(i))) { //获得当前显示的图片在imgs中的索引
					vpage.setCurrentItem(i); //设置当前的位置
					tv_count.setText(i + 1 + "/" + total); //显示当前的位置
					return;
				} else
					continue;
			}
		}
	}
	// 在activity销毁的时候清空图片
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(imgs != null){
			for (int i = 0; i < imgs.size(); i++) { //如果图片序列不为空的话
				loader.removeBitmap(imgs.get(i));
			}
		}
	
	}

	// filp页面适配器
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() { //获取图片的数量
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) { //判断view和object是否是对应关系
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned for this position.
			container.removeView((View) object); //销毁页面
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The inflated page is both added to the container and returned as the key object,
			// which is why isViewFromObject compares identity.
			View view = LayoutInflater.from(context).inflate(
					R.layout.image_item, null); //得到加载布局信息
			TouchImageView img = (TouchImageView) view
					.findViewById(R.id.iv_image); //加载控件
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			loader.loadImage(imgs.get(position), img); //加载图片
			container.addView(view); //进行添加
			return view;
		}
	}

	private OnPageChangeListener pagerListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) { 
           
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) { //滑动事件
			if (null != vpage) {
				vpage.invalidate(); //重绘
			}
			// onPageScrolled reports the leftmost visible page, which equals the shown page once
			// scrolling stops.
			currentPositin = position; //选中的位置
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is ViewPager.SCROLL_STATE_IDLE, so the counter changes only after a swipe
			// finishes.
			if (state == 0) { //第1页/总页数
				tv_count.setText((currentPositin + 1) + "/" + imgs.size()); // 当前的位置
			}
		
		}
	};

}
