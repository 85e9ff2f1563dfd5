/*
 * Wraps a WebView in a toolbar (back, forward, refresh, share, close) inside the hosting Activity.
 * The constructor first reads bmmc and qy from the contacts row whose CH equals
 * GlobalVariable.PHONE_NUMBER, then configures the WebView and loads url. The page can call
 * jsObject to get user info, close the activity, open a link outside, dial, or start an SMS. Links
 * whose scheme or host differ from url go to an external intent.
 */
package com.ixronix.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.JavascriptInterface;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppView {
   private Context context;
   private Activity activity;
   private MyDB dba;
   
   boolean flag = false;
   private View v;
   WebView browser;
   ImageView img;
   private ImageView iv_last, iv_next, iv_refresh, iv_share, iv_close, iv_alert;
   private ProgressBar pb_process;
   private ParamMng params;

   private String qy = "";
   private String bmmc = "";
   private  String url ;
   /**
    * The context is cast to Activity, so it must be one. getBmmc runs before initView so bmmc and
    * qy are filled before the page loads.
    */
   public WebAppView(Context c, String url) {
      context = c;
      this.url = url;
      v = LayoutInflater.from(c).inflate(R.layout.web_app_view, null);
      activity = (Activity) context;
      dba  =new MyDB(context);
      params = new ParamMng(context);
      params.init();
      getBmmc();
      initView(v);
      // Turns on hardware acceleration for the whole host window, not just this view.
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);  
      
   }
   
   public View getView() {
      return v;
   }

   @SuppressWarnings("deprecation")
   private void initView(View v) {
      iv_last = (ImageView) v.findViewById(R.id.iv_last);
      iv_next = (ImageView) v.findViewById(R.id.iv_next);
      iv_refresh = (ImageView) v.findViewById(R.id.iv_refresh);
      iv_share = (ImageView) v.findViewById(R.id.iv_share);
      iv_close = (ImageView) v.findViewById(R.id.iv_close);
      pb_process = (ProgressBar) v.findViewById(R.id.pb_process);
      iv_alert = (ImageView) v.findViewById(R.id.iv_alert);

      browser = (WebView) v.findViewById(R.id.webview);
      browser.getSettings().setJavaScriptEnabled(true);
      browser.getSettings().setPluginState(WebSettings.PluginState.ON);
      browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      browser.getSettings().setAllowFileAccess(true);
      browser.getSettings().setBuiltInZoomControls(true);
      browser.getSettings().setUseWideViewPort(true);
      browser.getSettings().setLoadWithOverviewMode(false);
      browser.getSettings().setLoadsImagesAutomatically(true);

      browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      
      // The page reaches this bridge as jsObject, for example jsObject.getInfo("cb").
      browser.addJavascriptInterface(new JsObject(context), "jsObject");

      browser.setWebViewClient(new MyWebViewClient());

      String ua = browser.getSettings().getUserAgentString();
      // Pages see a user agent that begins with "wizdom ".
      browser.getSettings().setUserAgentString("wizdom " + ua);

      // Every page and resource is fetched from the network, never from the WebView cache.
      browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      browser.setWebChromeClient(new MyWebChromeClient());
      Log.v("webview ua--->", "@android " + Build.VERSION.RELEASE + " 机型：" + android.os.Build.MODEL + "@\n" + browser.getSettings().getUserAgentString());
      // Downloads are not saved in-app; the URL goes to an ACTION_VIEW intent for another app to
      // handle.
      browser.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            activity.startActivity(intent);
         }
      });

      browser.getSettings().setJavaScriptEnabled(true);

      // Loading starts inside the constructor, before getView's result is attached anywhere.
      browser.loadUrl(url);

      // One shared listener handles all five buttons and switches on the view id.
      iv_last.setOnClickListener(l);
      iv_next.setOnClickListener(l);
      iv_refresh.setOnClickListener(l);
      iv_share.setOnClickListener(l);
      iv_close.setOnClickListener(l);
   }
   
   /**
    * With no matching row, bmmc and qy keep their "" defaults. A NULL column sets the field to
    * null, and getInfo then omits that key, since JSONObject.put with a null value removes it.
    */
   private void getBmmc(){
		try {
			dba.open();
			String whereCause = "CH = '"+GlobalVariable.PHONE_NUMBER+"'"; 
			Cursor c = dba.getContacts(null, whereCause, null, null);
			
			if(c.moveToFirst()){
			   bmmc = c.getString(c.getColumnIndex("BMMC"));
			   qy = c.getString(c.getColumnIndex("QY"));
			   Log.v("web bmmc", bmmc+"__"+qy);
			}
			
			c.close();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

   /**
    * WebView calls these methods on a background thread, not the UI thread, which is why getInfo
    * posts its callback to browser.
    */
   public class JsObject {
      private Context context;

      public JsObject(Context c) {
         this.context = c;
      }

      @JavascriptInterface
      public void resp(String jsstr) {
         // The argument is ignored; any call just closes the host activity.
         activity.finish();
      }

      @JavascriptInterface
      public void getInfo(final String fun){
         
         Log.v("webview--->", "getInfo----" + fun);
         // If a put fails, the exception is printed and whatever was built so far is still sent.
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
         browser.post(new Runnable() { 
            @Override
            public void run() {  
               Log.v("webview--->", "getInfo----" + "javascript:"+fun+"("+j.toString()+")");
               // JSONObject.quote wraps the JSON in a JavaScript string literal, so the callback
               // gets a string to parse, not an object. For example, fun "cb" runs
               // javascript:cb("{\"ch\":...}"), while the log line above shows the unquoted form.
               browser.loadUrl("javascript:"+fun+"("+JSONObject.quote(j.toString())+")" );  
            } 
       });
      }
      
      @JavascriptInterface
      public void openByweb(String url){
         Log.v("webview--->", "openByweb");
         Intent intent = new Intent(); 
         intent.setAction("android.intent.action.VIEW");
          Uri content_url = Uri.parse(url);
          intent.setData(content_url);
          // 启动
          activity.startActivity(intent); 
      }
      
      @JavascriptInterface
      public void call(String ch){
         try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Uri uri = Uri.fromParts("tel", ch, null);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(callIntent);
         } catch (SecurityException e) {
            Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
         }
      }
      
      @JavascriptInterface
      public void sendMsg(String ch, String msg){
         try {
            Uri smsToUri = Uri.parse("smsto:"+ch);
            // Opens a messaging app addressed to ch with msg prefilled through the "sms_body"
            // extra.
            Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body",msg);
            context.startActivity(mIntent);
         } catch (SecurityException e) {
            Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT).show();
         }
      }
   }

   private View.OnClickListener l = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         switch (v.getId()) {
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
         case R.id.iv_refresh:
            browser.reload();
            break;
         case R.id.iv_share:
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            // The concatenation sends the text "null" if the WebView has no current URL.
            intent.putExtra(Intent.EXTRA_TEXT, "" + browser.getUrl());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
            break;
         case R.id.iv_close:
            activity.finish();
            break;
         default:
            break;
         }
      }
   };

   public class MyWebChromeClient extends WebChromeClient {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
         // The bar hides at 100 and reappears on the next load's first lower progress value.
         if (newProgress == 100) {
            pb_process.setVisibility(View.GONE);
         } else {
            if (pb_process.getVisibility() == View.GONE) {
               pb_process.setVisibility(View.VISIBLE);
            }
            pb_process.setProgress(newProgress);
         }
         super.onProgressChanged(view, newProgress);
      }
   }

   private class MyWebViewClient extends WebViewClient {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         Log.v("url--->", "" + url);
         Uri target = Uri.parse(url);
         Uri home = Uri.parse(WebAppView.this.url);
         if (!TextUtils.equals(home.getScheme(), target.getScheme())
               || !TextUtils.equals(home.getHost(), target.getHost())) {
            try {
               activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (Exception e) {
               e.printStackTrace();
            }
            return true;
         }
         return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         view.getSettings().setJavaScriptEnabled(true);
         // The back and forward icons switch to their "_false" drawables when there is no history
         // in that direction, and are refreshed after each page finishes.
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
      }

      @SuppressWarnings("deprecation")
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         view.getSettings().setJavaScriptEnabled(true);
         super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         Log.e("web errf-->", "errorCode:" + errorCode + " description:" + description + "  failingUrl:" + failingUrl);
         super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
         // Uses WebViewClient's default handling, which cancels the load on a certificate error.
         super.onReceivedSslError(view, handler, error);
      }
   }

}
