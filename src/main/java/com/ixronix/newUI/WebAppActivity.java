/*
 * Shows, in a WebView, a page that the server chooses for the notice type passed in the "tzlx"
 * intent extra. On create, the activity reads the user's department and region from the local
 * contacts database and sets up the WebView. It then posts a request at once, or, when the type
 * contains "location", first waits for a stable location fix and posts the same request with
 * coordinates added. The server answers with JSON whose MSG holds the page URL, which gets the
 * phone number and group code appended before loading. The page calls back through the "jsObject"
 * bridge, and camera and file-chooser results come back through onActivityResult.
 */
package com.ixronix.newUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.JavascriptInterface;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.com.location.LocationService;
import com.ixronix.com.location.LonLatBean;
import com.ixronix.com.location.MyLocation;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * photo\call\message\openView
 * 
 */

public class WebAppActivity extends Activity {

	/**
	 * The single WebView, assigned in initView; every later step that loads or navigates goes
	 * through it, so initView must run before any load.
	 */
	WebView browser;
	ImageView img;
	boolean flag = false;
	/**
	 * Last page URL built from a server reply; MyWebViewClient compares link hosts against it to
	 * decide what stays in the WebView.
	 */
	String url;

	private ImageView iv_last, iv_next, iv_refresh, iv_share, iv_close,
			iv_back, iv_alert;
	private MyLocation mlocation;

	private ProgressBar pb_process, pb_circle;

	private Context context;
	private ParamMng params;
	private String path;
	private MyDB dba;
	/**
	 * Both start empty, so getInfo sends "" for them when no contact row matches the phone number.
	 */
	private String qy = "", bmmc = "";
	/**
	 * JavaScript callback name saved by camera() and invoked with the photo data when request 88
	 * returns.
	 */
	private String function;

	// loc
	private LocationService locservice;
	/**
	 * Kept so onDestroy can unregister the listener if no fix was ever accepted.
	 */
	private BDLocationListener locListener;
	/**
	 * True until the first accepted fix; it gates the one automatic page load and the behaviour of
	 * the iv_alert button.
	 */
	private boolean isFrist = true;
	private ArrayList<LonLatBean> xlist = new ArrayList<LonLatBean>();
	/**
	 * Every GPS or network fix received is appended and the list is never cleared, so from the
	 * fourth fix on the acceptance test always passes.
	 */
	private ArrayList<BDLocation> dlist = new ArrayList<BDLocation>();
	/**
	 * String forms of the accepted fix, appended to the location page URL; they stay null until a
	 * fix is accepted.
	 */
	private String lon, lat, offset;

	/**
	 * Where the camera app is told to write the full photo; set in camera() just before the
	 * capture intent starts.
	 */
	private String photoPath;

	/**
	 * Request code for the WebView file chooser; the camera uses the literal 88 instead, and
	 * onActivityResult tells them apart by these values.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending WebView upload callback; it is answered once in onActivityResult and then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Notice type from the launching intent; onCreate and the alert button call toLowerCase on it,
	 * so the extra must be present.
	 */
	String tzlx;

