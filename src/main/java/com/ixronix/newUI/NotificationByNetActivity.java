/*
 * Shows one notification fetched from the server by id. onCreate reads the "AID" and "tzlx"
 * extras, starts a StatisticsUtil session, builds the views and WebView, then posts a request. Its
 * callback parses the reply into the shared ni and img fields and calls reloadView, which renders
 * ni as HTML, collects image URLs into imgList and sizes the header image. Scroll listeners fade
 * the top bar and stretch or shift the header. After each page load, injected script routes image
 * taps to JavascriptInterface, and JsObject gives page scripts user details, dialing and
 * messaging.
 */
package com.ixronix.newUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.NotificationInfo;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.slide.YLZScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  推送 详情页面   
 *
 */
public class NotificationByNetActivity extends Activity {
	MyDB dba;		
	String tzlx;
	String id;
	private Context context;
	WebView browser;
	private ImageView ivBack;
	private ImageView iv_head;
	private RelativeLayout rl_bar;
	private YLZScrollView scroll;
	/**
	 * Set in initView to 50dp in pixels; it is both the bar height and the unit for the scroll
	 * thresholds below.
	 */
	float h ;
	/**
	 * Header image height for a 16:10 frame across the screen width, set in initView.
	 */
	int h0;
	/**
	 * Replaced with a taller instance on every overscroll event, so the header height tracks the
	 * pull distance.
	 */
	RelativeLayout.LayoutParams headParams;
	private ImageLoader mloader;
	private LinearLayout ll_container;
	private ParamMng params;
	private StatisticsUtil statistics;
	// 所有图片的url
	private List<String> imgList = new ArrayList<String>();
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

			}
		}
	};

	/**
	 * 获取消息内容
	 */
	private NotificationInfo ni = new NotificationInfo();
	/**
	 * Written by the position listener (true while the offset is within 3*h) and read by the
	 * direction listener, so the bar stays visible near the top.
	 */
	private boolean isTop = false;
	/**
	 * Absolute header image URL, set only when the "fm" field is present, non-empty and not "0";
	 * while unset, reloadView hides the header and onDestroy skips the loader.
	 */
	private String img;
	WindowManager wm;
	int width;
	int height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate and setContentView, so the window and WebView are
		// created with hardware acceleration.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		
		// Must be initialised before page scripts call JsObject.getInfo, which reads the user
		// fields from it.
		params = new ParamMng(this);
		params.init();
		
		setContentView(R.layout.notifyinfo);
		context = this;
		Intent i = getIntent();
		id = i.getStringExtra("AID");
		tzlx = i.getStringExtra("tzlx");
		// The event key ends with tzlx; for tzlx "3" it is "dhtxl_com.tzgg.open.3". The session is
		// ended in onDestroy.
		statistics = new StatisticsUtil(this, "dhtxl_com.tzgg.open." + tzlx, id);
		statistics.start();
		mloader = ImageLoader.getInstance();
		// initView must run before getData, because the network callback calls reloadView, which
		// uses browser, iv_head, ll_container and the heights computed here.
		initView();
		getData();
	}

	@SuppressLint("NewApi")
	private void initView() {
		ll_container = (LinearLayout) this.findViewById(R.id.ll_container);
		iv_head = (ImageView) this.findViewById(R.id.iv_head);
		rl_bar = (RelativeLayout) this.findViewById(R.id.rl_bar);
		scroll = (YLZScrollView) this.findViewById(R.id.scroll);
		ivBack = (ImageView) this.findViewById(R.id.notifyinfo_iv_back);
		browser = (WebView) findViewById(R.id.web_nr);
		browser.getSettings().setUserAgentString(
				"wizdom " + browser.getSettings().getUserAgentString());// 加载服务器识别浏览器类型
		browser.getSettings().setDefaultTextEncodingName("utf-8");
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setBuiltInZoomControls(true);

		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		browser.getSettings().setDefaultFontSize(20);
		browser.getSettings().setLoadWithOverviewMode(false);
		browser.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// "imagelistner" must match the object name used by the script in addImageClickListner;
		// page scripts reach JsObject as "jsObject".
		browser.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");
		browser.addJavascriptInterface(new JsObject(this), "jsObject");
		browser.setWebViewClient(new MyWebViewClient());
		browser.setWebChromeClient(new MyWebChromeClient());
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		h = StringUtil.dip2px(context, 50);
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    width= wm.getDefaultDisplay().getWidth()  ;
	    height= wm.getDefaultDisplay().getHeight() ;
		// Example: width 1080 gives 1080/16.0*10 = 675, and the header is then h0+h tall (825 when
		// h is 150).
		h0 = (int) (width/16.0 *10);
		headParams = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.MATCH_PARENT,(int) (h0 +h));
		iv_head.setLayoutParams(headParams);
		// 滑动监听
		scroll.setScrollListener(new YLZScrollView.ScrollListener() {

			@Override
			public void scrollOritention(int oritention, int l, int t, int oldl,
					int oldt) {	
				// Near the top the bar is kept visible whatever the direction; otherwise direction
				// 16 shows it at full opacity and 1 hides it.
				if (isTop) {//检测到top
					rl_bar.setVisibility(View.VISIBLE);
				} else if (oritention == 16) {
					rl_bar.setAlpha(1);
					rl_bar.setVisibility(View.VISIBLE);
				} else if (oritention == 1) {
					rl_bar.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void scrollOritention(int oritention) {
			}
		});

		scroll.setScrollPositionListener(new YLZScrollView.ScrollPositionListener() {

			@Override
			public void scrollposition(int l, int t, int oldl, int oldt) {// 检测到顶部
				// t is divided by a float, so alpha falls smoothly from 1 to 1/8. With h=150 and
				// t=225: 225/450 = 0.5, times 7/8 = 0.4375, so alpha is 0.5625.
				if (t <= h * 3) {
					isTop = true;
					rl_bar.setAlpha(1 - t / (h * 3) * 7 / 8f);
				} else {
					isTop = false;
				}
				// Overscroll (t <= 0) enlarges the header. With h=150 and t=-300: 300/150 = 2,
				// divided by 40 gives scale 1.05, and the height becomes h0+h+300. Otherwise the
				// header content moves by two-thirds of t, with integer division first: t=100
				// gives 33*2 = 66.
				if (t <= 0) {
					float scale = 1 + Math.abs(t) / h * 1f / 40f;
					iv_head.setScaleX(scale);
					iv_head.setScaleY(scale);
					headParams = new RelativeLayout.LayoutParams(
							 RelativeLayout.LayoutParams.MATCH_PARENT,
							 (int) (h0 + h - t));
					iv_head.setLayoutParams(headParams);
				} else {
					iv_head.setScrollY(t / 3 * 2);
				}
				if (t < h * 3) {
					float scale = 1 + Math.abs(t) / h * 1f / 20f;
				}
			}
		});
	}

	private void reloadView() {
	
		// The page is ni.BT centred, then ni.CZSJ aligned right, then ni.NR. The base URL is null,
		// so links and images depend on the absolute forms that makeUrlRight wrote.
		browser.loadDataWithBaseURL(
				null,
				"<center><font size=\"3\">" + ni.BT + "</font></center><br>"
						+ "<div align=right> <SUB>" + ni.CZSJ
						+ "</SUB></div><br>" + ni.NR, "text/html", "UTF-8", null);

		try {
			// If matching throws, imgList keeps its earlier value, which starts as an empty
			// ArrayList.
			imgList = StringUtil.match(ni.NR, "img", "src");
			for(int j =0;j<imgList.size();j++){
				Log.v("imgList", imgList.get(j)+"___");}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		/**
		 * 设置图片标题
		 */
		if (!StringUtil.isEmpty(img)) {
			// The loader's entry for img is removed before loading, and again in onDestroy. The
			// content padding leaves room for the header plus bar, or only the bar when there is
			// no header.
			mloader.removeBitmap(img);
			mloader.loadImage(img, iv_head);
			ll_container.setPadding(0, (int) (h0+h ), 0, 0);
		} else {
			iv_head.setVisibility(View.GONE);
			ll_container.setPadding(0, (int) h, 0, 0);
		}

	}
	
	private void getData() {
		// POSTs ACTION=GET_TZGG with TZLX=getbyaid and the AID extra. A reply that parses with
		// SUCCESS true is rendered; any other reply finishes the activity. Only a null result
		// object shows the network toast.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/BaseQuestServ?ACTION=GET_TZGG";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("TZLX", "getbyaid");
		param.put("AID", id);
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if (object != null) {

					if (jsonParse(object.toString()))
						reloadView();
					else
						finish();

				} else {
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}).doPost(url, param, context);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private boolean jsonParse(String str) {
		boolean flag = false;

		try {
			JSONObject json = new JSONObject(str);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				Log.v("getCommunication", str);
				JSONArray jarray = json.optJSONArray("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject j = jarray.optJSONObject(i);

					ni.AID = j.optString("aid") + "";
					ni.TZLX = j.optString("tzlx");
					ni.BT = j.optString("bt");
					if (j.isNull("fm") || "0".equals(j.optString("fm")) || "".equals(j.optString("fm"))) {
						ni.NR =j.optString("nr");
					} else {
						img = "http://" + GlobalVariable.IP
								+ GlobalVariable.PORT + "/dh"
								+ j.optString("fm");
						ni.NR ="<mate WZIMG="+ j.optString("fm")+ " >  "+j.optString("nr");
					}
					ni.NR = makeUrlRight(ni.NR);
					ni.CZSJ = j.optString("czsj");
					ni.DQZT = "0";// 单据状态
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 插入消息
	 * 
	 * @param j
	 */
	public void InsertRecd(JSONObject j) {
		// Fills only a local NotificationInfo; its sole effect on the activity is setting img when
		// fm is present.
		Log.v("getData json", j.toString());
		NotificationInfo ni = new NotificationInfo();
		ni.AID = j.optString("aid") + "";
		ni.TZLX = j.optString("tzlx");
		ni.BT = j.optString("bt");
		if (j.isNull("fm") || "0".equals(j.optString("fm")) || "".equals(j.optString("fm"))) {
			ni.NR = j.optString("nr");
		} else {
			img = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/dh"
					+ j.optString("fm");
			ni.NR ="<mate WZIMG="+ j.optString("fm")
					+ " >  "+j.optString("nr");
		}

		ni.CZSJ = j.optString("czsj");
		ni.DQZT = "0";// 单据状态
	}

	/**
	 * Takes the first WZIMG value of a mate tag. A value containing "http:" is kept as is;
	 * otherwise the server root plus "/dh" is put in front. Returns "" when there is no match or
	 * matching fails.
	 */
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
						+ "/dh" + list.get(0);
			}

		}
		Log.v("moblie path", path+"__");
		return path;
	}

	// 给页面中的图片添加点击事件，点击时打开图片
	private void addImageClickListner() {
		// Runs after every page load through onPageFinished. Only img elements present at that
		// moment get the click handler, which passes the image's src to
		// JavascriptInterface.openImage.
		browser.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()");
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("url--->", url);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// html加载完成之后，添加监听图片的点击js函数
			addImageClickListner();
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

	}

	// js通信接口
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Called from page script: the tapped src goes to ImageShow as "path", and the whole
		 * imgList as "paths".
		 */
		public void openImage(String img) {
			System.out.println(img);

			Intent intent = new Intent(context, ImageShow.class);
			intent.putExtra("path", img);
			// The cast holds for the initial ArrayList; after reloadView it depends on the list
			// type that StringUtil.match returns.
			intent.putStringArrayListExtra("paths", (ArrayList<String>) imgList);
			startActivity(intent);
			Log.v("img path", img);
		}
	}

	// 页面js对象
	public class JsObject {
		private Context context;

		// 提供JS接口，传值
		public JsObject(Context context) {
			this.context = context;
		}

		/**
		 * Closes the activity whatever string the page passes.
		 */
		public void resp(String jsstr) {
			finish();
		}

		/**
		 * Builds a JSON object of user fields from params, then calls the page function named fun
		 * with that JSON quoted as one string argument. The call is posted because WebView.loadUrl
		 * must run on the UI thread. Example: fun "show" loads javascript:show("{\"ch\":...}").
		 */
		public void getInfo(final String fun) {
			Log.v("webview--->", "getInfo----" + fun);
			final JSONObject j = new JSONObject();
			try {
				j.put("ch", params.GetPhoneNumber());
				j.put("name", params.GetXM());
				j.put("jtbm", params.GetJTBM());
				j.put("jtmc", params.GetJTMC());
				j.put("jgbm", params.GetJGBM());
				j.put("jgmc", params.GetJGMC());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			browser.post(new Runnable() {
				@Override
				public void run() {
					Log.v("webview--->", "getInfo----" + "javascript:" + fun
							+ "(" + j.toString() + ")");
					browser.loadUrl("javascript:" + fun + "(" + JSONObject.quote(j.toString())
							+ ")");
				}
			});

		}

		public void openByweb(String url) {
			Log.v("webview--->", "openByweb");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}

		public void call(String ch) {
			try {
				// fromParts encodes the number, and ACTION_DIAL only opens the dialer without
				// placing a call.
				Uri uri = Uri.fromParts("tel", ch, null);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(callIntent);
			} catch (SecurityException s) {
				Toast.makeText(context, "应用没有获取拨打电话权限",
						Toast.LENGTH_SHORT).show();
			}
		}

		public void sendMsg(String ch, String msg) {
			try {
				// The number is joined onto the smsto URI unencoded; the text goes in the
				// "sms_body" extra.
				Uri smsToUri = Uri.parse("smsto:" + ch);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", msg);
				context.startActivity(mIntent);
			} catch (SecurityException s) {
				Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the statistics session started in onCreate and drops the header image from the
		// loader.
		super.onDestroy();
		if (!StringUtil.isEmpty(img)) {
			mloader.removeBitmap(img);
		}
		statistics.end();
	}

	/**
	 * 从本地数据库读取指定AID的通知
	 * 
	 * @param id
	 * @return
	 */
	public NotificationInfo GetNotifyInfo(String id) {
		// Reads local rows whose AID matches; the selection is built by joining id into the text.
		// Each row overwrites ns, so the last row wins. No rows or an exception leave an empty
		// NotificationInfo.
		NotificationInfo ns = new NotificationInfo();
		dba = new MyDB(this);
		Cursor c;
		try {
				dba.open();
				String  sql =  " AID = "+id;
				c = dba.getNotification(null, sql, null, null);
				if (c.moveToFirst()) {
					do {
						ns.AID = 
								c.getString(c.getColumnIndex("AID"));
						ns.BT = c.getString(c.getColumnIndex("BT"));
						ns.CZSJ =
								c.getString(c.getColumnIndex("CZSJ"));
						ns.TZLX =
								c.getString(c.getColumnIndex("TZLX"));
						ns.NR =
								c.getString(c.getColumnIndex("NR"));
						ns.NR =makeUrlRight(ns.NR);
					 
					} while (c.moveToNext());
				}
				c.close();
			
			dba.close();

		} catch (SQLiteException e) {
			Log.v("GetLocalNotify caught", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ns;
	}
	 /**
	   * 补全图片和链接的url，并给图片加入样式。
	   * @param str
	   * @return
	   */
	  public String makeUrlRight(String str){
		// Example: 'x<img src="/p.png" width="300">' becomes 'x<img
		// style="display:block;width:100%;"  src="' + the fixed image host + '/p.png"  >'. The
		// style's width:100% survives, because the patterns need width=" followed by digits.
		String[] flag= str.split("<img");
		String temp = flag[0];
		for(int i = 1;i<flag.length;i++){
			flag[i] = "<img  style=\"display:block;width:100%;\" "+flag[i];
			System.out.println(flag[i]);
			temp += fixUrl(flag[i]);
		}
		// Each piece after '<a href=' loses its first character, taken to be the opening quote,
		// and gets '<a href="' plus the fixHref result.
		String[] href= temp.split("<a href=");
		temp = href[0];
		for(int i=1;i<href.length;i++){
			href[i]= "<a href=\""+fixHref(href[i].substring(1));
			temp+=href[i];
		}
		System.out.println(temp);
		Pattern p = null; 
		p= Pattern.compile("width=[\"][0-9]{1,4}[\"]");
		temp=p.matcher(temp).replaceAll(" ");
		p= Pattern.compile("height=[\"][0-9]{1,4}[\"]");
		return p.matcher(temp).replaceAll(" ");//删除多余的width和height。
	  }
	  private String fixHref(String nr){
		  // The check scans the whole piece up to the next link, not just the attribute, so an
		  // absolute URL anywhere later in the piece prevents the prefix.
		  if(!nr.contains("http://")&&!nr.contains("https://")&&!nr.contains("http//")){
			  nr="http://"+GlobalVariable.IP+GlobalVariable.PORT+nr;
		  }	  
			return nr;
	  }
	 public String fixUrl(String nr){
		 String temp;
		 	// src values starting with www also count as absolute. Otherwise the fixed host is
		 	// inserted after the first src=" only, and a piece without src=" is returned
		 	// unchanged.
		 	if(!nr.contains("src=\"http://")&&!nr.contains("src=\"https://")&&!nr.contains("src=\"www")&& !nr.contains("src=\"http//")){
			if(nr.split("src=\"").length>1){
				temp= (nr.split("src=\"")[0] +"src=\"http://www.imagehost.example"+nr.split("src=\"")[1]);
				nr=temp;
			}
		}
		
		return nr;
	 }
}
