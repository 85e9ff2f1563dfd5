/*
 * Shows the notifications of one type, named by the launching intent, by embedding a
 * NoticeClassView in the layout. onCreate loads the stored parameters, reads the intent extras and
 * then builds the screen in initView, and onResume reloads the list from local data. A refresh can
 * come from the refresh button, a RESULT_OK from a child screen, or handler message 1. It shows a
 * progress dialog and runs GetCommunicateDataTask, then DelTZDataTask from inside that task's
 * completion callback. The view is reloaded and the dialog dismissed only when the second task
 * completes. Leaving through the back icon or the back key posts message 0 to update the info
 * center icon.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.ContactsPlus.AddMeetingActivity;
import com.ixronix.ContactsPlus.DelTZDataTask;
import com.ixronix.ContactsPlus.GetCommunicateDataTask;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.form.FormActivity;
import com.ixronix.netstatus.MyNetProcess;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends Activity {
	private MyDB dba;
	private TextView tv_title;
	private LinearLayout ll;
	private String name="";
	ImageView iv_add;
	private ImageView iv_back,iv_refresh;
	/**
	 * One request code is used for both AddMeetingActivity and FormActivity, so onActivityResult
	 * refreshes after either one returns RESULT_OK.
	 */
	final int ADD_MEETING=10;
	private String type;
	private NoticeClassView nview;
	private Context context;
	private boolean isRefresh=false;
	private ParamMng params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
                NotificationListActivity.this));
		setContentView(R.layout.notification_list_activity);
		context=this;
		dba=new MyDB(context);
		params=new ParamMng(context);
		// init then refresh must run before initView, which reads the organisation codes and phone
		// number from params.
		params.init();
		params.refresh();
		getintent();
		initView();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// nview is not created when no notification type was passed
		if (nview!=null) {
			nview.getDataWithoutThread();
		}
	}
	private void getintent(){
		Intent i=getIntent();
		// May be null when the extra is absent; initView then hits a NullPointerException on
		// type.equals, catches it and returns before nview or any click listener is created.
		type=i.getStringExtra("type");
		name=i.getStringExtra("name");
		isRefresh= i.getBooleanExtra("isrefresh", false);

	}
	private void initView() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		ll=(LinearLayout) findViewById(R.id.ll);
		iv_refresh=(ImageView) findViewById(R.id.iv_refrsh);
		iv_add=(ImageView) findViewById(R.id.iv_addmeeting);
		try {
			if (type.equals("ACK0")) {
				String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?ACTION=IS_CONFERENCE";
				HashMap<String,String>param=new HashMap<String, String>();
				param.put("JGBM", params.GetJGBM());
				param.put("JTBM", params.GetJTBM());
				param.put("SJHM", params.GetPhoneNumber());
				// For type ACK0 the add icon's visibility is left to the server: it is shown only
				// when the response JSON has SUCCESS true. A failed request, a null body or
				// unparsable JSON leaves the current visibility unchanged.
				new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess&&object!=null) {
							try {
								JSONObject obj=new JSONObject(object.toString());
								if (obj.optBoolean("SUCCESS")) {
									iv_add.setVisibility(View.VISIBLE);
								}else iv_add.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}).doPost(url, param, context);
			}else iv_add.setVisibility(View.GONE);
			Log.v("通知类型", type);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		
			// Reached only with a non-null type. The handler lets the notice view request a
			// refresh by sending message 1.
			nview=new NoticeClassView(context, type);
			nview.setHandler(handler);
		ll.addView(nview.getView());
		tv_title.setText(name);
		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("ACK0")) {
					Intent i=new Intent(context,AddMeetingActivity.class);
					i.putExtra("tzlx", type);
					startActivityForResult(i, ADD_MEETING);
				}else {
					Intent i=new Intent(context,FormActivity.class);
					i.putExtra("type", type);
					startActivityForResult(i, ADD_MEETING);
				}
				
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				// The message stays queued on the main looper after finish, so the icon update
				// still runs about 100 ms later.
				handler.sendEmptyMessageDelayed(0, 100);
				finish();
			}
		});
		iv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case ADD_MEETING:
				refreshData();
				break;

			default:
				break;
			}
		}
	}
	private void refreshData() {
		
		final ProgressDialog dialog=new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("提示");
		dialog.setMessage("请稍等...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dba.open();
		// The largest stored aid goes into the fetch URL as aid. The smallest is kept final so the
		// nested callback can put it into the delete URL as miniaid.
		String aId=dba.getMaxaId("all");
		final String miniaid=dba.getMinAid("all");
		dba.close();
		String cUrl="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?ACTION=GET_TZGG&sjhm="+GlobalVariable.PHONE_NUMBER+"&jtbm="+GlobalVariable.JTBM+"&jgbm="+params.GetJGBM()+"&aid="+aId+"&index=0&count=100&tzlx=all";
		Log.v("getdata url--->", cUrl);
		new GetCommunicateDataTask(context).setOnCommunicateCompleteListener(new GetCommunicateDataTask.GetCommunitcateComplete() {

			@Override
			public void OnComplete() {
				String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+params.m_jgbm+"&jtbm="+params.m_jtbm+"&charset=UTF-8&time="+params.getTZDelDate();
				String delUrl="http://"+params.m_ip+":"+params.m_port+"/"+GlobalVariable.COM+
						"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZGG&METHOD=GetTzggLs&jgbm="+params.GetJGBM()+"&jtbm="+params.GetJTBM()+"&sjhm="
								+params.GetPhoneNumber()+"&miniaid="+miniaid;
				// Values from params may contain spaces, which are not valid in a URL, so each one
				// is encoded as %20.
				delUrl=delUrl.replaceAll(" ", "%20");
				new DelTZDataTask(context).SetDeleteTaskCompleteListener(new DelTZDataTask.DeleteTaskComplete() {

					@Override
					public void OnComplete() {
						// Runs only after both network tasks have finished, so the images, pager
						// and list are rebuilt from the updated database before the dialog closes.
						nview.getImg();
						nview.initViewpager();
						nview.getDataWithoutThread();
						dialog.dismiss();
					}
				}).execute(delUrl);

			}
		}).execute(cUrl);
	}
	/**
	 * Message 1 starts a full refresh and message 0 updates the message icon of
	 * InfoCenterActivity; any other code is ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshData();
				break;
			case 0:
				InfoCenterActivity.changeMessageIcon();
				break;
			}
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handler.sendEmptyMessageDelayed(0, 100);
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		}
		// The key event is never consumed, even after finish has been called for the back key.
		return false;
	}

	

}