	/**
	 * Shared by five toolbar icons and dispatched on view id; iv_alert has its own listener set in
	 * initView.
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.iv_refresh:
				browser.reload();
				break;
			case R.id.iv_close:
				WebAppActivity.this.finish();
				break;
			// Shares the current page address as plain text; the "" + prefix turns a null URL into
			// the text "null" rather than throwing.
			case R.id.iv_share:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
				intent.putExtra(Intent.EXTRA_TEXT, "" + browser.getUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
				break;
			case R.id.iv_last:
				// Back and forward check the history first, so taps at either end do nothing; the
				// matching icons are refreshed in onPageFinished.
				if (browser.canGoBack()) {
					browser.goBack();
				}
				break;
			case R.id.iv_next:
				if (browser.canGoForward()) {
					browser.goForward();
				}
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		// Hardware acceleration is requested on the window before super.onCreate and
		// setContentView create the view hierarchy.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(icicle);

		setContentView(R.layout.web_app_activity);

		context = this;
		dba = new MyDB(context);
		params = new ParamMng(this);
		params.init();
		tzlx = getIntent().getStringExtra("tzlx");

		// getBmmc fills bmmc and qy for later getInfo calls; initView must come before either load
		// path, because their callbacks use pb_circle, pb_process and browser.
		getBmmc();
		initView();

		// A case-insensitive substring test, so a type such as "SignLocation" also takes the
		// location path.
		if (tzlx.toLowerCase().contains("location")) {
			locservice = ((FBReaderApplication) getApplication()).locationService;
			LocationClientOption opt = locservice.getDefaultLocationClientOption();
			// Asks for a fix every 2000 ms with GPS on, using the shared service from the
			// application object.
			opt.setScanSpan(2000);
			opt.setOpenGps(true);
			locservice.setLocationOption(opt);
			locservice.registerListener(locListener = new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Only GPS or network fixes are considered, and only while the service option
					// still has GPS open.
					if ((location.getLocType() == BDLocation.TypeGpsLocation || location
							.getLocType() == BDLocation.TypeNetWorkLocation)
							&& locservice.getOption().isOpenGps()) {
						Log.v("location ", location.getLatitude() + " "
								+ location.getLongitude() + " "
								+ location.getLocType() + " "
								+ location.getRadius());
						Log.v("location time-->", location.getTime() + "");
						// 去抖
						dlist.add(location);
						if (dlist.size() > 1) {
							BDLocation bdl = dlist.get(dlist.size() - 2);
							if (bdl.getLongitude() != location.getLongitude()
									|| bdl.getLatitude() != location
											.getLatitude() ||
									dlist.size()>3) {

								lon = location.getLongitude() + "";
								lat = location.getLatitude() + "";
								offset = location.getRadius() + "";

								// On the first accepted fix the listener unregisters itself and
								// stops the service, so the page loads once; later reloads through
								// iv_alert reuse the saved lat and lon.
								if (isFrist) {
									locservice.getClient()
											.unRegisterLocationListener(this);
									locservice.stop();
									isFrist = false;
									Log.d("WebLocation--->", "载入WEB URL");
									loadLocationWeb();
								}

							}
						}
					}

				}

			});
			locservice.start();
		} else {
			// Types without "location" ask the server for the page immediately.
			loadweb();
		}

	}

	private LonLatBean getBest(ArrayList<LonLatBean> list) {
		LonLatBean ll = new LonLatBean();
		float offset = 100000;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getOffset() < offset) {
				ll = list.get(i);
				offset = ll.getOffset();
			}
		}
		return ll;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tzlx.toLowerCase().contains("location") && locservice != null) {

		}
	}

	private void getBmmc() {
		try {
			dba.open();
			// Looks up the contact row whose CH equals the global phone number; only the first
			// matching row is read.
			Cursor c = dba.getContacts(null, "CH = '"
					+ GlobalVariable.PHONE_NUMBER + "'", null, null);
			if (c.moveToFirst()) {
				bmmc = c.getString(c.getColumnIndex("BMMC"));
				qy = c.getString(c.getColumnIndex("QY"));

				Log.v("web bmmc", bmmc + "__" + qy);
			}
			c.close();
			dba.close();
		} catch (Exception e) {
			// Any failure is only printed, and bmmc and qy keep their empty defaults.
			e.printStackTrace();
		}
	}

	/**
	 * Posts JTBM, TZLX and SJHM to the servlet to learn which page to show, then loads it with the
	 * phone number, group code and saved fix appended.
	 */
	private void loadLocationWeb() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX"
				+ "&METHOD=GetTzlxBZ2";

		HashMap<String, String> param = new HashMap<String, String>();

		// 传递参数
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", tzlx);
		param.put("SJHM", params.GetPhoneNumber());

