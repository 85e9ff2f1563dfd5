/*
 * Hosts a WebView that loads a fixed landing page, with toolbar buttons for back, forward,
 * refresh, share and close, and a JsObject bridge that page scripts can call. onCreate reads the
 * user's BMMC and QY values from MyDB by GlobalVariable.PHONE_NUMBER, then initView configures the
 * WebView and records the landing page's host in landingHost. MyWebViewClient.onPageStarted stores
 * each page's URL in pageUrl. The bridge methods getInfo, openByweb, call and sendMsg check
 * isTrustedPage against it first and do nothing unless the current page's host equals the landing
 * host. File picks from a page go out through startActivityForResult and come back in
 * onActivityResult through mUploadMessage.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.JavascriptInterface;
import com.ixronix.ContactsPlus.MD5Encoder;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.com.location.LonLatBean;
import com.ixronix.com.location.MyLocation;
import com.ixronix.dhjgjt.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWebActivity extends Activity {
	WebView browser;
	ImageView img;
	private ImageView iv_last;
	private ImageView iv_next;
	private ImageView iv_refresh;
	private ImageView iv_share;
	private ImageView iv_close;
	private ImageView iv_alert;

	private ProgressBar pb_process;
	private ProgressBar pb_circle;
	private ImageView iv_back;

	private MyLocation mlocation;

	boolean flag = false;

	String url;
	private Context context;

	private String offset;
	private String lon;
	private String lat;

    private ParamMng params;
	private MyDB dba;
	private String qy = "";
	private String bmmc = "";
	private boolean isFrist = true;
	private ArrayList<LonLatBean> xlist = new ArrayList<>();
	private String landingHost;
	/**
	 * Written by onPageStarted on the UI thread and read by the bridge methods, which WebView
	 * invokes on its own background thread; volatile makes the latest URL visible to those reads.
	 */
	private volatile String pageUrl;

	/**
	 * Copies pageUrl into a local so the null check and the parse see the same value. Returns
	 * false before any page has started. Hosts must match as whole strings, so a page on a
	 * subdomain of the landing host does not count.
	 */
	private boolean isTrustedPage() {
		String u = pageUrl;
		return u != null && landingHost != null && landingHost.equals(Uri.parse(u).getHost());
	}


    @Override
	public void onCreate(Bundle icicle) {
		// Set before super.onCreate and setContentView so the window is created with hardware
		// acceleration.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(icicle);
		setContentView(R.layout.web_app_activity);
		context = this;
		// dba and params must exist before getBmmc runs and before the bridge's getInfo can read
		// params.
		dba = new MyDB(context);
        params=new ParamMng(ShareWebActivity.this);
        params.init();


		getBmmc();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Keeps BMMC and QY from the first contact row whose CH equals the stored phone number. With
	 * no matching row both keep their empty-string defaults, and getInfo sends those. Exceptions
	 * are only printed.
	 */
	private void getBmmc() {
		try {
			dba.open();
			Cursor c = dba.getContacts(null, "CH = '"+GlobalVariable.PHONE_NUMBER+"'", null, null);
			if (c.moveToFirst()){
				bmmc=c.getString(c.getColumnIndex("BMMC"));
				qy = c.getString(c.getColumnIndex("QY"));
				Log.v("web bmmc", bmmc + "__" + qy);
			}
			c.close();
			dba.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initView() {

		iv_last = (ImageView) findViewById(R.id.iv_last);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		pb_process = (ProgressBar) findViewById(R.id.pb_process);
		pb_circle=(ProgressBar) findViewById(R.id.pb_circle);
		pb_circle.setVisibility(View.GONE);
		iv_alert=(ImageView) findViewById(R.id.iv_alert);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		browser = (WebView) findViewById(R.id.webview);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setLoadWithOverviewMode(false);
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		// Exposes JsObject to page scripts under the name jsObject, so a page calls for example
		// jsObject.getInfo('cb').
		browser.addJavascriptInterface(new JsObject(this), "jsObject");
		browser.setWebViewClient(new MyWebViewClient());
		// Prefixes the default user agent with "wizdom ", the same prefix that returnBitMap and
		// returnString send.
		String ua = browser.getSettings().getUserAgentString();
		browser.getSettings().setUserAgentString("wizdom "+ua);
		browser.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		// The app query parameter is two MD5 digests joined by a comma: one of
		// GlobalVariable.PACKAGE_NAME and one of the fixed iOS identifier.
		String md5 = MD5Encoder.encode(GlobalVariable.PACKAGE_NAME);
		String iosmd5 = MD5Encoder.encode("ios.com.ixronix.dhjgjt");
		String url="http://www.landing.example/landingpage/?app="+md5+","+iosmd5;
		// landingHost is taken from the same string before loadUrl, so it is set before any page
		// event can reach isTrustedPage.
		landingHost = Uri.parse(url).getHost();
		browser.loadUrl(url);
		browser.setWebChromeClient(new MyWebChromeClient());
		Log.v("webview ua--->", "@android " + android.os.Build.VERSION.RELEASE +
				" 机型：" + android.os.Build.MODEL + "@\n"+ browser.getSettings().getUserAgentString());


		// Downloads are not saved by the WebView; the URL is handed to whichever app handles
		// ACTION_VIEW for it.
		browser.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				//借助外部应用下载文件
				Log.i("tag", "url="+url);
				Log.i("tag", "userAgent="+userAgent);
				Log.i("tag", "contentDisposition="+contentDisposition);
				Log.i("tag", "mimetype="+mimetype);
				Log.i("tag", "contentLength="+contentLength);
		        
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
			}
		});

		browser.getSettings().setJavaScriptEnabled(true);

		iv_alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		iv_last.setOnClickListener(clickListener);
		iv_next.setOnClickListener(clickListener);
		iv_refresh.setOnClickListener(clickListener);
		iv_share.setOnClickListener(clickListener);
		iv_close.setOnClickListener(clickListener);

	}

	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Holds the page's pending file-chooser callback between openFileChooser and onActivityResult;
	 * a new request replaces any earlier pending one.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent intent) {
		// A cancelled pick or a missing intent delivers null, so the page's callback is answered
		// either way. The field is then cleared so the same callback is never answered twice.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			Log.v("onActivityResult", "uri:" + result);
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}

	/**
	 * Fetches url synchronously and decodes the body with BitmapFactory. Returns null when
	 * decoding fails or an IOException occurs. The network call blocks, so it cannot run on the
	 * main thread.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// The agent is "wizdom " plus the http.agent property, trimmed. If the property is
			// null the header is just "wizdom".
			String ua="wizdom ";
			String sua = System.getProperty("http.agent");
			if(sua != null) {
				ua += sua;
				ua = ua.trim();
			}else ua = ua.trim();

			conn.setRequestProperty("User-Agent", ua);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);

			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mlocation is released only if it was set.
		if(mlocation!=null){
			mlocation.removeListener();
		}
		browser.loadUrl("");
	}

	/**
	 * Back steps through the WebView history and finishes the activity only when there is no
	 * history left. Every key returns false, and super.onKeyDown is never called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            //整个Activity的返回键
            if(browser.canGoBack())
            {
            	//如果不是初始页面的话，回到上一个页面；否则退出Activity
            	browser.goBack();  
            }
            else
            {
            	finish();
            }
        }
		return false;
	}

	/**
	 * Same request as returnBitMap, including the user agent, but returns the body as text from
	 * inputStream2String, or null on an IOException.
	 */
	public String returnString(String url) {
		URL myFileUrl = null;

		String result = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			String ua="wizdom ";
			String sua = System.getProperty("http.agent");
			if(sua != null) {
				ua += sua;
				ua = ua.trim();
			}else ua = ua.trim();

			conn.setRequestProperty("User-Agent", ua);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			result = inputStream2String(is);

			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads with the platform default charset and joins lines with no separator, so "a\nb" becomes
	 * "ab". On an IOException it returns whatever was read so far.
	 */
	String inputStream2String(InputStream is){
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null){
			  buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return buffer.toString();
	}

	/**
	 * Drives the linear progress bar and answers file-chooser requests from pages.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value makes it visible again, so a new load
			// after a finished one brings the bar back.
			if (newProgress == 100) {
				pb_process.setVisibility(View.GONE);
			} else {
				if (pb_process.getVisibility() == View.GONE)
					pb_process.setVisibility(View.VISIBLE);
				pb_process.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * WebChromeClient does not declare these openFileChooser overloads; older WebView versions
		 * call them by name and signature. Each one stores the callback and opens an
		 * ACTION_GET_CONTENT chooser. The two-argument form accepts any type, the others only
		 * images, and acceptType and capture are ignored.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Log.v("openFileChooser", "<3");
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			ShareWebActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		// For Android 3.0+
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			Log.v("openFileChooser", "3.0");
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			ShareWebActivity.this.startActivityForResult(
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
			ShareWebActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					ShareWebActivity.FILECHOOSER_RESULTCODE);

		}

	}

	/**
	 * Keeps navigation inside this WebView, since super.shouldOverrideUrlLoading returns false. It
	 * also tracks pageUrl and refreshes the toolbar arrows.
	 */
	private class MyWebViewClient extends WebViewClient {
		// 不使用其他第三方或是系统自带的浏览器打开网页
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("url--->", ""+url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			// After each finished load, the back and forward arrows switch to the greyed drawables
			// when there is no history in that direction.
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
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set at load start, so bridge calls made while a new page loads are checked against
			// that page's host, not the previous one's.
			pageUrl = url;

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
		                            String description, String failingUrl) {
			Log.e("web errf-->", "errorCode:" + errorCode + " description:" + description + "  failingUrl:" + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
		                               SslError error) {
			// The default handling cancels the load, so pages with certificate errors are not
			// shown.
			super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * Dispatches toolbar clicks by view id.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.iv_refresh:
					browser.reload();
					break;
				case R.id.iv_close:
					finish();
					// Called after finish so the slide-out animation applies to this activity's
					// exit.
					ShareWebActivity.this
							.overridePendingTransition(0,
									R.anim.umeng_fb_slide_out_from_right);
					break;
				case R.id.iv_share:
					Intent it = new Intent(android.content.Intent.ACTION_SEND);
					it.setType("text/plain");
					it.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
					// Shares the current URL as plain text; the string concatenation turns a null
					// URL into "null".
					it.putExtra(android.content.Intent.EXTRA_TEXT, ""+ browser.getUrl());
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(it, getTitle()));
					break;
				case R.id.iv_last:
					if (browser.canGoBack()) {
						browser.goBack();
					}
					break;
				case R.id.iv_next:
					if (browser.canGoForward()) {
						browser.goForward();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Methods are invoked from page JavaScript on the WebView's bridge thread; context is the
	 * activity passed in initView.
	 */
	public class JsObject {

		private Context context;

		public JsObject(Context c) {
			this.context = c;
		}

		@JavascriptInterface
		public void resp(String jsstr) {
			// Closes the activity whatever the argument, and without the host check the other
			// methods make.
			finish();
		}

		@JavascriptInterface
		public void getInfo(final String fun) {
			Log.v("webview--->", "getInfo----" + fun);
			if (!isTrustedPage()) return;
			final JSONObject j = new JSONObject();
			try {
				j.put("ch", params.GetPhoneNumber());
				j.put("name", params.GetXM());
				j.put("jtbm", params.GetJTBM());
				j.put("jtmc", params.GetJTMC());
				j.put("jgbm", params.GetJGBM());
				j.put("jgmc", params.GetJGMC());
				j.put("bmmc",bmmc);
				j.put("qy", qy);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			browser.post(new Runnable() {
				@Override
				public void run() {
					Log.v("webview--->", "getInfo----javascript:" + fun + "(" + j.toString() + ")");
					// The JSON is passed as a quoted string literal, so the page receives text to
					// parse, e.g. cb("{\"ch\":\"...\"}"), while the log line above shows it
					// unquoted.
					browser.loadUrl("javascript:" + fun + "(" + JSONObject.quote(j.toString()) + ")");

				}
			});
		}

		@JavascriptInterface
		public void openByweb(String url) {
			Log.v("webview--->", "openByweb");
			if (!isTrustedPage()) return;

			Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
		}

		@JavascriptInterface
		public void call(String ch) {
			if (!isTrustedPage()) return;
			try{

				Uri uri = Uri.fromParts("tel",ch, null);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(callIntent);
			}catch(SecurityException e){
				Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
			}

		}

		@JavascriptInterface
		public void sendMsg(String ch, String msg) {
			if (!isTrustedPage()) return;
			try{

				Uri smsToUri = Uri.parse("smsto:" + ch);
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", msg);
				context.startActivity(mIntent);
			}catch(SecurityException e){
				Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
