/*
 * Shows one stored notification in a WebView and lets the user confirm it with the server.
 * onCreate loads the record by the AID extra through GetNotifyInfo, which also creates the dba
 * field that the confirm handler reuses later. makeUrlRight rewrites the record's HTML so images
 * fill the width and relative image and link addresses become absolute. After each page load,
 * MyWebViewClient injects script that sends image taps to the imagelistner bridge, which opens
 * ImageShow. A statistics session starts in onCreate and ends in onDestroy.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyHttpUrlConnectionUtil;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.newUI.StatisticsUtil;

public class meetingInfoActivity extends Activity {
	WebView browser;
	MyDB dba;
	Context m_context;
	ParamMng param;
	String id;	
	TextView tvConform;
	
	public ProgressDialog myDialog = null;
	
	protected static final int FAIL_GET_CONTACT = 0;

	private StatisticsUtil statistics;
	private String tzlx;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.meetinginfo);
		m_context = this;
		
		param = new ParamMng(this);
		param.init();
		param.refresh();
		browser = (WebView) findViewById(R.id.meeting_web_nr);
		ImageView ivBack = (ImageView)findViewById(R.id.meeting_iv_back);
		TextView titleView = (TextView) findViewById(R.id.meeting_tv_title);
		tvConform=(TextView)findViewById(R.id.meeting_conform);
		Intent intent = getIntent();
		id = intent.getStringExtra("AID");
		tzlx=intent.getStringExtra("tzlx");
		Log.v("id", id+"");
		NotificationInfo notify =GetNotifyInfo(id);//根据ID获取当前通知信息
		// A stored DQZT of "2" leaves the confirm control disabled, the same state a successful
		// confirmation sets below.
		if (notify.DQZT != null && notify.DQZT.equals("2")) {
			tvConform.setEnabled(false);
		}
	
		statistics=new StatisticsUtil(this,"dhtxl_com.tzgg.open."+tzlx,id);
		statistics.start();
		
		browser.getSettings().setUserAgentString("wizdom "+browser.getSettings().getUserAgentString());
		// 设置默认的网页编码格式
		browser.getSettings().setDefaultTextEncodingName("utf-8");
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON); // 设置插件支持
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()
		browser.getSettings().setAllowFileAccess(true);
		// 设置缩放控件是否显示
		browser.getSettings().setBuiltInZoomControls(true);
		// 设定default的字符编码格式为utf-8
		browser.getSettings().setDefaultTextEncodingName("utf-8");
	
	// This is the name the injected script calls as window.imagelistner.
	browser.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
	browser.setWebViewClient(new MyWebViewClient());
	// The page has no base URL and consists of the title centered, the time right-aligned, then
	// the rewritten body; if no record was found, its null fields are concatenated as the text
	// null.
	browser.loadDataWithBaseURL(null, "<center><font size=\"5\">"+notify.BT+"</font></center><br><div align=right> <SUB>"+notify.CZSJ+"</SUB></div><br>"+notify.NR, "text/html", "UTF-8",null);
	
	
	// 确认按钮事件
	tvConform.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetStatus.isConnecting(meetingInfoActivity.this)) {
				Log.i("通知", "当前的网络连接可用");
				// 条件通过时提交服务器
				new Thread(new Runnable() {

					@Override
					public void run() {
						String strResult = null;
						try {
							String url_ipset = "http://" + GlobalVariable.IP
									+ GlobalVariable.PORT + "/" + GlobalVariable.COM
									+ "/itf?czdm=setack&charset=UTF-8&sjhm="
									+ param.GetPhoneNumber() + "&aid=" + id + "&jtbm="
									+ param.m_jtbm + "&jgbm=" + param.m_jgbm ;

							// setackChech returns "1" only when the server call succeeds, and the
							// result is applied on the UI thread below.
							strResult = setackChech(url_ipset);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							final String result = strResult;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// On success the local record is updated through dba, which
									// GetNotifyInfo created, and the confirm control is disabled.
									if (result.equals("1")) {
										// 修改本地状态
										dba.open();
										dba.updateNotificationDQZT(id);
										dba.close();
										tvConform.setEnabled(false);
										Toast.makeText(meetingInfoActivity.this, "确认完毕", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(meetingInfoActivity.this, "未能确认", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				}).start();

			} else {
				Toast.makeText(getApplicationContext(), "当前的网络连接不可用",
						Toast.LENGTH_SHORT).show();
			}

		}
	});
	
	ivBack.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			meetingInfoActivity.this.finish();
		}
	});

}






     /**
      * Runs script in the loaded page that gives every img element an onclick calling
      * imagelistner.openImage with that image's src; the page must have finished loading, so this
      * is called from onPageFinished.
      */
     private void addImageClickListner() {  
    // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去  
 browser.loadUrl("javascript:(function(){"  
         + "var objs = document.getElementsByTagName(\"img\"); "  
         + "for(var i=0;i<objs.length;i++)  "  
         + "{"  
         + "    objs[i].onclick=function()"  
         + "      {"  
         + "          window.imagelistner.openImage(this.src);"  
         + "      }  " + "}})()");  
     }  
     // 注入js函数监听  
     private class MyWebViewClient extends WebViewClient {  
     @Override  
     public boolean shouldOverrideUrlLoading(WebView view, String url) {  
         // 在跳转链接之前调用该方法，可以继续使用WebView加载新的Url  
         return super.shouldOverrideUrlLoading(view, url);  
        
     }  

     @Override  
     public void onPageFinished(WebView view, String url) {  
         // 页面加载完成里面回调  
         view.getSettings().setJavaScriptEnabled(true);  
         super.onPageFinished(view, url);  
         // Injected again on every finished load, because each newly loaded page starts without
         // the handlers.
         addImageClickListner();  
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

     //对图片进行重置大小，宽度就是手机屏幕宽度，高度根据宽度比便自动缩放
     public String makeUrlRight(String str)
     {
   	  
   	  String[] flag=str.split("<img");
			String temp=flag[0];
   	  // Every piece after the first began an img tag; each gets a full-width block style, and
   	  // fixUrl makes its src absolute. For example, <img width="640" src="/a.png"> becomes a
   	  // full-width tag with an absolute src, and the final replaceAll removes width="640".
   	  for(int i = 1;i<flag.length;i++)
   	  {
   		flag[i]="<img  style=\"display:block;width:100%;\" "+flag[i]; 	
   		  
   		System.out.println(flag[i]);
   		temp+=fixUrl(flag[i]);
   		
   	  }
   	  
   	 String[] href=temp.split("<a href=");
			temp=href[0];
   	  for(int i = 1;i<href.length;i++)
   	  {
   		  // substring(1) drops the character right after href=, which should be the opening quote;
   		  // the new prefix puts it back before fixHref makes the address absolute.
   		  href[i]="<a href=\""+fixHref(href[i].substring(1));
   		  temp+=href[i];
   	  }
   	 
   	  
     final String webViewText =temp;
     System.out.println(temp);
		// Removes quoted width and height attributes of 1 to 4 digits so that only the inline
		// style sets the size; unquoted forms are kept.
		return webViewText.replaceAll("width=[\"][0-9]{1,4}[\"]", " ").replaceAll("height=[\"][0-9]{1,4}[\"]", " ");
		
     }
     
     public class JavascriptInterface {   
    	  
         private Context context;  
   
     public JavascriptInterface(Context context) {  
             this.context = context;  
         }
   
     /**
      * Called from page script when an image is tapped; it starts ImageShow with the image address
      * in the path extra.
      */
     public void openImage(String img) {  
   
    	 System.out.println(img);
         Intent intent = new Intent();  
         intent.setClass(context, ImageShow.class);
         intent.putExtra("path", img);  
         startActivity(intent);  
         Log.v("img path",img);
     }  
   }

     private String fixHref(String nr) 
     {		//补齐a标签的开头
   		
   	  if(nr.contains("http://")||nr.contains("https://")||nr.contains("http//"))
   	  {
   		  return nr;
   		  
   	  }
   	  else
   	  {
   		  String temp="http://"+GlobalVariable.IP+GlobalVariable.PORT+nr;
   		  return temp;
   	  } 
   	  
     }
      	 
     public String fixUrl(String nr) {
   	  // A src that is already absolute or starts with www is left unchanged; otherwise a fixed
   	  // http host prefix is inserted right after src=".
   	  if(nr.contains("src=\"http://")||nr.contains("src=\"https://")||nr.contains("src=\"www")||nr.contains("src=\"http//"))
   	  {
   		  return nr;
   		  
   	  }
   	  else
   	  {
   		  if(nr.split("src=\"").length>1)
   		  {
   		  String temp=nr.split("src=\"")[0]+"src=\"http://www.company.example"+nr.split("src=\"")[1];
   		  
   		  nr=temp;
   		  }
   		  
   	  }
   	  
   	  
         return nr;
     }
     /**
      * Escapes id with sqlEscapeString for the AID filter, and when several rows match, the last
      * row's fields are kept. Database errors are logged or swallowed, and if nothing matches, an
      * empty NotificationInfo with null fields is returned.
      */
     public NotificationInfo GetNotifyInfo(String id) {
 		NotificationInfo notification = new NotificationInfo();
 		dba = new MyDB(this);
 		try {
 			dba.open();
 			String selection = " AID = " + (id == null ? "null" : DatabaseUtils.sqlEscapeString(id));
 			Cursor cur = dba.getNotification(null, selection, null, null);// 取对应id消息

 			if (cur.moveToFirst()) {
 				do {
 					notification.AID = cur.getString(cur.getColumnIndex("AID"));
 					notification.BT = cur.getString(cur.getColumnIndex("BT"));
 					notification.CZSJ = cur.getString(cur.getColumnIndex("CZSJ"));
 					notification.TZLX = cur.getString(cur.getColumnIndex("TZLX"));
 					notification.NR = cur.getString(cur.getColumnIndex("NR"));
 					notification.DQZT = cur.getString(cur.getColumnIndex("DQZT"));
 					notification.NR=makeUrlRight(notification.NR);	
 				} while (cur.moveToNext());
 			}
 			cur.close();
 			dba.close();

 		} catch (SQLiteException e) {
 			Log.v("GetLocalNotify caught", e.getMessage());
 		} catch (Exception e) {
 		}

 		return notification;

 	}

     /**
      * Returns "1" when the server call reports true and "2" when it reports false or throws, so
      * this method never throws.
      */
     public String setackChech(String url) {
 		String strResult;
 		try {
 			MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();
 			boolean resultStr = http.doGetReturnBool(url);
 			if (resultStr == true) {
 				strResult = "1";
 			} else {
 				strResult = "2";
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 			strResult = "2";
 		}

 		return strResult;
 	}

 	@Override
 	protected void onDestroy() {//销毁
     super.onDestroy();
     // Ends the statistics session started in onCreate.
     statistics.end();
 	}


}
