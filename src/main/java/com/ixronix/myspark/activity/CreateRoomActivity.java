/*
 * Lets the user choose contacts from the local database and create a chat room with them as
 * members. Search text and the qy/bmmc filter from SpinnerELVDialog both run searchContact, which
 * refills aList in place. The adapter reads that same list. Selections live in hashMap_num, keyed
 * by number, so they persist across re-filtering. Submit checks the selection and asks for
 * confirmation; confirmListener then posts to the server. When the server replies, insertRoom
 * stores the returned room locally and noticeOthers sends invitations over XMPP. The activity then
 * finishes and sends message 1 to GroupFragment.handler.
 */
package com.ixronix.myspark.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MySideBar;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.SpinnerELVDialog;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.fragment.GroupFragment;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类功能：创建群
 *
 */
public class CreateRoomActivity extends ListActivity implements MySideBar.OnTouchingLetterChangedListener {

	/**
	 * The one list the adapter displays, since Set keeps this reference. searchContact clears and
	 * refills it, and its positions are the keys used in hashMap.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
	/**
	 * Starts with "全部联系人", then getGroup appends every non-empty QY value and then every non-empty
	 * BMMC value.
	 */
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Numbers of the selected contacts, rebuilt on each submit. Its size drives the 2-to-100
	 * checks, and noticeOthers sends one invitation per entry.
	 */
	ArrayList<String> member = new ArrayList<String>();
	int m_position = 0;
	/**
	 * qy and bmmc start as "%", which matches any value in a LIKE clause, so the first load is
	 * unfiltered by group. The dialog's dismiss listener replaces them.
	 */
	String qy = "%";
	String bmmc = "%";

	public class ViewHolder {
		MyContacts mMyContacts;
		TextView mName;
		TextView mNumber;
		TextView tv_catalog;
	}

	private OverlayThread overlayThread = new OverlayThread();
	private EditText searchEdit;
	ImageView ivClear;
	private MySideBar myView;
	private TextView overlay;
	private ContactsAdapter mContactsAdapter;
	ImageView ivBack;
	private TextView spinner;
	TextView submit;
	ImageView select;
	private ListActivity m_ListActivity;
	private CheckBox cbBox = null;
	/**
	 * Position to checked flag. Row checkboxes are drawn from hashMap_num, not from this map.
	 */
	private HashMap<Integer, Boolean> hashMap = null;
	/**
	 * Selected contacts, number to name. Keying by number makes a repeated selection one entry.
	 * The map is not cleared on re-search, so choices made under one filter survive switching to
	 * another.
	 */
	private HashMap<String, String> hashMap_num = new HashMap<String, String>();
	public ProgressDialog myDialog = null;
	static final int START_DOWNLOAD_CONTACTS = 1010;
	Context context;
	ParamMng params;
	MyDB dba;
	SpinnerELVDialog spinnerELVDialog;
	String memberNumbers = "";
	String memberNames = "";
	EditText et_des, et_title;
	/**
	 * Built once, when the activity instance is created, from the GlobalVariable IM address and
	 * port.
	 */
	String host = "http://" + GlobalVariable.IM_IP + ":"
			+ GlobalVariable.IM_PORT;
	/**
	 * Used only to post and cancel overlayThread on the main thread.
	 */
	private Handler handler = new Handler() {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for uncaught exceptions on every thread, not
		// just for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));
		setContentView(R.layout.create_room);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		m_ListActivity = this;
		context = this;
		dba = new MyDB(this);

		// 获得右侧控件
		myView = (MySideBar) findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);

		cbBox = (CheckBox) findViewById(R.id.cb_all);

		// 提交按钮
		submit = (TextView) findViewById(R.id.tv_submit);
		// 搜索框
		searchEdit = (EditText) findViewById(R.id.muticontact_search_edit);
		//清空搜索框
		ivClear = (ImageView) findViewById(R.id.muticontact_search_clear);
		//左上角的返回按钮
		ivBack = (ImageView) findViewById(R.id.createroom_iv_back);
		// 当前多选中了哪些位置
		hashMap = new HashMap<Integer, Boolean>();
		// 下拉列表框子View
		spinner = (TextView) findViewById(R.id.spinner1);
		select = (ImageView) findViewById(R.id.spinner_select);
		spinnerELVDialog = new SpinnerELVDialog(this);
		list.add("全部联系人");
		// getGroup queries dba, so it must run after dba is created above.
		getGroup();

		// 获得适配器
		mContactsAdapter = new ContactsAdapter();

