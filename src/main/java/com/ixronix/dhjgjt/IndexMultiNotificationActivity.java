/*
 * Builds the home notice screen from a list of notice types that is fetched from the server and
 * cached in the file "tzlx_url". onCreate registers a receiver for "GetTzgg", then either fetches
 * the list with a progress dialog when the cache is empty, or parses the cached list right away
 * while a silent request rewrites the cache. jsonParse fills names and types and calls initView,
 * which makes one page in tlist and one tab for each entry except "ACK0" and "CMT1". Page
 * selection drives next, which moves the tab highlight and scrolls the strip, and the receiver
 * rebuilds the pages from the same arrays.
 */
package com.ixronix.dhjgjt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.NewNoticeClassView;
import com.ixronix.newUI.WjdcView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页通知
 * */
public class IndexMultiNotificationActivity extends Activity {

	private Context context;
	private MyViewPagerAdapter vpAdapter;
	private String[] names;
	private String[] types;
	private MyHorizontalScrollView hscroll;
	private ParamMng params;
	private String typealls[];
	private String[] typesbz;
	int offset = 0;
    private int current = 0;
    private int last=0;
    /**
     * Tabs visible across the screen; initView replaces it with the entry count capped at 4.
     */
    private int divide=3;
	public MyViewPager vp;
	private ArrayList<NewNoticeClassView> tlist = new ArrayList<NewNoticeClassView>();
	private ArrayList<NewNoticeClassView> olist = new ArrayList<NewNoticeClassView>();
	