		// The spinner shows while the request is pending and is hidden first thing in onComplete,
		// whatever the outcome.
		pb_circle.setVisibility(View.VISIBLE);
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess,
							Object object) {
						pb_circle.setVisibility(View.GONE);
						// A null reply is treated as a network failure; the isSuccess flag is not
						// consulted.
						if (object != null)// 联网成功
						{
							try {
								JSONObject json = new JSONObject(object
										.toString());

								if (json.optBoolean("SUCCESS")) {
									String str = json.optString("MSG");

									if (str != null && str.startsWith("http://")) {
										browser.setVisibility(View.VISIBLE);
										pb_process
												.setVisibility(View.VISIBLE);

										if (str.contains("?")) {
											str += "&sjhm="
													+GlobalVariable.PHONE_NUMBER
													+ "&jtbm="
													+ GlobalVariable.JTBM
													+ "&lat=" + lat
													+ "&lon=" + lon
													+ "&offset="
													+ offset
													+ "&gpstype=bd09";
										} else {
											str += "?sjhm=" + GlobalVariable.PHONE_NUMBER
													+ "&jtbm=" + GlobalVariable.JTBM
													+ "&lat=" + lat + "&lon="
													+ lon + "&offset=" + offset
													+ "&gpstype=bd09";
										}

										Log.v("web url-->", str);

										// Stored as the reference URL whose host decides which
										// links stay inside the WebView.
										WebAppActivity.this.url = str;
										browser.loadUrl(str);
									}

								} else {

									Toast.makeText(context, "加载失败",
											Toast.LENGTH_SHORT).show();
									browser.setVisibility(View.GONE);
									pb_process.setVisibility(View.GONE);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							browser.setVisibility(View.GONE);
							pb_process.setVisibility(View.GONE);
						}

					}
				}).doPost(url, param, context);
	}

	/**
	 * Same request and reply handling as loadLocationWeb, but only sjhm and jtbm are appended to
	 * the page URL.
	 */
	private void loadweb() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX"
				+ "&METHOD=GetTzlxBZ2";

		HashMap<String, String> param = new HashMap<String, String>();

		// 传递参数
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", tzlx);
		param.put("SJHM", params.GetPhoneNumber());

		pb_circle.setVisibility(View.VISIBLE);
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess,
							Object object) {
						pb_circle.setVisibility(View.GONE);
						if (object != null)// 联网成功
						{
							try {
								JSONObject json = new JSONObject(object
										.toString());

								if (json.optBoolean("SUCCESS")) {
									String str = json.optString("MSG");

									if (str != null && str.startsWith("http://")) {
										browser.setVisibility(View.VISIBLE);
										pb_process
												.setVisibility(View.VISIBLE);

										// Same separator choice as the location path: "&" when the
										// URL already has a query, otherwise "?".
										if (str.contains("?")) {
											str += "&sjhm="
													+ GlobalVariable.PHONE_NUMBER
													+ "&jtbm="
													+ GlobalVariable.JTBM;
										} else {
											str += "?sjhm=" + GlobalVariable.PHONE_NUMBER
													+ "&jtbm=" + GlobalVariable.JTBM;
										}
										Log.v("web url-->", str);
										WebAppActivity.this.url = str;
										browser.loadUrl(str);
									}

								} else {

									Toast.makeText(context, "加载失败",
											Toast.LENGTH_SHORT).show();
									browser.setVisibility(View.GONE);
									pb_process.setVisibility(View.GONE);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							browser.setVisibility(View.GONE);
							pb_process.setVisibility(View.GONE);
						}

					}
				}).doPost(url, param, context);
	}

	private void initView() {
		iv_last = (ImageView) findViewById(R.id.iv_last);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_close = (ImageView) findViewById(R.id.iv_close);

		pb_process = (ProgressBar) findViewById(R.id.pb_process);
		pb_circle = (ProgressBar) findViewById(R.id.pb_circle);

		iv_alert = (ImageView) findViewById(R.id.iv_alert);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		browser = (WebView) findViewById(R.id.webview);
		// JavaScript must be on for the page to reach the jsObject bridge registered below.
		browser.getSettings().setJavaScriptEnabled(true);

		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 打开新窗口
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据

		// 设置支持缩放
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setLoadWithOverviewMode(false);
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);

		// Exposes JsObject to page scripts as window.jsObject, for example
		// jsObject.getInfo('onInfo').
		browser.addJavascriptInterface(new JsObject(this), "jsObject");

		browser.setWebViewClient(new MyWebViewClient());
		String ua = browser.getSettings().getUserAgentString();
		// Prefixes the default agent, so a value such as "Mozilla/5.0 ..." becomes "wizdom
		// Mozilla/5.0 ...".
		browser.getSettings().setUserAgentString("wizdom "+ua);

		// Every load goes to the network instead of the WebView cache.
		browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		browser.setWebChromeClient(new MyWebChromeClient());

		Log.v("webview ua--->", "@android "+ Build.VERSION.RELEASE +" 机型：" + Build.MODEL +"@\n"+browser.getSettings().getUserAgentString());


		// Downloads are not saved here; the URL is handed to whatever app handles ACTION_VIEW for
		// it.
		browser.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Log.i("tag", "url=" + url);
				Log.i("tag", "userAgent=" + userAgent);
				Log.i("tag", "contentDisposition=" + contentDisposition);
				Log.i("tag", "mimetype=" + mimetype);
				Log.i("tag", "contentLength=" + contentLength);
				Uri uri = Uri
						.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});
		browser.getSettings().setJavaScriptEnabled(true);

		// Reloads from the server: a location type after its fix reuses the saved coordinates, a
		// location type still waiting shows a toast, and any other type calls loadweb.
		iv_alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (tzlx.toLowerCase().contains("location") && !isFrist) {
					loadLocationWeb();
				} else if (isFrist && tzlx.toLowerCase().contains("location")) {
					Toast.makeText(context, "正在定位，请稍等...",
							Toast.LENGTH_SHORT).show();
				} else {
					loadweb();
				}

			}
		});

		iv_last.setOnClickListener(navClickListener);
		iv_next.setOnClickListener(navClickListener);
		iv_refresh.setOnClickListener(navClickListener);
		iv_share.setOnClickListener(navClickListener);
		iv_close.setOnClickListener(navClickListener);

	}

	// 来自系统的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled pick or a null intent passes null, which still answers the WebView's pending
		// chooser; clearing the field keeps the callback from being answered twice.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null != mUploadMessage) {

				Uri data = null;
				if (intent != null && resultCode == RESULT_OK) {
					data = intent.getData();
				}

				Log.v("onActivityResult", "uri:" + data);
				mUploadMessage.onReceiveValue(data);
				mUploadMessage = null;

			}
		} else if (requestCode == 88 && resultCode == RESULT_OK) {
			Log.v("camera-->", "调用相机了");
			File f = new File(photoPath);
			// Reads the captured file back through BitmapUtil, passing 1000 by 1000, before it is
			// saved again under a millisecond-based name at quality 90.
			Bitmap bm = BitmapUtil.readBitmapByPath(context, photoPath, 1000,
					1000);

			String pname = System.currentTimeMillis() + ".jpg";
			BitmapUtil.saveBmpToSd2(bm, pname, 90);

			// This path assumes saveBmpToSd2 wrote the copy under /dh/.sendImage/ on external
			// storage.
			path = Environment.getExternalStorageDirectory() + "/dh/.sendImage/"
					+ pname;
			Log.v("camera-->", "调用相机了   " + path);

			try {
				// Quotes are stripped so the Base64 text fits inside the single-quoted literal;
				// with function "onPhoto" the call becomes javascript:onPhoto('...').
				String msg = StringUtil.encodeBase64File(path)
						.replace("'", "").replace("\"", "");
				browser.loadUrl("javascript:" + function + "('"
						+ msg.toString() + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locservice is set only on the location path; unregistering here covers the case where no
		// fix was ever accepted.
		if (locservice != null) {
			locservice.getClient().unRegisterLocationListener(locListener);
			locservice.stop();
		}
		browser.loadUrl("");
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		// Back walks the WebView history first and closes the activity only when there is no page
		// to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (browser.canGoBack()) {
				browser.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();// 结束退出程序
			}
		}
		return false;
	}

	/**
	 * Bridge methods are called from page scripts on a thread other than the UI thread, so
	 * anything that touches the WebView is posted to it.
	 */
	public class JsObject {
		private Context context;

		public JsObject(Context c) {
			context = c;
		}

		// 告诉客户端结束此activity
		@JavascriptInterface
		public void resp(String jsstr) {
			// Ignores its argument and simply closes the activity.
			WebAppActivity.this.finish();
		}

		// 告诉客户端调用javascript的某个方法fun 并带上参数
		@JavascriptInterface
		public void getInfo(final String fun) {
			Log.v("webview--->", "getInfo----" + fun);
			// Builds the user profile from ParamMng plus the bmmc and qy read at startup; a put
			// failure is printed and the partly filled object is still sent.
			final JSONObject j = new JSONObject();
			try {
				j.put("ch", params.GetPhoneNumber());
				j.put("name", params.GetXM());
				j.put("jtbm", params.GetJTBM());
				j.put("jtmc", params.GetJTMC());
				j.put("jgbm", params.GetJGBM());
				j.put("jgmc", params.GetJGMC());
				j.put("bmmc", bmmc);
				j.put("qy", qy);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// JSONObject.quote wraps the JSON as a string literal, so for fun "show" the page runs
			// show("{\"ch\":...}") and receives a string, not an object.
			browser.post(new Runnable() {

				@Override
				public void run() {
					Log.v("webview--->", "getInfo----javascript:" + fun + "("
							+ j.toString() + ")");
					browser.loadUrl("javascript:" + fun + "(" + JSONObject.quote(j.toString())
							+ ")");
				}
			});
		}

		// 告诉客户端调用摄像头拍照并调用javascript的某个方法fun
		public void camera(String fun) {
			// Saves the callback name for onActivityResult; the pattern yyyyMMddkkmmss yields a
			// 14-digit stamp with hours 1 to 24, giving names like image_<stamp>.jpg.
			function = fun;
			String photoDate = (String) android.text.format.DateFormat.format(
					"yyyyMMddkkmmss", new Date().getTime());
			String photoName = "image_" + photoDate + ".jpg";

			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory() + "/dh/", photoName));
			photoPath = Environment.getExternalStorageDirectory() + "/dh/"
					+ photoName;
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// 88 matches the camera branch in onActivityResult, which reads the photo from
			// photoPath.
			startActivityForResult(i, 88);
		}

		// 告诉客户端用系统浏览器打开链接
		@JavascriptInterface
		public void openByweb(String url) {
			// Hands the given URL to any app that handles ACTION_VIEW, outside this WebView.
			Log.v("webview--->", "openByweb");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}

		// 告诉客户端打电话
		@JavascriptInterface
		public void call(String ch) {
			try {
				// fromParts encodes the number as a tel URI; ACTION_DIAL opens the dialer with the
				// number filled in, and the user places the call.
				Uri uri = Uri.fromParts("tel", ch, null);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(callIntent);
			} catch (SecurityException e) {
				Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT)
						.show();
			}
		}

		// 告诉客户端发短信
		@JavascriptInterface
		public void sendMsg(String ch, String msg) {
			try {
				// Opens a messaging app addressed to ch, with msg put in the sms_body extra.
				Uri smsToUri = Uri.parse("smsto:" + ch);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", msg);
				context.startActivity(mIntent);
			} catch (SecurityException e) {
				Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("url--->", "" + url);
			String host = Uri.parse(url).getHost();
			// Links on the same host as the server-given page stay in the WebView; other hosts
			// open in an external app, and returning true stops the WebView loading them.
			if (host != null && host.equalsIgnoreCase(Uri.parse(WebAppActivity.this.url).getHost())) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);

			// Refreshes the back and forward icons from the history after each page, so disabled
			// images show at either end.
			if (browser.canGoBack()) {
				iv_last.setImageResource(R.drawable.web_last);
			} else {
				iv_last.setImageResource(R.drawable.web_last_false);
			}

			if (browser.canGoForward()) {
				iv_next.setImageResource(R.drawable.web_next);
			} else {
				iv_next.setImageResource(R.drawable.web_next_false);
			}
			super.onPageFinished(view, url);
			CookieManager cookieManager = CookieManager.getInstance();
			// Only whether cookies exist for the page is logged, not their values.
			String CookieStr = cookieManager.getCookie(url);
			Log.e("webcookie", "Cookies present = " + (CookieStr != null));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("web errf-->", "errorCode:" + errorCode + " description:"
					+ description + "  failingUrl:" + failingUrl);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides; any lower value shows it again if hidden and sets the
			// progress.
			if (newProgress == 100)
				pb_process.setVisibility(View.GONE);
			else {
				if (pb_process.getVisibility() == View.GONE)
					pb_process.setVisibility(View.VISIBLE);
				pb_process.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		// For Android < 3.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Log.v("openFileChooser", "<3");
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		// For Android 3.0+
		public void openFileChooser(ValueCallback uploadMsg,
				String acceptType) {
			Log.v("openFileChooser", "3.0");
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// Unlike the other two overloads, which ask for images, this one accepts any file
			// type.
			i.setType("*/*");
			startActivityForResult(
					Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		// For Android 4.1
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			Log.v("openFileChooser", "4.1");
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

	}

	String inputStream2String(InputStream is) {
		// 读取文件
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

}
