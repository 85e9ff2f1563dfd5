/*
 * Shows the image files referenced in one chat's history. At creation it reads either the
 * one-to-one records matched by Name or the group records matched by GroupName, and fills flist
 * with paths. A ViewPager, a Gallery thumbnail strip and an ImageSwitcher all read from flist. A
 * settled pager scroll selects the gallery item, a gallery click moves the pager, and horizontal
 * swipes on the switcher step a wrapping currentPosition. The intent extra "file" chooses the
 * starting image. The query has to finish before initView, because the adapters and the start
 * position depend on flist.
 */
package com.ixronix.Picture;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.slide.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PictureShowActivity extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory,
		AdapterView.OnItemClickListener {

	private Context context;
	private MyPagerAdapter vadapter;
	/**
	 * Holds the last page index reported by a pager scroll or a gallery click. It starts at -1, so
	 * the first gallery click always moves the pager.
	 */
	private int mCurrentPos = -1;
	private int[] resIds = new int[] { R.drawable.index1, R.drawable.index2,
			R.drawable.index3 };
	private String user, filepath;
	private final String TAG = "PictureShowActivity";
	private ViewPager vpage;
	private ArrayList<String> flist = new ArrayList<String>();
	private HashMap<Integer, ImageView> mViewMap;
	private ImageAdapter imageAdapter;
	private Gallery gallery;
	private ImageView iv_back;
	private ImageLoader loader;
	private ImageSwitcher imageSwitcher;
	/**
	 * Tracks whether the gallery strip is visible; clicks on the image switcher toggle it.
	 */
	private boolean isShow = true;// 是否隐藏标示
	/**
	 * Index in flist of the image the switcher shows; also the pager's starting page. Swipes wrap
	 * it, e.g. with 3 images a right swipe from 0 gives 2.
	 */
	private int currentPosition = 0;
	private float touchDownX;
	private float touchUpX;
	private MyDB dba;
	private boolean isGroup=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getIntent().getStringExtra("user");
		filepath = getIntent().getStringExtra("file");
		// Decides which table and column the "user" extra is matched against.
		isGroup =getIntent().getBooleanExtra("isGroup", false);
		Log.v(TAG, user + "  " + filepath);
		setContentView(R.layout.picture_show_activity);
		context = this;
		loader = ImageLoader.getInstance();
		dba = new MyDB(context);
		// Must run before initView, since the adapters and the starting position are taken from
		// flist.
		if(isGroup){
			initGroupSql();
		}else{
			initSql();
		}
		initView();
	}

	// Escapes single quotes so the name can be embedded in a SQL string literal
	private String escapeSql(String value) {
		// Doubling quotes turns O'Neil into O''Neil inside the literal. A null name stays null,
		// and concatenating it yields the text null in the where clause.
		return value == null ? null : value.replace("'", "''");
	}

	private void initSql() {
		try {
			dba.open();
			String whereString = "Name ='" + escapeSql(user) + "'";
			Cursor c = dba.queryChatRecord(whereString);
			try {
				// Only rows whose Text contains .png or .jpg anywhere and names an existing file
				// are kept, in cursor order; every other row is skipped without notice.
				if (c.moveToFirst()) {
					do {
						String s = c.getString(c
								.getColumnIndex("Text"));
						if (s.contains(".png") || s.contains(".jpg")) {
							File f = new File(s);
							if (f.exists()) {
								flist.add(s);
							}
						}
					} while (c.moveToNext());
				}
			} finally {
				// Closing the cursor here runs even if reading a row throws. The outer catch only
				// prints the error, so flist keeps the rows gathered before the failure, and dba
				// is still closed.
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
	}
	/**
	 * Same filtering as initSql, but against the group records, matched by GroupName.
	 */
	private void initGroupSql() {
		try {
			dba.open();
			String whereString = "GroupName ='" + escapeSql(user) + "'";
			Cursor c = dba.queryChatGroupRecord(whereString);
			try {
			if (c.moveToFirst()) {
				do {
					String s = c.getString(c
							.getColumnIndex("Text"));
					if (s.contains(".png") || s.contains(".jpg")) {
						File f = new File(s);
						if (f.exists()) {
							flist.add(s);
						}
					}
				} while (c.moveToNext());
			}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
	}
	private void initView() {
		vpage = (ViewPager) findViewById(R.id.viewpager);
		gallery = (Gallery) findViewById(R.id.gallery);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The count passed here becomes the adapter's fixed mCount; flist is not changed after
		// this point.
		imageAdapter = new ImageAdapter(this, flist.size());
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(this);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setOnTouchListener(touch);
		// With no images, nothing is selected or drawn, and both adapters report zero items.
		if (flist.size() > 0) {
			currentPosition = getCurrentPosition(filepath, flist);
			gallery.setSelection(currentPosition);
			imageSwitcher.setImageDrawable(BitmapUtil.compressDrawable(
					flist.get(currentPosition), context));
		}
		imageSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isShow) {
					gallery.setVisibility(View.GONE);
					isShow = false;
				} else {
					gallery.setVisibility(View.VISIBLE);
					isShow = true;
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		vadapter = new MyPagerAdapter();
		vpage.setAdapter(vadapter);
		vpage.setOnPageChangeListener(pagerListener);
		// Aligns the pager and the gallery with the starting image.
		vpage.setCurrentItem(currentPosition);
		gallery.setSelection(currentPosition);
	}

	/**
	 * Returns the first index whose path equals s exactly, else 0. For [a, b, c], s = c gives 2,
	 * while s = x or a null s gives 0.
	 */
	private int getCurrentPosition(String s, ArrayList<String> list) {
		int flag = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(s)) {
				flag = i;
				break;
			}
		}
		return flag;
	}

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Redraws the pager on each scroll frame and records arg0, the index of the page at
			// the left edge.
			if (null != vpage) {
				vpage.invalidate();
			}
			mCurrentPos = arg0;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 0 is the idle state; once scrolling settles, the gallery animates to the
			// pager's current page.
			if (arg0 == 0) {
				gallery.setSelection(vpage.getCurrentItem(), true);
			}
		}

	};

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pager is only moved when the clicked item differs from the recorded position.
		if (mCurrentPos != position) {
			mCurrentPos = position;
			vpage.setCurrentItem(position);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return i;
	}

	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return flist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a page to its view.
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh and removed again in destroyItem. Tapping its image
			// closes the activity, and ImageLoader fills it from the file path.
			View localView = LayoutInflater.from(context).inflate(
					R.layout.image_item, null);
			TouchImageView img = (TouchImageView) localView
					.findViewById(R.id.iv_image);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			loader.loadImage(flist.get(position), img);
			container.addView(localView);
			return localView;
		}
	}

	private View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean flag = false;
			// Returning true on the down event makes the matching up event arrive here.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				flag = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				touchUpX = event.getX();
				// A swipe needs more than 100 px of horizontal travel; a shorter move is a tap
				// and goes to the click listener.
				if (touchUpX - touchDownX > 100 && !flist.isEmpty()) {
					// 向右
					currentPosition = currentPosition == 0 ? flist.size() - 1
							: currentPosition - 1;
					imageSwitcher
							.setInAnimation(AnimationUtils.loadAnimation(
									context, android.R.anim.slide_in_left));
					imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
							context, android.R.anim.slide_out_right));
					imageSwitcher.setImageDrawable(BitmapUtil.compressDrawable(
							flist.get(currentPosition), context));
					gallery.setSelection(currentPosition);

				} else if (touchDownX - touchUpX > 100 && !flist.isEmpty()) {
					// 向左
					currentPosition = currentPosition == flist.size() - 1 ? 0
							: currentPosition + 1;
					imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
							context, R.anim.slide_in_right));
					imageSwitcher
							.setOutAnimation(AnimationUtils.loadAnimation(
									context, R.anim.slide_out_left));
					imageSwitcher.setImageDrawable(BitmapUtil.compressDrawable(
							flist.get(currentPosition), context));
					gallery.setSelection(currentPosition);
				} else if (Math.abs(touchUpX - touchDownX) <= 100) {
					view.performClick();
				}
				flag = true;
			}
			return flag;
		}
	};

	public class ImageAdapter extends BaseAdapter {
		/**
		 * Resource id of the first attribute of the Gallery1 styleable, or 0 when it is unset;
		 * used as each thumbnail's background.
		 */
		int mGalleryItemBackground;
		private Context mContext;
		private int mCount;

		public ImageAdapter(Context context, int count) {
			mContext = context;
			mCount = count;
			// Replaces the activity's mViewMap with a new empty map sized to count.
			mViewMap = new HashMap<Integer, ImageView>(count);
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return flist.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Looks up by position % mCount. mCount is nonzero whenever this runs, since getCount
			// returns flist.size(). On a miss it builds a new ImageView, decoding the file with
			// the arguments 100, 100 and laying it out at 75 by 100 dp.
			ImageView imageview = mViewMap.get(position % mCount);
			if (imageview == null) {
				imageview = new ImageView(mContext);
				Bitmap bitmap = BitmapUtil.readBitmapByPath(mContext,
						flist.get(position), 100, 100);
				imageview.setImageBitmap(bitmap);
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				imageview.setLayoutParams(new Gallery.LayoutParams(
						ScreenUtils.dip2px(mContext, 75), ScreenUtils.dip2px(
								mContext, 100)));
				imageview.setBackgroundResource(mGalleryItemBackground);
			}
			return imageview;
		}
	}
}
