/*
 * Shows one locally stored notification in a WebView and lets the user like it and post or reply
 * to comments on it. onCreate reads the notification row through GetNotifyInfo, rewrites image and
 * link addresses in its HTML with makeUrlRight, and renders title, time, publisher and body.
 * getComment posts a GET_CMT request; its completion callback sorts the parsed entries into
 * comments (mList) and likes (pList), then rebuilds the comment rows in container and the like
 * summary. The like and send buttons post SET_CMT and then call getComment again to refresh. The
 * reply target fields (isCMT, hfid, hfxm, hfch) are shared by the input listeners and the row
 * listeners, and are reset to a plain comment whenever the input loses focus.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.StatisticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {
	ImageView iv_praise, iv_comment;
	LinearLayout ll, container;
	Button send;
	EditText et_comment;
	ListView list;
	TextView tv_praise, tv_more;
	BaseAdapter adapter;
	LayoutInflater mInflater;
	Context context;
	InputMethodManager mInput;
	int index;
	String id;
	NotificationInfo info;
	MyDB dba;
	MyNetProcess mnp;
	ParamMng param;
	/**
	 * Sent as CMT: 1 posts a reply to the comment described by hfid, hfxm and hfch, while 0 posts
	 * a plain comment with hfid "0" and an empty name and number.
	 */
	int isCMT = 0;
	WebView browser;
	/**
	 * Reply target id, name and phone number, filled by getListener when another user's comment
	 * row is tapped. tzlx is the notification type from the intent; it is sent with every request
	 * and is part of the statistics key.
	 */
	String hfid = "0", hfxm = "", hfch = "", tzlx;
	/**
	 * Becomes true after a like succeeds, or when the server list holds a like from this phone
	 * number; it blocks a second like request on this device.
	 */
	boolean isPraise = false;
	/**
	 * Mirrors whether et_comment has focus and is kept by its focus listener; the back key handler
	 * and the row taps read it.
	 */
	boolean isFocus = false;
	int flag = 0, flag1 = 0;
	/**
	 * cList holds every entry parsed from the last response, mList those with comment text, pList
	 * those with praise "1". One entry can be in both mList and pList. All three are rebuilt on
	 * each getComment response.
	 */
	ArrayList<CommentData> mList = new ArrayList<CommentData>(), cList = new ArrayList<CommentData>(),
			pList = new ArrayList<CommentData>();
	/**
	 * The src values of the body's images, handed whole to ImageShow as the gallery when any image
	 * is tapped.
	 */
	private List<String> imgList = new ArrayList<String>();

	/** 统计 */
	private StatisticsUtil statistics;
	/**
	 * Publisher name shown in the page header; GetNotifyInfo sets it from a contact lookup of CZY,
	 * with a fixed fallback name when the lookup is empty.
	 */
	String czy = "";//发布者
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		param = new ParamMng(this);
		param.init();
		param.refresh();
		dba = new MyDB(this);
		Intent i = getIntent();
		id = i.getStringExtra("AID");
		tzlx = i.getStringExtra("tzlx");
		Log.v("comment ", "id:" + id + "   tzlx:" + tzlx);
		ImageView ivBack = (ImageView) findViewById(R.id.notifyinfo_iv_back);
		browser = (WebView) findViewById(R.id.web_nr);
		// init must run before getComment, because getComment uses context for its ProgressDialog
		// and fills container, and both are set in init.
		init();
		//通知统计
		statistics = new StatisticsUtil(this, "dhtxl_com.tzgg.open." + tzlx, id);
		statistics.start();// 通知开始
		getComment();
		// This must happen before the HTML below is built, because GetNotifyInfo is what fills
		// czy.
		info = GetNotifyInfo(id);
		browser.getSettings().setUserAgentString("wizdom " + browser.getSettings().getUserAgentString()); // 在useragent后面加上wizdom的标识
		browser.getSettings().setDefaultTextEncodingName("utf-8");
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setDefaultTextEncodingName("utf-8");
		// The script injected by addImageClickListner calls window.imagelistner.openImage, so the
		// name given here has to match that script.
		browser.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		browser.setWebViewClient(new MyWebViewClient());// 利用我们自定义的WebViewClient类对网页中的链接进行监听
		// The base URL is null, so relative addresses would not resolve; makeUrlRight has already
		// turned image and link addresses into absolute ones.
		browser.loadDataWithBaseURL(null, "<center><font size=\"5\">" + info.BT + "</font></center><br><div align=right> <SUB>" + info.CZSJ + "</SUB></div>" +
				"<div align=right> <SUB>发布者:" + czy + "</SUB></div>" + info.NR, "text/html", "UTF-8", null);
		Log.v("webview", "info.bt:" + info.BT + " info.czsj:" + info.CZSJ + " info.nr:" + info.NR);
		try {
			// The list is taken from the already rewritten body. If matching throws, imgList stays
			// the empty list it was created as.
			this.imgList = StringUtil.match(info.NR, "img", "src");
			for(int i1=0;i1<imgList.size();i1++){
				Log.v("imgList",imgList.get(i1)+"___");
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 添加图片点击事件
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是
		// 遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		browser.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  "
				+ "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}

	/**
	 * Binds the views and wires every input listener. The context field set here is used later by
	 * getComment and by the network callbacks.
	 */
	public void init() {
		context = this;
		mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iv_comment = (ImageView) findViewById(R.id.comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		list = (ListView) findViewById(R.id.comment_list);
		ll = (LinearLayout) findViewById(R.id.comment_input);
		send = (Button) findViewById(R.id.sendcomment);
		tv_praise = (TextView) findViewById(R.id.praise);
		iv_praise = (ImageView) findViewById(R.id.iv_greater);
		container = (LinearLayout) findViewById(R.id.comment_container);
		tv_more = (TextView) findViewById(R.id.more_comment);
		iv_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A like uses the same SET_CMT action as a comment, with PRAISE "1", CMT "0",
				// empty text and no reply target.
				if (!isPraise) {
					String url = "http://" + param.m_ip + ":" + param.m_port
							+ "/" + GlobalVariable.COM
							+ "/servlet/BaseQuestServ?ACTION=SET_CMT";
					Map<String, String> para = new HashMap<String, String>();
					// JTBM,TZID,FHID,FHXM,FHCH,CH,CMTJSON,CMT,XM
					para.put("JTBM", param.GetJTBM());
					para.put("TZID", id);
					para.put("FHID", "0");
					para.put("FHXM", "");
					para.put("FHCH", "");
					para.put("CH", param.GetPhoneNumber());
					para.put("XM", param.GetXM());
					para.put("CMT", "0");
					para.put("PRAISE", "1");
					para.put("TZLX", tzlx);
					para.put("CMTJSON", "");
					// The result comes back only through the listener; mnp is cleared right after
					// doPost returns.
					mnp = new MyNetProcess()
							.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
								@Override
								public void onComplete(boolean isSuccess,
										Object object) {

									if (isSuccess) {
										if (object != null) {
											Log.v("发表评论", object.toString());
											// Only a successful, non-null result marks the
											// notification as liked; the refresh then adds this
											// user's name to the like summary.
											isPraise = true;
											iv_praise
													.setImageResource(R.drawable.dianzan_press);
											getComment();
										} else {
											Log.v("发表评论", "object is null");
										}
									} else {
										Toast.makeText(context, "失败",
												Toast.LENGTH_SHORT).show();
									}
									Log.v("发送评论信息", et_comment.getText()
											.toString());
								}
							}).doPost(url, para, context);
					mnp = null;
				} else {
					Toast.makeText(context, "您已经赞过啦", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		iv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the comment icon always switches back to a plain comment on the
				// notification.
				isCMT = 0;
				hfid = "0";
				hfxm = "";
				hfch = "";
				et_comment.setHint("发表评论");
				et_comment.requestFocus();
			}
		});
		et_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap on an empty input resets the reply target, while a tap on a non-empty
				// draft keeps the reply it was started for.
				if (et_comment.getText().toString().equals("")) {
					isCMT = 0;
					hfid = "0";
					hfxm = "";
					hfch = "";
					et_comment.setHint("发表评论");
				}
			}
		});
		et_comment.setOnKeyListener(new View.OnKeyListener() {

			// 监听返回键
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Every back key press that reaches this view is consumed, so it does not close
				// the activity. When the input is focused, the press also hides the keyboard and
				// drops focus, which in turn triggers the focus listener's reset.
				if (arg1 == KeyEvent.KEYCODE_BACK
						&& arg2.getAction() == KeyEvent.ACTION_DOWN) {
					if (isFocus) {
						mInput.hideSoftInputFromWindow(
								et_comment.getWindowToken(), 0);
						et_comment.clearFocus();
						isCMT = 0;
						hfid = "0";
						hfxm = "";
						hfch = "";
						et_comment.setHint("发表评论");
					}
					return true;
				} else
					return false;

			}
		});
		// 焦点变化时显示或隐藏软键盘
		et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// 文本框的焦点状态
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					mInput.showSoftInput(et_comment, 0);
					isFocus = true;
				} else {
					// Losing focus also clears the typed text. Because of this, the clearFocus in
					// the send callback empties the input and resets the reply target as well.
					isFocus = false;
					mInput.hideSoftInputFromWindow(et_comment.getWindowToken(),
							0);
					et_comment.setText("");
					isCMT = 0;
					hfid = "0";
					hfxm = "";
					hfch = "";
					et_comment.setHint("发表评论");
				}

			}
		});
		tv_more.setText("");

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 啊得传进俩参数，评论的内容还有你是回复谁的
				String url = "http://" + param.m_ip + ":" + param.m_port + "/"
						+ GlobalVariable.COM
						+ "/servlet/BaseQuestServ?ACTION=SET_CMT";
				Map<String, String> para = new HashMap<String, String>();
				// JTBM,TZID,FHID,FHXM,FHCH,CH,CMTJSON,CMT,XM
				para.put("JTBM", param.GetJTBM());
				para.put("TZID", id);
				para.put("FHID", hfid);
				para.put("FHXM", hfxm);
				para.put("FHCH", hfch);
				para.put("CH", param.GetPhoneNumber());
				para.put("XM", param.GetXM());
				// CMT and FHID, FHXM, FHCH come from the current reply target, so a reply needs a
				// row tap first (see getListener).
				para.put("CMT", isCMT + "");
				para.put("PRAISE", "0");
				para.put("TZLX", tzlx);
				para.put("CMTJSON", et_comment.getText().toString());
				// Text made only of whitespace is rejected here before any request, but CMTJSON
				// still carries the untrimmed text.
				if (!et_comment.getText().toString().trim().equals("")) {
					mnp = new MyNetProcess()
							.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
								@Override
								public void onComplete(boolean isSuccess,
										Object object) {
									

									// The list is refreshed whether the post succeeded or failed.
									getComment();
									if (isSuccess) {
										if (object != null) {
											Log.v("发表评论", object.toString());
										}
									} else {
										Toast.makeText(context, "失败",
												Toast.LENGTH_SHORT).show();
									}
									Log.v("发送评论信息", et_comment.getText()
											.toString());
									et_comment.clearFocus();
									et_comment.setText("");
								}
							}).doPost(url, para, context);
					mnp = null;
				} else {
					Toast.makeText(context, "评论信息不能为空", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	/**
	 * Builds the like line from pList. Names are joined with commas, and the loop stops after
	 * appending the name at index 10. For example, 3 likes give "A,B,C觉得很赞", while 15 likes give
	 * the first 11 names followed by "等15人觉得很赞". Exactly 11 likes also get the 等11人 suffix. An
	 * empty list gives empty text.
	 */
	public void setPraise() {
		String str = null;
		if (pList.size() != 0) {
			for (int i = 0; i < pList.size(); i++) {
				if (i == 0) {
					str = pList.get(i).getXm();
				} else {
					str = str + "," + pList.get(i).getXm();
				}
				if (i == 10) {// 超过10个暂时这么显示
					str = str + "等" + pList.size() + "人";
					break;
				}
			}
			str = str + "觉得很赞";
		}else{
			str="";
		}
		tv_praise.setText(str);
	}

	/**
	 * 对返回的结果数据进行解析
	 * 
	 * @param s
	 */
	public ArrayList<CommentData> dataRespense(String s) {
		// A local list that shadows the field. Parsing happens only when SUCCESS is the string
		// "true", and MSG is read as an array. A missing key throws JSONException, which is
		// caught, so the entries parsed before it are still returned.
		ArrayList<CommentData> cList = new ArrayList<CommentData>();
		try {
			if (new JSONObject(s).optString("SUCCESS").equals("true")) {
				JSONArray jsonArray = (JSONArray) new JSONObject(s).opt("MSG");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = (JSONObject) jsonArray.opt(i);
					CommentData cdata = new CommentData();
					cdata.setAid(json.getString("aid"));
					cdata.setJtbm(json.getString("jtbm"));
					cdata.setTzid(json.getString("tzid"));
					cdata.setHfid(json.getString("fhid"));
					cdata.setHfch("" + json.getString("fhch"));
					cdata.setHfxm("" + json.getString("fhxm"));
					cdata.setCh(json.getString("ch"));
					cdata.setXm(json.getString("xm"));
					cdata.setCmt(json.getString("cmt"));
					cdata.setCmtjson(json.getString("cmtjson"));
					cdata.setCmtdate(json.getString("cmttime"));
					cdata.setPraise(json.getString("praise"));
					cList.add(cdata);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cList;
	}

	/**
	 * The server address here comes from GlobalVariable, not from param.m_ip and param.m_port as
	 * in the post requests. JTBM is sent both in the query and in the body. The method always
	 * returns null; its results arrive later in the fields filled by the callback.
	 */
	public ArrayList<CommentData> getComment() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/BaseQuestServ?ACTION=GET_CMT" + "&JTBM=" + param.GetJTBM();
		Map<String, String> map = new HashMap<String, String>();
		map.put("JTBM", param.GetJTBM());
		map.put("TZID", id);
		map.put("SJHM", param.GetPhoneNumber());
		System.out.println("通知id：" + id);
		System.out.println(url);
		new ProgressDialog(context);
		final ProgressDialog dialog = ProgressDialog.show(context, "提示", "正在加载，请稍等...");
		dialog.setCancelable(true);
		mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// The dialog is dismissed on both outcomes; on failure the lists and rows are left
				// as they were.
				dialog.dismiss();
				if (isSuccess) {
					if (object != null) {
						Log.v("获取评论信息", object.toString());
					}
					// Everything is cleared before rebuilding, so repeated refreshes do not
					// duplicate rows or names.
					cList.clear();
					mList.clear();
					pList.clear();
					container.removeAllViews();// 刷新一下列表
					flag = 0;
					cList = dataRespense(object.toString());
					for (int i = 0; i < cList.size(); i++) {
						// Entries with empty text are likes only, so they are kept out of the
						// comment rows.
						if (!cList.get(i).getCmtjson().equals("")) {// 如果只有点赞而没有评论就不加
							// Entries from this phone number show "我" as the author; a reply aimed
							// at this number shows "我" as the reply target.
							if (cList.get(i).getCh().equals(param.GetPhoneNumber())) {
								cList.get(i).setXm("我");
								Log.v("myself", cList.get(i).getXm());
							}
							if (cList.get(i).getHfch().equals(param.GetPhoneNumber())) {
								cList.get(i).setHfxm("我");
							}
							mList.add(cList.get(i));
						}
						if (cList.get(i).getPraise().equals("1")) {
							if (cList.get(i).getCh().equals(param.GetPhoneNumber())) {
								cList.get(i).setXm("我");
								Log.v("myself", cList.get(i).getXm());
							}
							pList.add(cList.get(i));
							// A like from this phone number restores the pressed like button after
							// a reload and blocks liking again.
							if (cList.get(i).getCh().equals(param.GetPhoneNumber())) {// 已经点赞过了
								isPraise = true;
								iv_praise.setImageResource(R.drawable.dianzan_press);
							}
							Log.v("点赞", "" + i);
						}
					}
					if (mList.size() == 0) {
						tv_more.setText("还没有人发表评论");
					}
					// flag is 0, so all rows are rebuilt. Since container was emptied, row j is
					// child j of container and matches mList index j, which getListener relies on.
					for (int j = flag; j < mList.size(); j++) {
						LinearLayout l = new LinearLayout(context);
						l.setOrientation(LinearLayout.VERTICAL);
						l.setBackgroundResource(R.color.grey_title_bg);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(30, 0, 30, 0);
						l.setLayoutParams(lp);
						TextView tv_name = new TextView(context);
						tv_name.setTextSize(16);
						tv_name.setTextColor(Color.rgb(0, 0, 0));
						if (mList.get(j).getCmt().equals("1")) {// 1回复，0评论
							tv_name.setText(mList.get(j).getXm() + "回复"
									+ mList.get(j).getHfxm() + ": ");
						} else {
							tv_name.setText(mList.get(j).getXm() + ": ");
						}
						TextView tv_content = new TextView(context);
						tv_content.setTextColor(Color.rgb(146, 146, 146));
						tv_content.setText(mList.get(j).getCmtjson());
						l.addView(tv_name);
						l.addView(tv_content);
						container.addView(l);
						// The index passed in is the mList index, so the listener resolves the
						// same entry that the row displays.
						container.getChildAt(j).setOnClickListener(
								getListener(j));// 要设置在加完之后设置
					}
					// Runs after pList is rebuilt, so the summary matches this response.
					setPraise();
					Log.v("评论数量", "" + mList.size());
				}
			}
		}).doPost(url, map, context);
		return null;
	}

	/**
	 * The returned listener keeps the mList index i. If the input is focused, a tap only closes
	 * the keyboard, and the focus listener resets the target. Otherwise a tap on one's own comment
	 * starts a plain comment, while a tap on another user's comment makes that entry the reply
	 * target.
	 */
	public View.OnClickListener getListener(final int i) {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFocus) {
					et_comment.clearFocus();
					mInput.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
				} else {//如果焦点关闭就打开
					Toast.makeText(context, mList.get(i).getCmtjson(), Toast.LENGTH_SHORT).show();
					mInput.showSoftInput(et_comment, 0);
					et_comment.requestFocus();
					if (mList.get(i).getCh().equals(param.GetPhoneNumber())) {
						isCMT = 0;
						hfid = "0";
						hfxm = "";
						hfch = "";
						et_comment.setHint("发表评论:");
					} else {
						isCMT = 1;
						// The comment's aid is what is sent as FHID for a reply.
						hfid = mList.get(i).getAid();// 暂时这么使用...
						hfxm = mList.get(i).getXm();
						hfch = mList.get(i).getCh();
						et_comment.setHint("回复" + hfxm);
					}
				}
			}
		};
		return l;
	}

	/**
	 * Opens the database, reads the rows whose AID equals id, and copies their columns into a new
	 * NotificationInfo. If several rows match, the last one's values remain. A SQLiteException is
	 * logged and any other exception is ignored, so a partly filled info object can be returned.
	 * The cursor and database are always closed in finally.
	 */
	public NotificationInfo GetNotifyInfo(String id) {
		NotificationInfo info = new NotificationInfo();
		Cursor c = null;
		try {
			dba.open();
			// sqlEscapeString wraps the value in single quotes and escapes them, so id becomes a
			// string literal in the WHERE clause.
			String sql = " AID = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
			c = dba.getNotification(null, sql, null, null);

			if (c.moveToFirst()) {
				do {
					info.AID = c.getString(c.getColumnIndex("AID"));
					info.BT = c.getString(c.getColumnIndex("BT"));
					info.CZSJ = c.getString(c.getColumnIndex("CZSJ"));
					info.TZLX = c.getString(c.getColumnIndex("TZLX"));
					info.CZY = c.getString(c.getColumnIndex("CZY"));
					info.NR = c.getString(c.getColumnIndex("NR"));
					info.NR = makeUrlRight(info.NR);
				} while (c.moveToNext());
			}
			// Concatenating with "" turns a null CZY into the text "null" before the lookup.
			String str = dba.getContactsNameByAll(info.CZY + "");
			if (StringUtil.isEmpty(str)) {
				czy = "管理员";
			} else {
				czy = str;
			}

		} catch (SQLiteException se) {
			Log.v("GetLocalNotify caught", se.getMessage());
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			dba.close();
		}
		return info;
	}

	public String makeUrlRight(String nr) {
		String[] flag = nr.split("<img");
		String temp = flag[0];
		for (int i = 1; i < flag.length; i++) {
			flag[i] = "<img  style=\"display:block;width:100%;\" " + flag[i];
			System.out.println(flag[i] + "");
			temp += fixUrl(flag[i]);
		}
		// 更改 href="" 替代上面的
		String[] href = temp.split("<a ");
		temp = href[0];
		for (int i = 1; i < href.length; i++) {
			href[i] = "<a " + splitHref(href[i]);
			temp += href[i];
		}

		// href="" 如果是相对地址，转成绝对地址
		System.out.println(temp);
		// Only quoted width and height attributes of 1 to 4 digits are removed, which leaves the
		// injected 100% style to size the images.
		return temp.replaceAll("width=[\"][0-9]{1,4}[\"]", " ").replaceAll("height=[\"][0-9]{1,4}[\"]", " ");

	}

	/**
	 * 分割出href，且修改
	 * 
	 * @param str
	 * @return
	 */
	private String splitHref(String str) {
		// Only the text after the first href=" in the piece is passed through fixHref; the text
		// before it is kept as it is.
		Log.v("splitHref-->", str);
		String temp = "";
		if (!str.contains("href=\"")) {
			temp = str;
		} else {
			temp = str.split("href=\"")[0]
					+ "href=\""
					+ fixHref(str.split("href=\"")[1].toString());
		}

		Log.v("splitHref out-->", temp + "");
		return temp;
	}

	/**
	 * 修正href路径
	 * 
	 * @param nr
	 * @return
	 */
	private String fixHref(String nr) {
		if (nr.contains("http://") || nr.contains("http//")
				|| nr.contains("https://")) {

		} else {
			if (nr.startsWith("/" + GlobalVariable.PLATFORM))
				nr = "http://" + GlobalVariable.IP + GlobalVariable.PORT + nr;
			else {
				nr = "http://" + nr;
			}
		}
		return nr;
	}

	/**
	 * 加上完整的路径
	 * 
	 * @param nr
	 * @return
	 */
	public String fixUrl(String nr) {
		if (nr.contains("src=\"http://") || nr.contains("src=\"www")
				|| nr.contains("src=\"http//")
				|| nr.contains("src=\"https://")) {

		} else {
			// Pieces with no src=" are returned unchanged.
			if (nr.split("src=\"").length > 1) {
				String temp = nr.split("src=\"")[0] + "src=\"http://"
						+ GlobalVariable.IP + GlobalVariable.PORT
						+ nr.split("src=\"")[1];
				nr = temp;
			}
		}
		return nr;
	}

	class HolderView {
		TextView name, content;
	}

	// 网页中点击的链接交给外部浏览器打开，页面加载完后添加图片点击事件
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Every link tapped in the page is handed to an ACTION_VIEW intent after being made
		 * absolute the same way as fixHref does. Returning true keeps the WebView from loading the
		 * link itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("url--->", url);
			if (!url.startsWith("http")) {
				if (url.startsWith("/" + GlobalVariable.PLATFORM)) {
					url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
							+ url;
				} else {
					url = "http://" + url;
				}
			}
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
			return true;
		}

		/**
		 * The image click script is injected after each page load, because the img elements exist
		 * only once the page is loaded.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);

			super.onPageFinished(view, url);
			// 添加图片点击事件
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

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		// 点击后放大图像
		@android.webkit.JavascriptInterface
		public void openImage(String img) {

			System.out.println(img);
			// Opens the image viewer with the tapped address plus the full image list, using the
			// outer activity's startActivity.
			Intent intent = new Intent(context, ImageShow.class);
			intent.putExtra("path", img);
			intent.putStringArrayListExtra("paths", (ArrayList<String>) imgList);
			startActivity(intent);
			Log.v("img path", img);
		}

	}

	/**
	 * Closes the statistics session that onCreate started for this notification.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//通知结束
		statistics.end();
	}
}