		// 实例化参数工具类
		params = new ParamMng(context);
		params.init();
		// 描述信息
		et_des = (EditText) findViewById(R.id.et_room_des);
		// 群名称信息
		et_title = (EditText) findViewById(R.id.et_room_title);

		// 响应点击ListView时被选中的情况
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Reads the checkbox state before flipping it. An unchecked row adds its number and
			// name to hashMap_num; a checked row removes its number. Tapping the same row twice
			// therefore leaves no selection.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 实例化当前点击的联系人；
				CheckBox ck = (CheckBox) arg1.findViewById(R.id.cb);
				Boolean flag = ck.isChecked();
				if (!flag) {

					hashMap_num.put(aList.get(arg2).s_num, aList.get(arg2).name);
				} else {

					hashMap_num.remove(aList.get(arg2).s_num);
				}
				ck.setChecked(flag ? false : true);
				hashMap.put(arg2, flag ? false : true);
			}
		});

		// 开始加载本地数据库//根据姓名缩写进行搜索
		searchContact(searchEdit.getText().toString(),qy,bmmc);

		// The adapter is pointed at aList after the first search; then every loaded position is
		// marked unchecked in hashMap.
		mContactsAdapter.Set(aList);
		for (int i = 0; i < aList.size(); i++) {
			hashMap.put(i, false);
		}

		// 完成配置
		m_ListActivity.setListAdapter(mContactsAdapter);

		initListener();

	}

	void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerELVDialog.show();
			}
		});

		// Checking adds every contact currently listed. Unchecking clears hashMap_num completely,
		// which also drops selections made under an earlier filter or search.
		cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < aList.size(); i++) {
						hashMap.put(i, true);
						hashMap_num.put(aList.get(i).s_num, aList.get(i).name);
					}
				} else {
					for (int i = 0; i < aList.size(); i++) {
						hashMap.put(i, false);
					}
					hashMap_num.clear();
				}
				mContactsAdapter.notifyDataSetChanged();

			}
		});

		spinnerELVDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				// Normalizes the dialog's choice. Null, empty or "全部联系人" becomes "%". "无部门人员"
				// becomes an empty string, so the later query matches only rows whose BMMC is
				// empty.
				qy = spinnerELVDialog.qy;
				bmmc = spinnerELVDialog.bmmc;
				Log.v("分组旋转", "区域：" + qy + "  部门名称：" + bmmc + "  ___");
				if (qy == null || qy.equals("") || qy.equals("全部联系人")) {
					qy = "%";
				}
				if (bmmc == null || bmmc.equals("") || bmmc.equals("全部联系人")) {
					bmmc = "%";
				}
				if (bmmc == null || bmmc.equals("") || bmmc.contains("全部联系人")) {
					bmmc = "%";
				}
				if (bmmc.equals("无部门人员")) {
					bmmc = "";
				}
				// The label cases compare by reference with the literals assigned above. For
				// example, qy "X" with bmmc "%" shows just "X", and qy "X" with bmmc "" shows "X
				// —— 无部门人员".
				if (qy == "%" && bmmc == "%") {
					spinner.setText("全部联系人");
				} else if (qy == "%") {
					spinner.setText("全部联系人 —— " + bmmc);
				} else if (bmmc == "%" && qy != null) {
					spinner.setText("" + qy);
				} else if (bmmc == "") {
					spinner.setText(qy + " —— 无部门人员");
				} else {
					spinner.setText(qy + " —— " + bmmc);
				}

				// 开始加载本地数据库
				searchContact(searchEdit.getText().toString(),qy,bmmc);
				// 开始刷新数据
				mContactsAdapter.Set(aList);
				// Re-setting the adapter rebuilds the visible rows from the refilled aList.
				// Checkbox state still comes from hashMap_num, so selections show again.
				m_ListActivity.setListAdapter(mContactsAdapter);
			}
		});

		// 搜索框清空
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});

		// 搜索框的键盘输入，根据姓名缩写进行搜索
		searchEdit.addTextChangedListener(new TextWatcher() {
			// Runs on every edit, including the empty text set by the clear button, which re-runs
			// the query with an empty key.
			public void afterTextChanged(Editable s) {

				// 开始加载本地数据库
				searchContact(searchEdit.getText().toString(),qy,bmmc);

				// 开始刷新数据
				mContactsAdapter.Set(aList);
				m_ListActivity.setListAdapter(mContactsAdapter);

				// 重置数据
				for (int i = 0; i < aList.size(); i++) {
					hashMap.put(i, false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The clear icon is shown only while the search box holds text.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals("")) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		// button，提交按钮的响应事件
		submit.setOnClickListener(new View.OnClickListener() {

			// Joins hashMap_num into comma lists in HashMap iteration order, not list order. For
			// example, {"111":"A","222":"B"} may give "111,222" or "222,111"; the trailing comma
			// is then cut off.
			public void onClick(View v) {
				// 生成要邀请的成员的号码的集合
				memberNumbers = "";
				memberNames = "";
				member.clear();
				Iterator iter = hashMap_num.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					// 号码
					String p_num = (String) key;
					Object val = entry.getValue();
					// 姓名
					String p_name = (String) val;

					memberNumbers += p_num + ",";
					memberNames += p_name + ",";
					member.add(p_num);
				}
				// 去掉最后一个逗号分隔符
				if (memberNumbers.length() > 0) {
					memberNumbers = memberNumbers.substring(0,
							memberNumbers.length() - 1);
					memberNames = memberNames.substring(0,
							memberNames.length() - 1);
					Log.v("number list", memberNumbers);
				}
				// 如果没有选择群成员，提示去选择
				if (memberNumbers.equals("")) {
					// Checks run in order: nothing selected, no network, empty title, then member
					// count. Each failure shows a toast and stops.
					Toast.makeText(m_ListActivity, "请选择要邀请的成员",
							Toast.LENGTH_SHORT).show();
				} else {
					//网络连接判断
					if (!NetStatus.isConnecting(context)) {
						Toast.makeText(m_ListActivity, "网络异常",
								Toast.LENGTH_SHORT).show();
					} else {// 如果没有填写房间名称，提示去填写
						if (et_title.getText().toString().equals("")) {
							Toast.makeText(m_ListActivity, "请填写群名称",
									Toast.LENGTH_SHORT).show();
						} else {// 如果除了自己就只有一个成员，提示无法加入群
							// Exactly one member is rejected, two to 100 are accepted, and 101 or
							// more are rejected just below.
							if (member.size() == 1) {
								Toast.makeText(m_ListActivity, "请邀请2位以上成员",
										Toast.LENGTH_SHORT).show();
							} else {// 如果邀请的成员人数大于100个，先不建群，提示重新选择
								if (member.size() >= 101) {
									Toast.makeText(m_ListActivity, "请邀请人数不能超过100人",
											Toast.LENGTH_SHORT).show();
								} else {
									// Shows the joined names. Confirm runs confirmListener; cancel
									// does nothing, and the selection stays as it is.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											m_ListActivity)
											.setTitle("你确定邀请了以下成员加入群吗")
											.setMessage(memberNames)
											// 确定按钮
											.setPositiveButton("确定",confirmListener)
											// 取消按钮
											.setNegativeButton("取消",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});

									AlertDialog dialog = builder.create();
									dialog.show();
								}
							}

						}
					}

				}

			}
		});
	}

	// 确定按钮
	DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

		// Sends memberNumbers as computed by the latest submit click, so the confirm step depends
		// on submit having just rebuilt it.
		public void onClick(DialogInterface dialog, int whichButton) {

			String url = host + "/" + GlobalVariable.IMHELPERPY
					+ "/autofun/ofroom/addRoomByUser.py";

			// 记录下数据
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("roomcreate", "" + params.GetPhoneNumber());
			param.put("roomdes", "" + et_des.getText().toString());
			param.put("roomtitle", "" + et_title.getText().toString());
			param.put("member", memberNumbers);
			final ProgressDialog mDialog = new ProgressDialog(m_ListActivity);
			// Stays on screen until the completion callback dismisses it.
			final ProgressDialog uploadDialog = ProgressDialog.show(m_ListActivity,
					"系统提示", "正在上传信息，请勿关闭");
			MyNetProcess myNetProcess = new MyNetProcess();
			myNetProcess.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

				@Override
				public void onComplete(boolean isSuccess, Object object) {
					// Whatever the outcome, a null reply, a failed insert or a success, the dialog
					// is dismissed, RESULT_OK is set, the activity finishes and
					// GroupFragment.handler gets message 1.
					if (object != null) {
						Log.v("create room", object.toString());
						// insertRoom also returns false on unparsable JSON, so that case shows the
						// same limit-reached toast.
						boolean flag = insertRoom(object.toString());
						if (flag) {
							// 通知成员
							noticeOthers(member);
						} else {
							Toast.makeText(m_ListActivity, "建群失败，建群数量达到上限",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.v("create room", "没有返回json");
					}
					uploadDialog.dismiss();
					setResult(RESULT_OK);
					finish();
					GroupFragment.handler.sendEmptyMessage(1);

				}
			});
			myNetProcess.doPost(url, param, context);
		}
	};


	/**
	 * 此方法功能：向其它选择的群成员发送通知
	 */
	public void noticeOthers(ArrayList<String> member) {
		// 当前处理状态
		boolean islogin = XMPPHelper.IS_LOGIN;// 标签识xmpp登陆状态
		// Invitations go out only when logged in, not mid-login, and connected; otherwise this
		// returns silently.
		boolean isloading = XMPPHelper.IS_LODING;// 标签识登陆过程状态

		if (islogin && !isloading && XMPPHelper.getConnection().isConnected()) {
			String msgStr = params.GetXM() + "邀请你加入\""
					+ et_title.getText().toString() + "\"群";
			// For each member, the shared static XMPPHelper.SERVER_NAME is set to the number plus
			// "@wzim1" before connectChat. Both it and XMPPHelper.chat are reset after sending.
			// msgStr always contains the fixed text, so a send is always attempted. A failed send
			// is only printed, and the loop goes on.
			for (int i = 0; i < member.size(); i++) {
				// 遍历发送
				Log.v("member", member.get(i));
				String msg = MessageUtil.getMessage(member.get(i),
						msgStr, 5, 0);
				XMPPHelper.SERVER_NAME = member.get(i) + "@wzim1";
				XMPPHelper.connectChat();

				if (msgStr.length() > 0) {
					try {
						XMPPHelper.chat.sendMessage(msg);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					XMPPHelper.SERVER_NAME = "";
					XMPPHelper.chat = null;
				}
			}
		}
	}

	/**
	 * 此方法功能：建群成功后向数据库中插入一行
	 */
	public boolean insertRoom(String roomJson) {
		// optBoolean gives false when "SUCCESS" is missing or malformed. optString gives an empty
		// string for a missing room field. A JSONException is caught, and false is returned.
		boolean flag = false;
		// 声明变量
		try {
			JSONObject json = new JSONObject(roomJson);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				JSONObject msg_sj = json.optJSONObject("MSG");
				// 数据库操作
				dba.open();
				// 实例化一个ContentValues用来装载待插入的数据
				ContentValues initialValues = new ContentValues();
				initialValues.put("Jid", msg_sj.optString("roomJID"));
				initialValues.put("Des", msg_sj.optString("roomdes"));
				initialValues.put("PassWord", msg_sj.optString("roomPassword"));
				initialValues.put("Title", msg_sj.optString("roomtitle"));
				dba.insertDBRoom(initialValues);
				dba.close();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return flag;
	}

	/**
	 * 此功能函数功能：加载分组信息
	 */
	public void getGroup() {
		// The first cursor is closed before the second query reuses the variable. An
		// SQLiteException is only logged, and list keeps whatever was added before it.
		try {
			dba.open();
			Cursor cur = dba.getGroup("qy");
			if (cur.moveToFirst()) {
				do {
					String qy = cur.getString(cur.getColumnIndex("QY"));
					if (qy.length() > 0) {
						list.add(qy);
					}
				} while (cur.moveToNext());
			}
			cur.close();
			cur = dba.getGroup("bmmc");
			if (cur.moveToFirst()) {
				do {
					String bmmc = cur.getString(cur.getColumnIndex("BMMC"));
					if (bmmc.length() > 0) {
						list.add(bmmc);
					}
				} while (cur.moveToNext());
			}
			cur.close();
			dba.close();
		} catch (SQLiteException se) {

			Log.v("getContacts caught", se.getMessage());
		}
	}

	// 从数据库加载信息
	public void searchContact(String key,String qy,String bmmc) {
		// The query type comes from the current search box text, which matches key at every call
		// site here. Digits search CH, letters search JP or QP (QP with the key uppercased), and
		// text containing Chinese searches XM. Anything else, including empty text, filters by
		// group only. For example, "zs" gives the arguments "%zs%", "%ZS%", qy, bmmc.
		String selection = null;
		int input_type = getInputType(searchEdit.getText().toString());
		String[] columnsToReturn = { "CH", "XM", "QP" };
		String[] selectionArgs = null;
		// In the three keyed branches, qy and bmmc are passed as LIKE patterns with no added
		// wildcards. So "%" matches all, a concrete value matches only itself, and "" matches only
		// empty values.
		if (input_type == 0) {
			if (bmmc=="全部联系人") {
				selection = " CH like ?";
				selectionArgs = new String[] { "%" + key + "%" };
			} else {
				selection = " CH like ? and ( QY like ? and BMMC like ? )";
				selectionArgs = new String[] { "%" + key + "%", qy, bmmc };
			}
		} else if (input_type == 1) {
			if (bmmc=="全部联系人") {
				selection = "JP like ? or QP like ?";
				selectionArgs = new String[] { "%" + key + "%",
						"%" + key.toUpperCase() + "%" };
			} else {
				selection = "(JP like ? or QP like ?) and ( QY like ? and BMMC like ?)";
				selectionArgs = new String[] { "%" + key + "%",
						"%" + key.toUpperCase() + "%", qy, bmmc };
			}
		} else if (input_type == 2) {
			if (bmmc=="全部联系人") {
				selection = "XM like ?";
				selectionArgs = new String[] { "%" + key + "%" };
			} else {
				selection = "XM like ? and ( QY like ? and BMMC like ?)";
				selectionArgs = new String[] { "%" + key + "%", qy, bmmc };
			}
		} else {

			// With empty text and bmmc "%", qy is wrapped in "%". A qy of "%" becomes "%%%", which
			// matches every row. Any other bmmc, including "", needs an exact BMMC match.
			if (bmmc=="全部联系人") {
				selection =null;
			} else if (bmmc.equals("%")) {
				selection = "QY like ?";
				selectionArgs = new String[] { "%" + qy + "%" };
			} else {
				selection = "QY like ? and BMMC = ?";
				selectionArgs = new String[] { "%" + qy + "%", bmmc };
			}

		}

		try {
			// Clearing in place lets the adapter, which holds this same list, see only the new
			// results. The user's own number (GlobalVariable.PHONE_NUMBER) is left out.
			aList.clear();
			dba.open();
			Cursor cur = dba.getContacts(columnsToReturn, selection,
					selectionArgs, null);
			if (cur.moveToFirst()) {
				do {
					String s_num = cur.getString(cur.getColumnIndex("CH"));
					String name = cur.getString(cur.getColumnIndex("XM"));
					String l_qp = cur.getString(cur.getColumnIndex("QP"));
					MyContacts temp = new MyContacts(name, s_num, l_qp);
					if(!s_num.equals(GlobalVariable.PHONE_NUMBER)){
						aList.add(temp);
					}
				} while (cur.moveToNext());
			}
			cur.close();
			dba.close();
		} catch (SQLiteException se) {
			Log.v("getContacts caught", se.getMessage());
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Removing any pending hide before posting again restarts the one-second timer, so the
		// letter stays visible while the finger moves.
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		handler.removeCallbacks(overlayThread);
		// 延迟一秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1000);
		// 判断选中
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			m_ListActivity.setSelection(position);
		}
	}

	/**
	 * A Runnable posted to the main-thread handler, not a separate thread. It hides the overlay
	 * letter.
	 */
	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * ListView的适配器
	 */
	class ContactsAdapter extends BaseAdapter {

		/**
		 * -1 means no row is highlighted; the row at this position gets a red background.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		private ArrayList<MyContacts> conList;

		/**
		 * Keeps the reference, so later refills of aList by searchContact show up after a data
		 * change or adapter reset.
		 */
		public void Set(ArrayList<MyContacts> list) {
			conList = list;
		}

		public int getCount() {
			return conList.size();
		}

		public MyContacts getItem(int arg0) {
			return conList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			// Reuses convertView when it already carries a ViewHolder tag; otherwise it inflates a
			// new row and tags it. The number field is always blanked and hidden.
			ViewHolder holder = null;
			View v = convertView;
			if (v != null && v.getTag() != null) {
				holder = (ViewHolder) v.getTag();
			} else {
				v = LayoutInflater.from(context).inflate(R.layout.muticontact_row,
						null);
				holder = new ViewHolder();
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
				v.setTag(holder);
			}

			// 获取数据中的联系人信息
			holder.mMyContacts = getItem(position);
			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText("");
			holder.mNumber.setVisibility(View.GONE);
			v.setTag(holder);
			// 为当前view设置颜色
			if (position == selectItem) {
				v.setBackgroundColor(Color.RED);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			// 当前联系人的拼音首字母
			String qp = "";
			// The section letter is the first character of l_qp. It stays "" when l_qp is empty.
			if (StringUtil.isNotEmpty(holder.mMyContacts.l_qp)) {
				try {
					qp = holder.mMyContacts.l_qp.substring(0, 1);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					qp = "#";
				}
			}
			// 获得上一个联系人的拼音首字母,当自己不是第一个联系人的时候
			if (position == 0) {
				// A header is shown at position 0 and wherever the letter differs from the
				// previous item's, read from aList. For example, "li", "liu", "wang" get headers
				// at 0 ("l") and 2 ("w").
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(qp);
			} else {
				String lastQP = "";
				try {
					if (StringUtil.isNotEmpty(aList.get(position - 1).l_qp)) {
						lastQP = aList.get(position - 1).l_qp.substring(0, 1);
					}
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					lastQP = "#";
				}
				// 设置显示分组的tv上面的条纹隐藏
				if (qp.equals(lastQP)) {
					holder.tv_catalog.setVisibility(View.GONE);
				} else {
					holder.tv_catalog.setVisibility(View.VISIBLE);
					holder.tv_catalog.setText(qp);
				}
			}

			// 设置checkbox是否选中
			CheckBox ck = (CheckBox) v.findViewById(R.id.cb);
			// The checkbox is set from hashMap_num on every bind, so recycled rows and re-filtered
			// lists show the right selection.
			if (hashMap_num.containsKey(holder.mMyContacts.s_num)) {
				ck.setChecked(true);
			} else {
				ck.setChecked(false);
			}

			return v;
		}

	}


	/**
	 * @param contactName
	 *            这个要保存联系人的名字。
	 * @param number
	 *            这个是要保存联系人的号码
	 * @说明：这是把联系人信息保存到手机的联系人数据库。
	 * @return 返回值为是否保存成功
	 */

	public boolean insert(String contactName, String number) {
		// A null name returns false without touching the contacts provider. Otherwise it inserts
		// an empty raw contact, takes its id, then adds a name row and a mobile phone row linked
		// by RAW_CONTACT_ID. Any exception returns false, but rows already inserted stay.
		if (contactName != null) {
			try {
				ContentValues values = new ContentValues();
				ContentResolver resolver = getContentResolver();
				Uri rawContactUri = resolver.insert(
						ContactsContract.RawContacts.CONTENT_URI, values);
				long rawContactId = ContentUris.parseId(rawContactUri);
				values.clear();

				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						contactName);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);

				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * 判断输入内容的“对象”
	 *
	 * @param input
	 * @return	如果为数字，返回0；如果为字母，返回1；如果含汉字，返回2；否则返回3
	 */
	int getInputType(String input) {

		// 声明正则表达式
		String regEx_name = "[\\u4e00-\\u9fa5]";// 正则表达式，汉字
		// Order matters: all digits comes first, then all ASCII letters, then any Chinese
		// character anywhere. For example, "138" gives 0, "li" gives 1, "李a" gives 2, and "a1" or
		// "" gives 3, since the anchored patterns need at least one character.
		String regEx_py = "^[A-Za-z]+$";// 正则表达式，拼音
		String regEx_number = "^\\d+$";// 正则表达式，数字
		// 声明部分变量
		Pattern p; // 正则表达式
		Matcher m; // 操作的字符串
		boolean result;

		// 编译正则表达式
		p = Pattern.compile(regEx_number);
		m = p.matcher(input);
		result = m.find();
		if (result) {
			return 0;
		}

		p = Pattern.compile(regEx_py);
		m = p.matcher(input);
		result = m.find();
		if (result) {
			return 1;
		}

		p = Pattern.compile(regEx_name);
		m = p.matcher(input);
		result = m.find();
		if (result) {
			return 2;
		} else {
			return 3;
		}

	}

	/**
	 * Returns the first index whose l_qp starts with s (case-sensitive). It returns 0 when nothing
	 * matches in a non-empty list, and 27 when the list is empty. For example, ["Li","Wang"] with
	 * "W" gives 1, and with "Z" gives 0.
	 */
	public int alphaIndexer(String s) {
		int position = 27;
		for (int i = 0; i < aList.size(); i++) {
			if (aList.get(i).l_qp.startsWith(s)) {
				position = i;
				break;
			} else {
				position = 0;
			}

		}
		return position;
	}

	/**
	 * One database row: name from XM, s_num from CH and l_qp from QP. l_qp drives section headers
	 * and letter jumps.
	 */
	private class MyContacts {

		public MyContacts(String n, String sn, String pn) {
			name = n;
			s_num = sn;
			l_qp = pn;
		}

		public String name;
		public String s_num;
		public String l_qp;

	};

}
