/*
 * Lets the user download the contact list from the server for chosen regions. onCreate shows the
 * local and cloud counts kept in ParamMng and wires up the OK and back buttons. updateByitself
 * checks the network and the stored phone number, then requests the region list. It offers the
 * regions in a multi-select dialog with a select-all row on top, saves the checked regions as a
 * JSON array and runs downloadTask on the ryxx request URL. ProcessResponse, from
 * MyResponseHandle, ends the screen with RESULT_OK.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Picture.MyDialogView;
import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUpdateActivity extends Activity implements MyResponseHandle {
	
	private TextView countText;
	private TextView webcountText;
	private ParamMng param;
	private String count = "";
	private String webcount = "";
	private String phoneNumber="";
	private boolean isLogin = false;
	private Context context;
	private Intent  intent;
	private ListView listview;
	private Button bt_ok;
	/**
	 * Path and query of the contact request; it ends with sjhm= so the phone number is appended
	 * directly, followed by &app= and the package name. A local variable named url in
	 * updateByitself hides this field.
	 */
	private String url="/"+GlobalVariable.COM+"/itf?czdm=ryxx&sjlx=android&charset=UTF-8&sjhm=";
	ImageView back;
	private String app = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// only this screen.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		setContentView(R.layout.update_contact);
		countText = (TextView) findViewById(R.id.countText);
		webcountText = (TextView) findViewById(R.id.webcountText);
		bt_ok = (Button) findViewById(R.id.button_ok);
		back = (ImageView) findViewById(R.id.update_iv_back);
		param = new ParamMng(ContactUpdateActivity.this);
		context = this;
		app = context.getPackageName();
		param.init();
		param.refresh(); // 更新内存数据

		initData();
		
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateByitself();
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContactUpdateActivity.this.finish();
				overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
			}
		});
	}
	private void initData() {
		// The two labels are filled once from the refreshed ParamMng values; nothing in this class
		// updates them after a download.
		param.refresh();
		count = param.GetCOUNT();
		webcount = param.GetWEBCOUNT();
		phoneNumber = param.GetPhoneNumber();
		countText.setText("本地:" + count);
		webcountText.setText("云端：" + webcount);
	}
	
	public void updateByitself()
	{
		if (NetStatus.isConnecting(this))
		{
			Log.i("通知", "当前的网络连接可用");
			phoneNumber = param.GetPhoneNumber();
			// A null or empty stored phone number means the user is not logged in, so only a toast
			// is shown and no request is sent.
			if (phoneNumber != null && !phoneNumber.equals(""))
			{
				// The number and JTBM are copied into the GlobalVariable statics before the
				// request.
				param.SetPhoneNumber(phoneNumber);
				GlobalVariable.PHONE_NUMBER = phoneNumber;
				GlobalVariable.JTBM = param.GetJTBM();
				
				final downloadTask task = new downloadTask(context);
				// The download task and its URL are built now but used only when OK is pressed in
				// the region dialog with at least one region checked.
				final String newFeed = "http://" + param.m_ip + ":"
						+ param.m_port + url + phoneNumber + "&app=" + app;
				// The login flag is set before either request has a result.
				param.setIsLogin(true);
				final ProgressDialog pdialog = new ProgressDialog(context);
				pdialog.setTitle("提示");
				pdialog.setMessage("正在获取区域...");
				// The dialog cannot be cancelled, so it stays until onComplete dismisses it;
				// onComplete does this on success and on failure.
				pdialog.setCancelable(false);
				pdialog.show();
				
				String url = "http://" + param.m_ip + ":"
						+ param.m_port + "/"+GlobalVariable.COM+"/servlet/BaseQuestServ?" +
								"ACTION=GET_DEPARTMENT&SJHM="+param.GetPhoneNumber() + "&app="+app;
				
				MyNetProcess mnp = 	new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						pdialog.dismiss();
						if (isSuccess) {
							if (object != null) {
								// The raw response is stored before it is parsed, even when
								// SUCCESS is false.
								param.setQY(object.toString());
								ArrayList<String> qylist = new ArrayList<String>();
								try {
									JSONObject json = new JSONObject(
											object.toString());
									boolean success = json.optBoolean("SUCCESS");
									// When SUCCESS is false or absent, qylist stays empty and the
									// dialog lists only the select-all row.
									if (success) {
										JSONArray jarray = json.optJSONArray("MSG");
										for (int i = 0; i < jarray.length(); i++) {
											qylist.add(jarray.optJSONObject(i).optString("qy"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, "获取区域失败", Toast.LENGTH_SHORT).show();
									return;
								}
								// Index 0 is the select-all row and region i-1 sits at index i;
								// e.g. regions [A, B] give items [select-all label, A, B], with
								// all three checked.
								String[] items = new String[qylist.size() + 1];
								final boolean[] selected = new boolean[qylist.size() + 1];

								items[0] = "全选";
								selected[0] = true;
								for (int i = 1; i <= qylist.size(); i++) {
									items[i] = qylist.get(i - 1);
									selected[i] = true;
								}
								final String[] items_final = items;
								final MyDialogView mdialog = new MyDialogView(context);
								mdialog.setTitle("请选择你所要下载的区域")
								.setListItemListener(items, selected,
										new MyDialogView.OnListItemListener() {

											@Override
											public void itemClickListener(
													AdapterView<?> arg0, View v,
													int position, long arg3) {
												// Row 0 sets every entry, itself included, to the
												// opposite of its current checkbox and redraws the
												// list; any other row flips only its own checkbox
												// and entry, so row 0 is not updated when single
												// rows change.
												if (position == 0) {
													CheckBox checkBox = (CheckBox)v.findViewById(R.id.cb);
													Boolean boolean1 = checkBox.isChecked();
													for (int i = 0; i < selected.length; i++) {
														selected[i] = !boolean1;
													}
													mdialog.notifyAdapterDataChange();
												} else {
													CheckBox checkBox = (CheckBox)v.findViewById(R.id.cb);
													Boolean boolean1 = checkBox.isChecked();
													checkBox.setChecked(!boolean1);
													selected[position] = boolean1 ? false:true;
												}

											}
										})
								.setOnPositiveListener(new MyDialogView.OnPositiveListener() {
									
									@Override
									public void click() {
										// Index 0 is skipped; e.g. items [select-all, A, B] with
										// selected [true, false, true] yield [{"qy":"B"}].
										JSONArray jarray = new JSONArray();
										for (int i = 1; i < items_final.length; i++) {
											if (selected[i]) {
												JSONObject j = new JSONObject();
												Log.v("put json",selected[i] + "  "+ i + "  " + items_final[i]);
												try {
													j.put("qy", items_final[i]);
													jarray.put(j);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
										// With nothing checked, a toast asks the user to choose
										// and no download starts; the dialog closes in both cases.
										if (jarray.length() == 0) {
											Toast.makeText(context, "请选择你要下载的区域", 2000).show();
										} else {
											// The chosen regions are saved through ParamMng before
											// the download starts.
											param.setDefualtQY(jarray.toString());
											task.execute(newFeed);

										}
										mdialog.dismiss();
									}
								})
								.setOnNegativeListener(new MyDialogView.OnNegativeListener() {
									
									@Override
									public void click() {
										mdialog.dismiss();
									}
								})
								.show();
							}
						}
					}
				});
				mnp.doGet(url, context);
							} else {
				Toast.makeText(this, "请先登陆", Toast.LENGTH_SHORT).show();

			}

		} else
		{
			Toast.makeText(this, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	public void ProcessResponse(String resp)
	{
		// The intent field is never assigned in this class, so the result carries no data intent.
		setResult(RESULT_OK, intent);
		finish();
	}
}
