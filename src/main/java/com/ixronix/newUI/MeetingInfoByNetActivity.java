/*
 * Shows one notice (a meeting) chosen by the intent extra "AID". The title, date, cover image and
 * confirm state first come from the local database row. The server is then asked for the notice
 * body and for the list of member acknowledgements. onCreate builds the views in initView,
 * requests members through initData and getList, and requests the body through getData, whose
 * reply goes through jsonParse into the shared field ni and then reloadView into the WebView. Two
 * tabs switch between the WebView and a member ListView while an underline view slides under them.
 * The commit button posts the user's choice through submitInfo, and HTML bodies are rewritten by
 * makeUrlRight before display.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MeetingMemberBean;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.NewMoCall;
import com.ixronix.ContactsPlus.NotificationInfo;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.form.InputDialog;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示会议详情,通过网络获取后更新
 * 
 */
public class MeetingInfoByNetActivity extends Activity {

	private Context context;
	private TextView tv_title, tv_date, tv_list, tv_web, tv_commit;
	private View v_flag;
	private ListView listview;
	/**
	 * Members shown in the list. parseJson clears and refills it, and both the adapter and the
	 * item click listener index into it by position.
	 */
	private ArrayList<MeetingMemberBean> mlist = new ArrayList<MeetingMemberBean>();
	private ParamMng params;
	private MyAdapter adapter;
	private ImageView iv_back, iv_fm;
	private WebView browser;
	/**
	 * Notice id from the intent extra "AID". It is the local database key, TZID in the list and
	 * ack requests, and AID in getData.
	 */
	private String aid;
	private TextView tv_time_last;//倒计时
	/**
	 * Notice type from the intent; it is only used to build the statistics event name.
	 */
	private String tzlx;
	private MyDB dba;//本地数据库
	/**
	 * Cover image address. initView derives it from the local content and loads it into iv_fm;
	 * jsonParse may later overwrite it.
	 */
	private String img = "";//背景图片
	private ImageLoader mloader;
	private StatisticsUtil statistics;
	/**
	 * Notice filled by jsonParse from the server reply and rendered by reloadView. Its fields stay
	 * null until a reply reports SUCCESS.
	 */
	private NotificationInfo ni = new NotificationInfo();

