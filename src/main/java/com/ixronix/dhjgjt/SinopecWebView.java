/*
 * Shows a web page for one notification type inside a WebView. The constructor asks the server for
 * the page address through getDMBZ, and initView configures the WebView. When a successful reply
 * arrives, getDMBZ appends the phone number, JTBM, a timestamp and a hashed keycode as query
 * parameters and loads the page. Links clicked in the page load in the same WebView through
 * MyWebViewClient.
 */
package com.ixronix.dhjgjt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MD5Encoder;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.NewNoticeClassView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SinopecWebView extends NewNoticeClassView {
	private Context context;
	private View v;
	private WebView webview;
	private ParamMng params;
	RelativeLayout ll_view;
	public SinopecWebView(Context context, String type) {
		super(context, type);
		this.context = context;
		params = new ParamMng(context);
		params.init();
		v = LayoutInflater.from(context).inflate(
				R.layout.sinopec_webview, null);
			// The completion callback uses webview, so initView must have run before the reply is
			// handled.
			getDMBZ(type);
		initView(v);
	}

	@Override
	public View getView() {
		return v;
	}
	@Override
	public void initView(View v) {
		webview = (WebView) v.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAllowFileAccess(true);
		// 设置可以支持缩放
		webview.getSettings().setBuiltInZoomControls(true);
		// 自适应屏幕
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webview.getSettings().setBlockNetworkImage(false);
		webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setDomStorageEnabled(true);
		// Prepends a fixed token to the platform's default user agent instead of replacing it.
		String ua = webview.getSettings().getUserAgentString();
		webview.getSettings().setUserAgentString("wizdom "+ua);
		
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);     //不使用缓存 
	}

	/**
	 * Keeps navigation inside this WebView: shouldOverrideUrlLoading loads each link itself and
	 * returns true, so the link is not handed to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 设定加载开始的操作
			view.getSettings().setJavaScriptEnabled(true);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {// 设定加载错误的操作
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * The base implementation cancels the load on an SSL error.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * Posts the type with JTBM and the phone number; on SUCCESS, MSG holds the page address. A
	 * false SUCCESS loads nothing, a JSON error is only logged, and a null reply shows a network
	 * toast.
	 */
	private void getDMBZ(final String type) {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", type);
		param.put("SJHM", params.GetPhoneNumber());

		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (object != null) {
							Log.v("webbz2 objecg-->", object.toString());
							try {
								JSONObject jsonobject = new JSONObject(object.toString());
								if (jsonobject.optBoolean("SUCCESS")) {
									String url;
									String timestamp = StringUtil.getTimestamp();
									url = jsonobject.optString("MSG");
									Log.v("urlmsg-->", url);
									// keycode = MD5(phone number + its last four digits + timestamp)
									if (url.contains("?")) {
										url = url
												+ "&sjhm="
												+ params.GetPhoneNumber()
												+ "&jtbm="
												+ params.GetJTBM()
												+ "&_timestamp="+timestamp+"&_keycode="+
												MD5Encoder.encode(params.GetPhoneNumber()+params.GetPhoneNumber().substring(params.GetPhoneNumber().length()-4,params.GetPhoneNumber().length())+timestamp);
									} else {
										url = url
												+ "?sjhm="
												+ params.GetPhoneNumber()
												+ "&jtbm="
												+ params.GetJTBM()
												+ "&_timestamp="+timestamp+"&_keycode="+
												MD5Encoder.encode(params.GetPhoneNumber()+params.GetPhoneNumber().substring(params.GetPhoneNumber().length()-4,params.GetPhoneNumber().length())+timestamp);
									}
									Log.v("url-->", url);
									webview.loadUrl(url);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}
				}).doPost(url, param, context);
	}

	
	
}
