/*
 * Shows the local contact directory as a checkable list with letter headers, lets the user narrow
 * it by typed text and by a region/department choice, and shares with the checked people.
 * searchContact rebuilds aList from MyDB with a LIKE query whose columns depend on getInputType,
 * and skips numbers held in RoomInfoActivity.mList; ContactsAdapter renders that same list object.
 * Checking rows fills hashMap_num (number to name), which submit joins into the static str and
 * name before a confirmation dialog. confirmListener then calls the server with those numbers and,
 * when a response object arrives, texts msg to each number.
 */
package com.ixronix.ContactsPlus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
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

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.RoomInfoActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedActivity extends ListActivity implements
		MySideBar.OnTouchingLetterChangedListener {
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> member = new ArrayList<String>();
	/**
	 * Per-position check flags; row checkboxes are drawn from hashMap_num, not from this map.
	 */
	int m_position = 0;
	ImageView select;

	TextView submit;
	Context context;
	MyDB dba;
	private TextView spinner;
	SpinnerELVDialog spinnerELVDialog;
	/**
	 * SQL LIKE wildcard, so the starting filter matches any region and any department.
	 */
	String qy = "%";
	String bmmc = "%";

	// 声明右边的sidebar组件
	private MySideBar myView;
	// 声明中间显示字母的TextView
	private TextView overlay;
	// 隐藏中间字母的任务
	private OverlayThread overlayThread = new OverlayThread();

	private CheckBox cbBox = null;
	private HashMap<Integer, Boolean> hashMap = null;
	/**
	 * Keyed by phone number, so two rows with the same number share one entry and the later name
	 * wins.
	 */
	private HashMap<String, String> hashMap_num = new HashMap<String, String>();
	private ListActivity m_ListActivity;
	private Handler handler = new Handler() {

	};
	private EditText searchEdit;
	ImageView ivClear;
	ImageView ivBack;

	private ContactsAdapter mContactsAdapter;

	/**
	 * Comma-joined selected numbers and names, rebuilt by submit and read by confirmListener when
	 * the request is sent.
	 */
	public static String str = "";

	public static String name = "";

	private static final String ACTION_SMS_SEND = "com.ixronix.msg.send";

	private static final String ACTION_SMS_DELIVERY = "com.ixronix.sms.delivery";

	// 声明短信接收的action
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

	ParamMng params;

	static final int START_DOWNLOAD_CONTACTS = 1010;

	public ProgressDialog myDialog = null;

	int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installs a process-wide handler, so uncaught exceptions on any thread go to
		// MyUncaughtExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));

		setContentView(R.layout.share_activity);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		m_ListActivity = this;
		context = this;
		count = getIntent().getIntExtra("count", 101);

		dba = new MyDB(this);

		myView = (MySideBar) findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);

		cbBox = (CheckBox) findViewById(R.id.cb_all);
		submit = (TextView) findViewById(R.id.tv_submit);

		searchEdit = (EditText) findViewById(R.id.muticontact_search_edit);
		ivClear = (ImageView) findViewById(R.id.muticontact_search_clear);

		ivBack = (ImageView) findViewById(R.id.createroom_iv_back);

		hashMap = new HashMap<Integer, Boolean>();

		spinner = (TextView) findViewById(R.id.spinner1);
		spinnerELVDialog = new SpinnerELVDialog(this);
		select = (ImageView) findViewById(R.id.spinner_select);
		// The entry "全部联系人" goes first, ahead of the region and department values that getGroup
		// appends.
		list.add("全部联系人");
		getGroup();

		mContactsAdapter = new ContactsAdapter();

		// 初始化参数管理器
		params = new ParamMng(context);
		// ParamMng must be initialised before confirmListener runs, because it reads the user's
		// own number from it.
		params.init();
		params.refresh();

		/** 以下方法，传递号码 */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The state is read before toggling. An unchecked row adds number to name, a
				// checked row removes its number, and then the box flips.
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb);
				Boolean currentChecked = checkbox.isChecked();
				if (!currentChecked) {
					hashMap_num.put(aList.get(position).s_num,
							aList.get(position).name);
				} else {
					hashMap_num.remove(aList.get(position).s_num);
				}
				checkbox.setChecked(!currentChecked);
				hashMap.put(position, currentChecked ? false : true);
			}
		});
		/** 传递结束 */

		searchContact(searchEdit.getText().toString(), qy, bmmc);

		// The adapter keeps a reference to aList, so later searches that clear and refill aList
		// change what it shows.
		mContactsAdapter.Set(aList);

		for (int i = 0; i < aList.size(); i++) {
			hashMap.put(i, false);
		}
		m_ListActivity.setListAdapter(mContactsAdapter);

		initListener();

	}

	void initListener() {
		// 弹出查询列表
		spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerELVDialog.show();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				spinnerELVDialog.show();
			}
		});
		cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking selects every visible row, while unchecking clears all selections,
				// including those made under an earlier filter.
				if (isChecked) {

					for (int i = 0; i < aList.size(); i++) {
						hashMap.put(i, true);
						hashMap_num.put(aList.get(i).s_num, aList.get(i).name);
					}

				} else {
					for (int i = 0; i < hashMap.size(); i++) {
						hashMap.put(i, false);
					}
					hashMap_num.clear();
				}

				mContactsAdapter.notifyDataSetChanged();

			}
		});

		// 分组列表DIalog
		spinnerELVDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {

						qy = spinnerELVDialog.qy;
						bmmc = spinnerELVDialog.bmmc;
						Log.v("分组旋转", "区域：" + qy + "  部门名称：" + bmmc + "  ___");

						// Null, empty or "全部联系人" becomes the "%" wildcard. "无部门人员" becomes "",
						// which the plain-text query matches with an exact BMMC = '' for people
						// with no department.
						if (qy == null || qy.equals("")
								|| qy.equals("全部联系人")) {
							qy = "%";
						}
						if (bmmc == null || bmmc.equals("")
								|| bmmc.equals("全部联系人")) {
							bmmc = "%";
						}
						if (bmmc == null || bmmc.equals("")
								|| bmmc.contains("全部联系人")) {
							bmmc = "%";
						}
						if (bmmc.equals("无部门人员")) {
							bmmc = "";
						}

						// Picks the label from the values just set. For example, qy "%" with bmmc
						// "X" gives "全部联系人 —— X", and qy "R" with bmmc "" gives "R —— 无部门人员".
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
						searchContact(searchEdit.getText().toString(), qy, bmmc);

						mContactsAdapter.Set(aList);
						m_ListActivity.setListAdapter(mContactsAdapter);

					}
				});

		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchEdit.setText("");
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				searchContact(searchEdit.getText().toString(), qy, bmmc);

				mContactsAdapter.Set(aList);
				m_ListActivity.setListAdapter(mContactsAdapter);
				
				// Resets the per-position flags for the new rows; hashMap_num keeps earlier
				// selections, so matching rows still show as checked.
				for (int i = 0; i < aList.size(); i++) {
					hashMap.put(i, false);
				}
				
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				// The clear icon is visible only while the search field holds text.
				if (!s.toString().equals("")) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				str = "";
				name = "";
				member.clear();
				// Joins the selected entries in HashMap iteration order. For example,
				// {"111":"A","222":"B"} yields str "111,222" and name "A,B" after the trailing
				// comma is trimmed.
				Iterator iter = hashMap_num.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					str += (String) key + ",";
					name += (String) val + ",";
					member.add((String) key);
				}

				if (str.length() > 0) {
					str = str.substring(0,
							str.length() - 1);
					name = name.substring(0,
							name.length() - 1);
					Log.v("number list", str);
				}

				// Checked in order: no selection shows a toast, no network shows a toast, and
				// otherwise the names are shown for confirmation.
				if (str.equals("")) {
					Toast.makeText(m_ListActivity, "请选择要分享的成员",
							Toast.LENGTH_SHORT).show();
				} else if (!NetStatus.isConnecting(context)) {
					Toast.makeText(m_ListActivity, "网络异常", Toast.LENGTH_SHORT)
							.show();
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(m_ListActivity)
							.setTitle("你确定分享给了以下成员吗")
							.setMessage(name)
							.setPositiveButton("确定",  confirmListener)
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();

				}

			}
		});
	}
	
	
	  /**
	   * Sends fxr (own number) and bfxr (the comma-joined selection) as a GET through
	   * MyNetProcess. On completion, a non-null response object triggers one SMS of msg per number
	   * split from str. The progress dialog is dismissed and the activity finished in both cases.
	   */
	  DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {

	            final String url = "http://" + GlobalVariable.IP
						+ GlobalVariable.PORT + "/" + GlobalVariable.COM
						+ "/servlet/BaseQuestServ?ACTION=SET_FXYL&fxr="
						+ params.GetPhoneNumber()
						+ "&bfxr=" + str;

				Log.v("url", url);
	         
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("fxr", "" + params.GetPhoneNumber());
				param.put("bfxr", str);
				 
				
			new ProgressDialog(m_ListActivity);
			final ProgressDialog dialog1 = ProgressDialog
					.show(m_ListActivity, "系统提示", "正在发送信息,请勿关闭");
				
				MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (object != null) {
							Log.v("add new member", object.toString());
							
							String[] number = str.split(",");
							for (int i = 0; i < number.length; i++) {
								// msg is a String, so this resolves to the String overload of
								// sendSms.
								sendSms(number[i], msg);
							}
							
						} else {
							Log.v("add new member", "没有返回json");
						}
						dialog1.dismiss();
						finish();
					}
				});
		mnp.doGet(url, context);

	        }
	  };

	/**
	 * Converts the number to text and sends one SMS. The sent and delivery broadcasts use the
	 * ACTION_SMS_SEND and ACTION_SMS_DELIVERY actions.
	 */
	private void sendSms(int number, String cocntent) {
		String smsBody = cocntent;
		String smsAddress = number + "";

		SmsManager smsMag = SmsManager.getDefault();
		Intent sendIntent = new Intent(ACTION_SMS_SEND);
		PendingIntent sendPI = PendingIntent
				.getBroadcast(this, 0, sendIntent, 0);

		Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
				deliveryIntent, 0);

		smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI, deliverPI);

	}

	private void sendSms(String numbers, String content) {

		SmsManager smsMag = SmsManager.getDefault();
		Intent sendIntent = new Intent(ACTION_SMS_SEND);
		PendingIntent sendPI = PendingIntent
				.getBroadcast(this, 0, sendIntent, 0);

		Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
				deliveryIntent, 0);

		// 70 characters is one SMS in UCS-2 encoding, which Chinese text needs. Longer content is
		// divided, and each part goes out in its own sendMultipartTextMessage call with a
		// one-element list.
		if (content.length() > 70) {
			ArrayList<String> msgs = smsMag.divideMessage(content);
			for (String msg : msgs) {
				Log.v("send msg", msg + "  " + numbers);
				ArrayList<String> ss = new ArrayList<String>();
				ss.add(msg);
				smsMag.sendMultipartTextMessage(numbers, null, ss, null, null);
			}

		} else {
			ArrayList<String> ss = new ArrayList<String>();
			ss.add(content);
			smsMag.sendTextMessage(numbers, null, content, null, null);

		}

	}

	/**
	 * Returns the SUCCESS flag. Only when it is true are the MSG fields roomJID, roomdes,
	 * roomPassword and roomtitle stored as a local room row. Malformed JSON returns false.
	 */
	public boolean insertRoom(String jsonString) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(jsonString);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				JSONObject j = json.optJSONObject("MSG");
				dba.open();
				ContentValues values = new ContentValues();
				values.put("Jid", j.optString("roomJID"));
				values.put("Des", j.optString("roomdes"));
				values.put("PassWord", j.optString("roomPassword"));
				values.put("Title", j.optString("roomtitle"));
				dba.insertDBRoom(values);
				dba.close();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Appends the distinct QY values first and then the BMMC values, skipping empty strings. The
	 * database is closed in finally even when a query fails.
	 */
	public void getGroup() {
		try {

			dba.open();

			Cursor c = dba.getGroup("qy");
			if (c.moveToFirst()) {
				do {
					String value = c.getString(c.getColumnIndex("QY"));
					if (value.length() > 0) {
						list.add(value);
					}

				} while (c.moveToNext());
			}

			c.close();
			c = dba.getGroup("bmmc");
			if (c.moveToFirst()) {
				do {
					String value = c.getString(c.getColumnIndex("BMMC"));
					if (value.length() > 0) {
						list.add(value);
					}

				} while (c.moveToNext());
			}

			c.close();

		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		} finally {
			dba.close();
		}

	}

	/**
	 * Chooses the match column from getInputType: digits search CH, letters search JP or QP (as
	 * typed and upper-cased), and Chinese searches XM, each combined with LIKE filters on QY and
	 * BMMC. Any other text, including an empty field, filters only by region and department.
	 */
	public void searchContact(String keyword, String qy, String bmmc) {

		int input_type = getInputType(searchEdit.getText().toString());
		String columns[] = new String[] { "CH", "XM", "QP", "DH" };

		String selection = null;
		String selectionArgs[] = null;

		if (input_type == 0) {// 电话号码
			if (bmmc == "全部联系人") {
				selection = " CH like ?";
				selectionArgs = new String[] { "%" + keyword + "%" };
			} else {
				selection = " CH like ? and ( QY like ? and BMMC like ? )";
				selectionArgs = new String[] { "%" + keyword + "%", qy, bmmc };
			}

		} else if (input_type == 1) {// 英文
			if (bmmc == "全部联系人") {
				selection = "JP like ? or QP like ?";
				selectionArgs = new String[] { "%" + keyword + "%",
						"%" + keyword.toUpperCase() + "%" };
			} else {
				selection = "( JP like ? or QP like ? ) and ( QY like ? and BMMC like ?)";
				selectionArgs = new String[] { "%" + keyword + "%",
						"%" + keyword.toUpperCase() + "%", qy, bmmc };
			}

		} else if (input_type == 2) {// 汉字
			if (bmmc == "全部联系人") {
				selection = "XM like ?";
				selectionArgs = new String[] { "%" + keyword + "%" };
			} else {
				selection = "XM like ? and ( QY like ? and BMMC like ?)";
				selectionArgs = new String[] { "%" + keyword + "%", qy, bmmc };
			}

		} else {

			if (bmmc == "全部联系人") {
				selection = null;
			} else if (bmmc.equals("%")) {
				selection = "QY like ?";
				selectionArgs = new String[] { "%" + qy + "%" };
			} else {
				selection = "QY like ? and BMMC = ?";
				selectionArgs = new String[] { "%" + qy + "%", bmmc };
			}
		}

		try {

			// aList is cleared before the query, so a failed query leaves the list empty rather
			// than stale.
			aList.clear();

			dba.open();

			Cursor c = dba.getContacts(columns, selection, selectionArgs,
					null);
			if (c.moveToFirst()) {
				do {
					c.getString(c.getColumnIndex("CH"));
					String dh = c.getString(c.getColumnIndex("DH"));
					String xm = c.getString(c.getColumnIndex("XM"));
					String qp = c.getString(c.getColumnIndex("QP"));

					MyContacts tmp = new MyContacts(xm, dh, qp);
					// isExist returns true when the number is not in RoomInfoActivity.mList, so
					// people already listed there are left out.
					if (isExist(dh))
						aList.add(tmp);
				} while (c.moveToNext());
			}

			c.close();

			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
	}

	/**
	 * Linear scan; returns false on the first equal number and true otherwise, including when
	 * mList is empty.
	 */
	public boolean isExist(String phoneNumber) {
		boolean flag = true;
		for (int i = 0; i < RoomInfoActivity.mList.size(); i++) {
			if (phoneNumber.equals(RoomInfoActivity.mList.get(i))) {
				flag = false;
				break;
			}
		}

		return flag;
	}

	/**
	 * Renders a list object shared by reference through Set; selectItem marks one row with a red
	 * background.
	 */
	class ContactsAdapter extends BaseAdapter {
		private ArrayList<MyContacts> conList;
		private int selectItem = -1; // 当前选中的列表项

		/**
		 * 设置选中的列表项
		 * 
		 * @param i
		 */
		public void setSelectItem(int i) {
			selectItem = i;
		}

		public void Set(ArrayList<MyContacts> list) {
			conList = list;
		}

		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public MyContacts getItem(int position) {
			return conList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row
			// is inflated.
			if (v == null || v.getTag() == null) {

				v = LayoutInflater.from(context).inflate(
						R.layout.muticontact_row, null);
				holder = new ViewHolder();
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);

				v.setTag(holder);

			} else {

				holder = (ViewHolder) v.getTag();

			}

			holder.mMyContacts = (MyContacts) getItem(position);
			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText("");
			holder.mNumber.setVisibility(View.GONE);
			v.setTag(holder);

			if (position == selectItem) {
				v.setBackgroundColor(0xFFFF0000);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			String catalog = "";

			// The header letter is the first character of l_qp; an empty l_qp leaves it "".
			if (StringUtil.isNotEmpty(holder.mMyContacts.l_qp)) {
				try {
					catalog = holder.mMyContacts.l_qp.substring(0, 1);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					catalog = "#";
				}
			}

			// Row 0 always shows its header. Later rows show it only when the letter differs from
			// the previous row's, so "zhang" after "zhao" hides it. An empty previous l_qp counts
			// as "#".
			if (position == 0) {
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);
			} else {
				String lastCatalog = "";
				try {
					lastCatalog = aList.get(position - 1).l_qp.substring(0, 1);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					lastCatalog = "#";
				}

				if (catalog.equals(lastCatalog)) {
					holder.tv_catalog.setVisibility(View.GONE);
				} else {
					holder.tv_catalog.setVisibility(View.VISIBLE);
					holder.tv_catalog.setText(catalog);
				}
			}

			CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb);

			// Checkbox state comes from hashMap_num by phone number, so a selection survives
			// filtering and view recycling.
			if (hashMap_num.containsKey(holder.mMyContacts.s_num)) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}

			return v;
		}

	}

	public class ViewHolder {
		MyContacts mMyContacts;

		TextView mName;
		TextView mNumber;
		TextView tv_catalog;
	}

	/**
	 * Creates an empty raw contact, then attaches a structured-name row and a mobile-phone row to
	 * its id. Returns false for a null name or for any exception raised along the way.
	 */
	public boolean insert(String name, String PhoneNumber) {
		if (name != null)
			try {
				ContentResolver cr = getContentResolver();
				ContentValues values = new ContentValues();

				Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
				long rawContactId = ContentUris.parseId(rawContactUri);

				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.DISPLAY_NAME, name);
				cr.insert(Data.CONTENT_URI, values);

				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				values.put(Phone.NUMBER, PhoneNumber);
				cr.insert(Data.CONTENT_URI, values);

				return true;
			} catch (Exception ex) {
				return false;
			}

		return false;
	}

	// 隐藏中间显示的字母
	private class OverlayThread implements Runnable {

		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Each touch cancels the pending hide and reschedules it, so the letter stays on screen until
	 * 1000 ms after the last change.
	 */
	public void onTouchingLetterChanged(final String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		handler.removeCallbacks(overlayThread);
		// 这段时间把字母显示在中央中央的时间
		handler.postDelayed(overlayThread, 1000);
		// 判断选中
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			// 滑动到对应项
			m_ListActivity.setSelection(position);
		}
	}

	// 在listadapter中通过字母进行定位
	public int alphaIndexer(String s) {
		// Returns the first index whose l_qp starts with s. If nothing matches in a non-empty list
		// it returns 0, and an empty list returns 27.
		int x = 27;
		for (int i = 0; i < aList.size(); i++) {
			if (aList.get(i).l_qp.startsWith(s)) {
				x = i;
				break;
			} else
				x = 0;
		}
		return x;
	}

	private class MyContacts {
		public String name;
		public String s_num;
		public String l_qp;

		public MyContacts(String n, String sn, String qp) {
			name = n;
			s_num = sn;
			l_qp = qp;
		}

	}

	/**
	 * Tried in order: digits only gives 0 ("138"), ASCII letters only gives 1 ("zhang"), any
	 * Chinese character anywhere gives 2 ("张a"), and anything else, including "", gives 3.
	 */
	int getInputType(String input) {
		String regEx_name = "[\\u4e00-\\u9fa5]"; // 汉字
		String regEx_py = "^[A-Za-z]+$"; // 英文输入
		String regEx_number = "^\\d+$"; // 电话号码
		Pattern p = Pattern.compile(regEx_number);
		Matcher m = p.matcher(input);
		boolean result = m.find();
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
		}

		return 3;

	}
	private String msg = "示例集团下载就送30M流量  安卓下载地址：http://download.example/middle/dh.apk\n苹果下载地址：\nhttps://itunes.apple.com/app/remote/idAPP_ID_PLACEHOLDER?mt=8  --来自示例集团";

}