	/**
	 * Labels of the tabs that were kept, in tab order.
	 */
	private ArrayList<String> nlist = new ArrayList<String>();
	int width;
	private LinearLayout ll_container;
	private boolean isFalg = false;// 标识是否来源于写通知页面的回馈
	private String isName;// 接收传递过来的名称
	private final int ADD = 11;
	private String tzlx="mutltz";
	private NoticeBroadcastReceiver broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this)); 
		setContentView(R.layout.multi_notification_activity);
		context = this;
		params = new ParamMng(context);
		params.init();
		WindowManager wm = this.getWindowManager();
		// Pixel width of the display, used to size the tabs and compute strip scroll positions.
		width = wm.getDefaultDisplay().getWidth();
		isFalg = getIntent().getBooleanExtra("isWrite", false);
		isName = getIntent().getStringExtra("isName");
		// A missing extra becomes an empty string, so isName is never null.
		if (isName == null) {
			isName = "";
		}
		broadcast = new NoticeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GetTzgg");
		// Unregistered in onDestroy; the receiver reads names and types, which stay null until a
		// list has been parsed.
		registerReceiver(broadcast, intentFilter);
		
		// With an empty cache the first load goes through getDM. Otherwise the cached list is
		// parsed at once and getDM1 only rewrites the cache, so a changed list is used only when a
		// later creation reads the cache.
		try {
			String tzlxJson = StringUtil.readFile("tzlx_url", context);
			if(StringUtil.isEmpty(tzlxJson)){
				getDM();
			}else{
				getDM1();
				jsonParse(tzlxJson);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the same request as getDM but shows no dialog and does no parsing; only a non-null
	 * reply is written to the cache.
	 */
	private void getDM1(){
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/BaseQuestServ?ACTION=GET_DM_TZLX";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		MyNetProcess netPro = new MyNetProcess();
		netPro.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if (object != null) {
					try {
						StringUtil.writeFile("tzlx_url", object.toString(), context);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).doPost(url, param, context);
	}
	
	/**
	 * First-load path: on completion it parses the reply to build the screen and then caches it. A
	 * null reply only shows a network toast, which leaves the pager without an adapter.
	 */
	private void getDM() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/BaseQuestServ?ACTION=GET_DM_TZLX";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		MyNetProcess netPro = new MyNetProcess();
		final ProgressDialog dialog = new ProgressDialog(context,
				ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setTitle("加载中...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		netPro.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				dialog.dismiss();
				if (object != null) {
					Log.v("multtzlx objecg-->", object.toString());
					jsonParse(object.toString());
					try {
						StringUtil.writeFile("tzlx_url", object.toString(), context);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		}).doPost(url, param, context);
	}


	/**
	 * 解析是数据
	 * */
	private void jsonParse(String str) {
		// The reply must have SUCCESS true and an MSG array of objects, and each element gives a
		// label (dmnr) and a type code (dmbh) at the same index. If either check fails, or the
		// JSON does not parse, initView is not called.
		try {
			JSONObject json = new JSONObject(str);
			if (json.optBoolean("SUCCESS")) {
				JSONArray jarray = json.optJSONArray("MSG");
				Log.v("jarray",String.valueOf(jarray));
				if (jarray != null) {
					names = new String[jarray.length()];
					types = new String[jarray.length()];
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject j = jarray.optJSONObject(i);
						names[i] = j.optString("dmnr");
						types[i] = j.optString("dmbh");
					}	
					initView();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		vp = (MyViewPager) findViewById(R.id.viewpager);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		hscroll = (MyHorizontalScrollView) findViewById(R.id.hscr);
		hscroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		if(names != null && types != null){
			// divide counts every entry, including the ACK0 and CMT1 entries skipped below, and is
			// capped at 4; e.g. 6 entries on a 1080-pixel screen give 270-pixel tabs.
			divide = names.length;
			if(divide > 4){
				divide = 4;
			}
			for (int i = 0; i < names.length; i++) {
			    String key = types[i];
			    String value = names[i];
				// The first matching branch picks the page. Entry 0, if kept, always gets the
				// labelled NewNoticeClassView. After that, "MULT" (case-sensitive) picks
				// SinopecView, "web" or "wjdc" in any case pick SinopecWebView or WjdcView, and
				// anything else gets a plain NewNoticeClassView.
				if (!key.equals("ACK0") && !key.equals("CMT1")) {
					if (i == 0) {
						NewNoticeClassView nc = new NewNoticeClassView(context, types[0],names[0]);
						tlist.add(nc);
					}else if(types[i].contains("MULT")){
						SinopecView sinopec=new SinopecView(context,types[i]);
						tlist.add(sinopec);
					}else if(types[i].toLowerCase().contains("web")){
						SinopecWebView nc = new SinopecWebView(context, key);
						tlist.add(nc);
					
					}else if(types[i].toLowerCase().contains("wjdc")){
						WjdcView nc = new WjdcView(context);
						tlist.add(nc);
					} else {
						NewNoticeClassView nc = new NewNoticeClassView(context, key);
						tlist.add(nc);
					}
					nlist.add(value);
					TextView t = new TextView(context);
					t.setText(value);
					t.setTextSize(17);
					t.setTextColor(getResources().getColor(R.color.tabbar));
					// The tag is the page position, which skips the ACK0/CMT1 entries.
					t.setTag(tlist.size() - 1);
					t.setGravity(Gravity.CENTER);
					t.setSingleLine(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width / divide, LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 5, 0, 0);
					t.setPadding(5, 5, 5, 5);
					t.setLayoutParams(params);
					ll_container.addView(t);
					t.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							vp.setCurrentItem(
									(Integer) view.getTag(), false);
						}
					});
				}
			}
			// Highlights the first tab to match last = 0 and the pager's first page.
			if(names.length != 0){
				TextView t1 = (TextView) ll_container.getChildAt(0);
		          t1.setTextColor(getResources().getColor(R.color.white));
		          t1.setTextSize(17);
		          t1.setBackgroundResource(R.drawable.textview_border);
				
			}	
		  }
		// The adapter is set even when names is null, which gives an empty pager.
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
			IndexMultiNotificationActivity.this.next(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	 //控制导航条切换
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)  
	  private void next(int current){
	    	
		  // Positions past the last entry index are clamped to it.
		  if(current >= names.length){
			   current = names.length - 1;
		  }

	    	Log.v("next-->", "current:"+current+"  last:"+last);
	    	
	    	TextView t=(TextView)ll_container.getChildAt(last);
			t.setTextColor(getResources().getColor(R.color.tabbar));
			t.setTextSize(17);
			t.setBackgroundColor(getResources().getColor(R.color.tabbarba));
			TextView t1=(TextView)ll_container.getChildAt(current); 
		          t1.setTextColor(getResources().getColor(R.color.white));
		          t1.setTextSize(17);
		          t1.setBackgroundResource(R.drawable.textview_border);

	          last=current;
	          
	          // With width 1080, divide 4, current 3 and scrollX 0, temp = 4 * 1080 / 4 - 0 = 1080
	          // equals width, so if more types follow the strip scrolls to 3 * 270 = 810. With
	          // current 4, temp = 1350 exceeds width and the strip scrolls to 4 * 270 = 1080.
	          int temp=(current+1)*width/divide-hscroll.getScrollX();
	          if(temp >width){
	        	  hscroll.smoothScrollTo(width*current/divide, 0); 
	          }else if(temp<=0){
	        	  hscroll.smoothScrollTo(width*current/divide, 0); 
	          }else if(temp==width){
	        	  if(current<types.length-1)
	        	  hscroll.smoothScrollTo((current+0)*width/divide, 0); 
	          }
	    }

	/**
	 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager drop and
	 * re-instantiate every page, which is how the receiver's rebuilt tlist reaches the screen.
	 * destroyItem removes the object the pager holds, not an entry looked up in tlist, because
	 * tlist may already have been cleared.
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
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(tlist.get(position)
					.getView());
			return tlist.get(position).getView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every page gets each result, so a page that started an activity can handle its own
		// reply; the switch below does nothing further.
		for (NewNoticeClassView nc : tlist)
			nc.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
			// Only the visible page reloads its data on return; before the first reply there is none.
			if (vp != null && vp.getCurrentItem() < tlist.size())
			tlist.get(vp.getCurrentItem()).refreshAdapter();
		
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(broadcast);
		super.onDestroy();
	}

	/**
	 * Static, so every instance of this activity shares the flag; a Timer thread clears it 2000 ms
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
	
	 /**
	  * Rebuilds tlist with the same type rules as initView, in this activity (the pages need it).
	  * It leaves the tab strip unchanged.
	  */
	 class NoticeBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals("GetTzgg")){
				//重新生成各分类页面
				if(tlist != null && tlist.size() > 0){
					tlist.clear();
				}
				// Pages are rebuilt from the names and types kept from the last parse; while names
				// is null or empty, tlist just ends up empty.
				if (names != null && names.length > 0) {
						for (int i = 0; i < names.length; i++) {
							String key = types[i];
							if (!key.equals("ACK0") && !key.equals("CMT1")) {
								if (i == 0) {
									NewNoticeClassView nc = new NewNoticeClassView(context, types[0],names[0]);
									tlist.add(nc);
								}else if(types[i].contains("MULT")){
									SinopecView sinopec=new SinopecView(context,types[i]);
									tlist.add(sinopec);
								}else if(types[i].toLowerCase().contains("web")){
									SinopecWebView nc = new SinopecWebView(context, key);
									tlist.add(nc);
								
								}else if(types[i].toLowerCase().contains("wjdc")){
									WjdcView nc = new WjdcView(context);
									tlist.add(nc);
								} else {
									NewNoticeClassView nc = new NewNoticeClassView(context, key);
									tlist.add(nc);
								}
							}
						}
				}
				
				// vpAdapter stays null until initView has run.
				if(vpAdapter != null){
					vpAdapter.notifyDataSetChanged();
				}				
			}
		}
    }
}
