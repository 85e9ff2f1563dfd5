/*
 * Shows the web page named by the "URL" intent extra in a WebView, with a back button, a reload
 * button and a header that shows the page title. onCreate reads the intent, optionally starts a
 * StatisticsUtil session that onDestroy ends, configures the WebView and loads the page.
 * MyWebViewClient keeps links on the launch URL's host inside the WebView and hands other links to
 * an external app, and downloads go to ACTION_VIEW. Page script can call the JsObject bridge,
 * registered as "jsObject", to receive the user's profile fields from ParamMng, open a URL
 * externally, open the dialer or start an SMS.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.newUI.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends Activity {

	WebView browser;
	String url;

	// 计数
	boolean flag = false;
	StatisticsUtil count_util;
	private ParamMng params;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		

		// Hardware acceleration is requested on the window before setContentView, so the views
		// inflated next are created with it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);   
		super.onCreate(icicle);
		setContentView(R.layout.webview);
		
		// ParamMng is initialised before the JsObject bridge exists, because getInfo reads the
		// user's fields from it.
		params = new ParamMng(CompanyActivity.this);
		params.init();
		browser = (WebView) this.findViewById(R.id.webkit);

		// getExtras() returns null when the intent carries no extras, so the launcher must put a
		// "URL" string; this URL's host also decides which links stay in this WebView.
		url = getIntent().getExtras().getString("URL");

		
		// Statistics are opt-in: a StatisticsUtil session is started with the "action" extra and
		// the URL only when the "count" extra is true, and onDestroy ends it under the same flag.
		flag = getIntent().getBooleanExtra("count", false);
		if (flag) {
			String action = getIntent().getStringExtra("action");
			count_util = new StatisticsUtil(CompanyActivity.this, action, url);
			count_util.start();
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.getSettings()
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		browser.addJavascriptInterface(new JsObject(this), "jsObject");
		browser.setWebViewClient(new MyWebViewClient());
		browser.setWebChromeClient(new MyWebChromeClient());
		// Pages see the stock user agent prefixed with "wizdom ", e.g. "wizdom Mozilla/5.0 ...",
		// so page and server code can match on that prefix.
		String ua = browser.getSettings().getUserAgentString();
		browser.getSettings().setUserAgentString("wizdom "+ua);

		// The WebView does not save downloads itself; each download URL is handed to whichever app
		// handles ACTION_VIEW for it.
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

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}

		});

		browser.getSettings().setJavaScriptEnabled(true);
		browser.loadUrl(url);
		
		// The connectivity check only shows a warning toast; the page load above has already
		// started either way.
		if (NetStatus.isConnecting(this)) {
			Log.i("通知", "当前的网络连接可用");
		} else {
			Toast.makeText(this, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
		}
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				browser.reload();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (flag && count_util != null) {
			count_util.end();
		}
		browser.loadUrl("");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		// Back finishes the activity at once rather than stepping back through the WebView
		// history; returning false for every key leaves the event unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			}
		return false;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			if (host != null && host.equalsIgnoreCase(Uri.parse(CompanyActivity.this.url).getHost())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (android.content.ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}
		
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
	//设置网页标题
	ImageView iv_back,iv_refresh;
	TextView tv_title;
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The header text follows each title the loaded page reports.
			tv_title.setText(title);
		}
		
		 

	}

	public class JsObject {

		private Context context;

		public JsObject(Context c) {
			this.context = c;
		}

		public void resp(String jsstr) {
			CompanyActivity.this.finish();
		}

		@JavascriptInterface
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
					Log.v("webview--->", "getInfo----javascript:" + fun + "("
							+ j.toString() + ")");
					browser.loadUrl("javascript:" + fun + "(" + JSONObject.quote(j.toString())
							+ ")");
				}
			});
		}

		@JavascriptInterface
		public void openByweb(String url) {
			Log.v("webview--->", "openByweb");
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
		/**
		 * 拨打电话
		 * @param ch
		 * */
		@JavascriptInterface
		public void call(String ch) {
			try {
				Uri uri = Uri.fromParts("tel", ch, null);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(callIntent);
			} catch (java.lang.SecurityException e) {
				Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT)
						.show();
			}
		}

		/**
		 * 发短信
		 * @param ch 电话号码
		 * @param msg 短信内容
		 * */
		@JavascriptInterface
		public void sendMsg(String ch, String msg) {
			try {
				Uri smsToUri = Uri.parse("smsto:" + ch);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", msg);
				context.startActivity(mIntent);
			} catch (java.lang.SecurityException e) {
				Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