	// listview条目的点击监听器
	private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes mlist directly, since getCount reports mlist.size() and no
			// header views are added. The call screen gets the member's name and phone.
			MeetingMemberBean mmb = mlist.get(position);
			Intent launchCall = new Intent(context, NewMoCall.class);
			launchCall.putExtra("name", mmb.getName());
			launchCall.putExtra("number", mmb.getPhone());
			startActivity(launchCall);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_control_activity);
		context = MeetingInfoByNetActivity.this;
		params = new ParamMng(context);
		// init and refresh run before any getter, because submitInfo and getList read JTBM, JGBM
		// and the phone number from params.
		params.init();
		params.refresh();
		dba = new MyDB(context);
		mloader = ImageLoader.getInstance();
		tzlx = getIntent().getStringExtra("tzlx");
		aid = getIntent().getStringExtra("AID");

		// 统计启动
		statistics = new StatisticsUtil(this, "dhtxl_com.tzgg.open." + tzlx, aid);
		statistics.start();

		// initView must run first: it creates the adapter and widgets that the callbacks from
		// getList and getData write to.
		initView();
		initData();
		getData();
	}

	/**
	 * Both are set in computeView. offset centres a one-third-width slider under one half of the
	 * screen.
	 */
	int screenW;
	int offset;

	/**
	 * 控件初始化
	 */
	private void initView() {
		tv_time_last = (TextView) findViewById(R.id.tv_time_last);
		iv_fm = (ImageView) findViewById(R.id.iv_fm);
		v_flag = findViewById(R.id.v_flag);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listview = (ListView) findViewById(R.id.listview);
		tv_list = (TextView) findViewById(R.id.tv_list);
		tv_web = (TextView) findViewById(R.id.tv_webview);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		browser = (WebView) findViewById(R.id.webview);

		browser.setVisibility(View.VISIBLE);
		tv_list.setVisibility(View.VISIBLE);
		// The local row is read before any network call. With no matching row, every field stays
		// null, so the title and date show nothing and the commit button stays enabled.
		NotificationInfo info = GetNotifyInfo(aid);

		// DQZT "2" means leave and "1" means attending. Any other value, including null, leaves
		// the button enabled.
		if (info.DQZT != null && info.DQZT.equals("2")) {
			// 已确认(请假)
			tv_commit.setEnabled(false);
			tv_commit.setText("已确认(请假)");
		}

		if (info.DQZT != null && info.DQZT.equals("1")) {
			// 已确认（参加）
			tv_commit.setEnabled(false);
			tv_commit.setText("已确认(参加)");
		}

		tv_title.setText(info.BT);
		tv_date.setText(info.CZSJ);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// Prefixes the default user agent with "wizdom " and keeps the rest of the string.
		browser.getSettings().setUserAgentString(
				"wizdom " + browser.getSettings().getUserAgentString());
		browser.getSettings().setDefaultTextEncodingName("utf-8");
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setDefaultTextEncodingName("utf-8");
		// Registered as "imagelistner", which is the name the script injected by
		// addImageClickListner calls.
		browser.addJavascriptInterface(new JavascriptInterface(
				MeetingInfoByNetActivity.this), "imagelistner");
		browser.setWebViewClient(new MyWebViewClient());
		tv_list.setOnClickListener(l);
		tv_web.setOnClickListener(l);
		tv_commit.setOnClickListener(l);
		iv_back.setOnClickListener(l);
		listview.setOnItemClickListener(onitem);
		iv_fm.setImageResource(R.drawable.person_head_bg);
		// The cover comes from the first WZIMG match in the local content NR, after NR has been
		// rewritten by makeUrlRight.
		img = getImagePath(info.NR);
		mloader.removeBitmap(img);
		mloader.loadBlurImage(img, iv_fm);
		computeView();
	}

	/**
	 * True while the WebView tab is shown, which is when the slider sits at offset. False while
	 * the member list is shown.
	 */
	boolean isList = true;
	Animation animation;

	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_webview:
				// 显示webview
				if (!isList) {
					animation = new TranslateAnimation(offset + screenW / 2,
							offset, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					v_flag.startAnimation(animation);
				}

				isList = true;
				listview.setVisibility(View.GONE);
				browser.setVisibility(View.VISIBLE);
				tv_list.setTextColor(getResources().getColor(R.color.weixin));
				tv_web.setTextColor(getResources()
						.getColor(R.color.blue_color));
				break;
			case R.id.tv_list:
				// 显示listview
				if (isList) {
					animation = new TranslateAnimation(offset, offset + screenW
							/ 2, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					v_flag.startAnimation(animation);
				}

				isList = false;
				listview.setVisibility(View.VISIBLE);
				browser.setVisibility(View.GONE);
				tv_list.setTextColor(getResources()
						.getColor(R.color.blue_color));
				tv_web.setTextColor(getResources().getColor(R.color.weixin));
				break;
			case R.id.tv_commit:
				// The positive button submits state "1" (attend) and the negative button submits
				// "2" (leave). Both pass the typed remark, and the dialog is dismissed before the
				// request starts.
				final InputDialog idialog = new InputDialog(context);
				idialog.setNegativeMsg("请假");
				idialog.setPositiveMst("参加");
				idialog.setTitle("请选择(可以填写备注)");
				idialog.setOnInputPositiveListener(
						new InputDialog.OnInputPositiveListener() {
							@Override
							public void click() {
								idialog.dismiss();
								submitInfo("1", idialog.getInput());
							}
						})
						.setOnInputNegativeListener(
								new InputDialog.OnInputNegativeListener() {
									@Override
									public void click() {
										idialog.dismiss();
										submitInfo("2", idialog.getInput());
									}
								}).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 解决不同分辨率滑块的偏移问题
	 */
	private void computeView() {
		// The slider is a third of the screen wide, and offset centres it in a half. For screenW
		// 1080, the width is 360 and offset is (540 - 360) / 2 = 90, so the slider covers 90 to
		// 450 under the left tab. The opening animation slides it in from -360 to 90, and
		// fillAfter keeps it there.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		v_flag.getLayoutParams().width = screenW / 3;
		offset = (screenW / 2 - screenW / 3) / 2;
		animation = new TranslateAnimation(-screenW / 3, offset, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		v_flag.startAnimation(animation);
	}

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
		Log.v("moblie path", path + "__");
		return path;
	}

	/**
	 * State of the latest submit. The reply callback reads it to choose the button text and the
	 * value written to the database, so a second submit before the first reply would change what
	 * the first reply records.
	 */
	String flag = "";

	/**
	 * 提交信息,选择参加或者请假
	 * 
	 * @param state
	 *            0:未确认,1:是参加,2:请假
	 * @param remark
	 *            备注
	 */
	private void submitInfo(String state, String remark) {
		// A null or empty state or remark is sent as an empty string.
		if (StringUtil.isEmpty(state))
			state = "";
		if (StringUtil.isEmpty(remark))
			remark = "";
		flag = state;
		final String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZGG&METHOD=SetAck";
		// Posted fields are the group code, the user's phone, the ack state, the org code, the
		// remark as ACKJSON, and the notice id as TZID.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("SJHM", params.GetPhoneNumber());
		param.put("ACK", state);
		param.put("JGBM", params.GetJGBM());
		param.put("ACKJSON", remark);
		param.put("TZID", aid);
		// The progress dialog is dismissed on every callback, whether the request succeeded or
		// not.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在提交数据...");
		dialog.show();
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						dialog.dismiss();
						// A failed or null reply only closes the dialog. A reply with SUCCESS
						// false shows the server's MSG, and parse errors are printed.
						if (isSuccess && object != null) {
							Log.v("object-->", object.toString() + "__");
							JSONObject json;
							try {
								json = new JSONObject(object.toString());
								boolean success = json.optBoolean("SUCCESS");
								if (success) {
									// 成功
									if (flag.equals("2")) {
										// 已确认(请假)
										tv_commit.setText("已确认(请假)");
									} else if (flag.equals("1")) {
										// 已确认（参加）
										tv_commit.setText("已确认(参加)");
									}
									//修改本地数据库中的状态
									dba.open();
									// Writing DQZT locally makes initView show the confirmed state
									// and disable the button the next time this notice is opened.
									dba.updateNotificationDQZT(aid, flag);
									dba.close();
									tv_commit.setEnabled(false);
									// The member list is fetched again so the user's own row shows
									// the new state.
									getList();// 重新加上数据
								} else {
									Toast.makeText(context,"" + json.optString("MSG"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
		).doPost(url, param, context);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getList();
	}

	/**
	 * 计算开始时间距离现在还剩多少
	 * 
	 * @param time
	 *            开始时间,格式 yyyy-MM-dd HH:mm:ss
	 */
	private void computerTimeLast(String time) {
		// Splits the time until the start into days and whole hours. For a start 1 day 5 h 30 min
		// away, day is 1 and h is (result - 86400000) / 3600000 = 5, giving "1天5个小时". Under an
		// hour gives the "less than an hour" text, and a past time shows "已结束" in pink. A parse
		// failure leaves the label unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long longs = 0;
		long daytime = 1000 * 60 * 60 * 24;
		long hourtime = 1000 * 60 * 60;
		try {
			Date date = sdf.parse(time);
			longs = date.getTime();
			long now = System.currentTimeMillis();
			long result = longs - now;
			if (result < 0) {
				tv_time_last.setTextColor(getResources().getColor(R.color.pink));
				tv_time_last.setText("已结束");
			} else {
				int day = (int) (result / (daytime));
				tv_time_last.setTextColor(getResources().getColor(
						R.color.white));
				if (day == 0) {
					int hour = (int) (result / hourtime);
					if (hour == 0) {
						tv_time_last.setText("距离开始还有不到一个小时");
					} else {
						tv_time_last.setText("距离开始还有:" + hour + "个小时");
					}
				} else {
					int h = (int) ((result - day * daytime) / hourtime);
					if (h == 0) {
						tv_time_last.setText("距离开始还有:" + day + "天");
					} else {
						tv_time_last.setText("距离开始还有:" + day + "天" + h
								+ "个小时");
					}
				}

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 抽取出来的JSON解析方法
	 * 
	 * @param str
	 *            需要解析的json字符串
	 */
	private void parseJson(String str) {
		// mlist is cleared before parsing, so a reply with SUCCESS false or bad JSON leaves it
		// empty. The adapter is only notified on success.
		mlist.clear();
		try {
			JSONObject json = new JSONObject(str);
			boolean suc = json.optBoolean("SUCCESS");
			if (suc) {
				JSONArray jarray = json.optJSONArray("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					MeetingMemberBean mmb = new MeetingMemberBean();
					JSONObject j = jarray.optJSONObject(i);
					mmb.setName(j.optString("xm"));
					mmb.setState(j.optString("ack"));
					mmb.setPhone(j.optString("ch"));
					mmb.setDevice(j.optString("sjlx"));
					mmb.setTime(j.optString("todotime"));
					Log.v("json name-->", mmb.getName());
					mlist.add(mmb);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取列表
	 */
	private void getList() {
		// A GET request with the group code and the notice id in the query string.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTzggACKInfo" + "&METHOD=get_tzgg_ack_info"
				+ "&JTBM=" + params.GetJTBM() + "&TZID=" + aid;

		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// Any non-null reply is parsed, whatever isSuccess says.
				if (object != null) {
					Log.v("object-->", object.toString() + "__");
					parseJson(object.toString());
					if (mlist != null && mlist.size() > 0
							&& !StringUtil.isEmpty(mlist.get(0).getTime())) {
						tv_date.setText("参加时间：" + mlist.get(0).getTime());
						computerTimeLast(mlist.get(0).getTime());
					}
				}
			}
		}).doGet(url, context);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Row views are reused; the holder keeps the looked-up children in the view's tag so
			// findViewById runs once per inflated row.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.meeting_control_item, null);
				holder.iv_head = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// ll is shown only on the first row. Recycled views are set both ways every time, so a
			// reused first row cannot keep it hidden.
			if (position == 0) {
				holder.ll.setVisibility(View.VISIBLE);
			} else {
				holder.ll.setVisibility(View.GONE);
			}
			MeetingMemberBean mmb = mlist.get(position);
			holder.tv_name.setText(mmb.getName());
			holder.tv_phone.setText(mmb.getPhone());
			// Avatars cycle by position modulo 4, so row 5 gets index 1, which is
			// default_avatar_02.
			holder.iv_head.setImageResource(resId[position % 4]);
			// State "1" shows attending in black and "2" shows leave in pink. "0" and any other
			// value show unconfirmed in gray.
			if (mmb.getState().equals("0")) {
				holder.tv_state.setText("未确认");
				holder.tv_state.setTextColor(getResources().getColor(
						R.color.gray_down));
			} else if (mmb.getState().equals("1")) {
				holder.tv_state.setText("参加");
				holder.tv_state.setTextColor(getResources().getColor(
						R.color.black));
			} else if (mmb.getState().equals("2")) {
				holder.tv_state.setText("请假");
				holder.tv_state.setTextColor(getResources().getColor(
						R.color.pink));
			} else {
				holder.tv_state.setText("未确认");
				holder.tv_state.setTextColor(getResources().getColor(
						R.color.gray_down));
			}

			return convertView;
		}
	}

	private int[] resId = { R.drawable.default_avatar_01,
			R.drawable.default_avatar_02, R.drawable.default_avatar_03,
			R.drawable.default_avatar_04 };

	class HolderView {
		private ImageView iv_head;
		private TextView tv_state, tv_name, tv_phone;
		private LinearLayout ll;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After each page finishes loading, the image click script is injected, because the
			// img elements exist only once the page has been parsed.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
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

	/**
	 * Runs a script that sets onclick on every img present at that moment. A tap passes the
	 * image's src to imagelistner.openImage.
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		browser.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()" + "      {"
				+ "          window.imagelistner.openImage(this.src);"
				+ "      }  " + "}" + "})()");
	}

	// js通信接口
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Called from page script with the tapped image's src, which is passed to ImageShow as the
		 * "path" extra.
		 */
		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent(context, ImageShow.class);
			intent.putExtra("path", img);
			startActivity(intent);
			Log.v("img path", img);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the statistics session started in onCreate.
		statistics.end();
	}

	/**
	 * 重写字符串内容,确保格式统一
	 * 
	 * @param str
	 * @return
	 */
	public String makeUrlRight(String str) {
		String[] flag = str.split("<img");
		String temp = flag[0];
		for (int i = 1; i < flag.length; i++) {
			flag[i] = "<img  style=\"display:block;width:100%;\" " + flag[i];
			System.out.println(flag[i]);
			temp = temp + fixUrl(flag[i]);
		}
		String[] href = temp.split("<a href=");
		temp = href[0];
		for (int i = 1; i < href.length; i++) {
			href[i] = "<a href=\"" + fixHref(href[i].substring(1));
			temp = temp + href[i];
		}
		System.out.println(temp);
		return temp.replaceAll("width=[\"][0-9]{1,4}[\"]", " ").replaceAll(
				"height=[\"][0-9]{1,4}[\"]", " ");
	}

	// 相对链接补全服务器地址
	private String fixHref(String nr) {
		if (!nr.contains("http://") && !nr.contains("https://") && !nr.contains("http//")) {
			return "http://" + GlobalVariable.IP + GlobalVariable.PORT + nr;
		}
		return nr;
	}

	/**
	 * 处理图片路径字符串为服务器可识别的格式
	 * 
	 * @param nr
	 * @return
	 */
	public String fixUrl(String nr) {
		// Only a src that is not already absolute or starting with www is changed. The text before
		// and after the first src=" is rejoined with a fixed host inserted.
		if (!nr.contains("src=\"http://") && !nr.contains("src=\"https://") && !nr.contains("src=\"www")
				&& !nr.contains("src=\"http//")) {
			if (nr.split("src=\"").length > 1) {
				String temp = nr.split("src=\"")[0] + "src=\"http://"
						+ "www.notice-server.example"
						+ nr.split("src=\"")[1];

				nr = temp;

			}
		}
		return nr;
	}

	/**
	 * 获取本地数据库文件
	 * 
	 * @param id
	 * @return 返回查询得到的本地数据文件
	 */
	public NotificationInfo GetNotifyInfo(String id) {
		NotificationInfo info = new NotificationInfo();

		dba = new MyDB(this);
		try {
			dba.open();
			// sqlEscapeString quotes the id and escapes its quotes. A null id gives "AID = null",
			// which matches no row in SQL.
			String sql = " AID = "
					+ (id == null ? null : DatabaseUtils.sqlEscapeString(id));
			Cursor c = dba.getNotification(null, sql, null, null);

			// With several matching rows, each one overwrites info, so the last row wins. NR is
			// rewritten through makeUrlRight as it is read.
			if (c.moveToFirst()) {
				do {
					info.AID = c.getString(c
							.getColumnIndex("AID"));
					info.BT = c.getString(c.getColumnIndex("BT"));

					info.CZSJ = c.getString(c.getColumnIndex("CZSJ"));
					info.TZLX = c.getString(c.getColumnIndex("TZLX"));
					info.NR = c.getString(c.getColumnIndex("NR"));
					info.DQZT = c.getString(c.getColumnIndex("DQZT"));
					info.NR = makeUrlRight(info.NR);

				} while (c.moveToNext());
			}
			c.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("GetLocalNotify caught", e.getMessage());
		} catch (Exception e) {
		}
		return info;

	}

	private void getData() {
		// Posts TZLX "getbyaid" with the notice id. A null reply shows a network toast and closes
		// the screen. SUCCESS false or a parse failure closes it without a message.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/BaseQuestServ?ACTION=GET_TZGG";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("TZLX", "getbyaid");
		param.put("AID", aid);
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (object != null) {
							if (jsonParse(object.toString())) {
								reloadView();
							} else {
								finish();
							}
						} else {
							Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}
		)
				.doPost(url, param, context);

	}

	/**
	 * 更新界面
	 */
	private void reloadView() {
		// The title is centred and the time right-aligned as a subscript, followed by the body.
		// The base URL is null, so images and links load only through the addresses makeUrlRight
		// wrote.
		browser.loadDataWithBaseURL(null,
				"<center><font size=\"3\">" + ni.BT + "</font></center>"
						+ "<br><div align=right> <SUB>" + ni.CZSJ
						+ "</SUB></div><br>" + ni.NR, "text/html", "UTF-8",
				null);

	}

	/**
	 * 解析Json
	 * 
	 * @param str
	 * @return 是否解析成功
	 */
	private boolean jsonParse(String str) {
		// flag is the reply's SUCCESS value. Each element of MSG overwrites ni, so the last one
		// wins. When fm is set, img points at it and the body is prefixed with a mate tag holding
		// the same WZIMG path getImagePath reads. DQZT is always set to "0".
		boolean flag = false;
		try {
			JSONObject obj = new JSONObject(str);
			flag = obj.optBoolean("SUCCESS");
			if (flag) {
				Log.v("getCommunication", str);
				JSONArray array = obj.optJSONArray("MSG");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					ni.AID = json.optString("aid");
					ni.TZLX = json.optString("tzlx");
					ni.BT = json.optString("bt");
					if (json.isNull("fm") || "0".equals(json.optString("fm")) || "".equals(json.optString("fm"))) {
						ni.NR = json.optString("nr");
					} else {
						img = "http://" + GlobalVariable.IP
								+ GlobalVariable.PORT + "/dh"
								+ json.optString("fm");
						ni.NR = "<mate WZIMG=" + json.optString("fm")
								+ " >  " + json.optString("nr");
					}
					ni.NR = makeUrlRight(ni.NR);
					ni.CZSJ = json.optString("czsj");
					ni.DQZT = "0";
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;

	}
}
