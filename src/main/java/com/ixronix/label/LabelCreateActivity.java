/*
 * Lets the user pick people from the local contacts database and passes the picked names and
 * numbers on as JSON. searchContact fills aList from the database, and the adapter shows that same
 * list. hashMap_num maps each picked number to its name, and the list checkboxes, the row of name
 * chips in ll_names, the select-all box and the count on tv_send all follow it. The group dialog
 * and the search box both re-run searchContact with the current qy/bmmc filters. On confirm, the
 * selection plus the user's own name and number is either returned to the caller or handed to
 * LabelSaveActivity.
 */
package com.ixronix.label;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.SpinnerELVDialog;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelCreateActivity extends Activity {
	static final int START_DOWNLOAD_CONTACTS = 1010;
	/**
	 * Current query result; the adapter keeps this same reference, so searchContact clearing and
	 * refilling it changes what the list shows.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
	MyDB dba;
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> member = new ArrayList<String>();

	Context context;
	ImageView ivBack;
	private EditText searchEdit;
	private TextView overlay;
	int m_position = 0;
	/**
	 * "%" used in a LIKE clause means no area filter; bmmc works the same for department.
	 */
	String qy = "%";
	String bmmc = "%";
	private OverlayThread overlayThread = new OverlayThread();
	private CheckBox cbBox = null;
	/**
	 * Position-to-checked flags, reset after every search because positions then point at new
	 * rows; the adapter draws checkboxes from hashMap_num, not from this map.
	 */
	private HashMap<Integer, Boolean> hashMap = null;
	/**
	 * Picked people keyed by phone number, so picking the same number twice keeps one entry; its
	 * size is the count shown on tv_send.
	 */
	private HashMap<String, String> hashMap_num = new HashMap<String, String>();
	public ProgressDialog myDialog = null;

	private TextView spinner;
	ImageView select;
	ImageView ivClear;
	SpinnerELVDialog spinnerELVDialog;
	ParamMng params;

	String str = "";
	String name = "";

	private ListView lv;
	private Handler handler = new Handler() {

	};
	private ContactsAdapter mContactsAdapter;
	TextView submit;
	private TextView tv_send;
	private LinearLayout ll_names;
	private HorizontalScrollView hscroll;
	private HashSet<String> hashset = new HashSet<String>();
	/**
	 * Read from the "ADD" extra; decides whether confirm returns a result to the caller or opens
	 * LabelSaveActivity.
	 */
	private boolean isADD = false;

	// 自己的词条类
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before any setup so a crash while building the screen also reaches this handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));

		setContentView(R.layout.label_create_activity);
		context = this;
		dba = new MyDB(this);
		// initView must run before getintent, which needs hscroll, tv_send and mContactsAdapter to
		// exist.
		initView();
		getintent();
	}

	/**
	 * 获取Intent的到在线词条的手机号与姓名
	 */
	private void getintent() {
		Intent i = getIntent();
		String strname = i.getStringExtra("name");
		String strphone = i.getStringExtra("phone");
		isADD = i.getBooleanExtra("ADD", false);

		// The "name" and "phone" extras are parallel JSON arrays, where index n of one pairs with
		// index n of the other; malformed JSON ends in a catch block and leaves nothing
		// preselected.
		try {
			JSONArray jname = new JSONArray(strname);
			JSONArray jphone = new JSONArray(strphone);

			if (jname.length() != 0) {

				hscroll.setVisibility(View.VISIBLE);
				Log.v("name_phone--->", strname + "____" + strphone);
				// The loop follows the phone array; optString gives "" for a missing name.
				// Example: names ["A","B"] and phones ["1","2"] give {1:A, 2:B}, two chips and the
				// label " 确定(2) ".
				for (int n = 0; n < jphone.length(); n++) {
					hashMap_num.put(jphone.optString(n), jname.optString(n));
					putName(jname.optString(n), jphone.optString(n));

				}
				if (hashMap_num.size() != 0) {
					tv_send.setText(" 确定(" + hashMap_num.size() + ") ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}

				// Redraws rows so those whose numbers are now in hashMap_num appear checked.
				mContactsAdapter.notifyDataSetChanged();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		ll_names = (LinearLayout) findViewById(R.id.ll_names);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
		lv = (ListView) findViewById(R.id.list);
		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);
		cbBox = (CheckBox) findViewById(R.id.cb_all);
		tv_send = (TextView) findViewById(R.id.tv_send);
		submit = (TextView) findViewById(R.id.tv_submit);
		searchEdit = (EditText) findViewById(R.id.muticontact_search_edit);
		ivClear = (ImageView) findViewById(R.id.muticontact_search_clear);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		hashMap = new HashMap<Integer, Boolean>();
		spinner = (TextView) findViewById(R.id.spinner1);
		select = (ImageView) findViewById(R.id.spinner_select);
		spinnerELVDialog = new SpinnerELVDialog(this);
		// "全部联系人" always comes first, followed by the area and department names that getGroup
		// adds.
		list.add("全部联系人");
		getGroup();
		lv.setTextFilterEnabled(true);
		lv.setCacheColorHint(0);
		mContactsAdapter = new ContactsAdapter();
		params = new ParamMng(context);
		params.init();

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row's position in aList. The state is read before it is flipped: an
				// unchecked row is added to the map and gets a chip, and a checked row loses its
				// chip (found by tag) and its map entry.
				CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.cb);

				Boolean boolean1 = checkBox.isChecked();
				if (!boolean1) {
					// 选中加名字
					hashMap_num.put(aList.get(arg2).s_num, aList.get(arg2).name);

					putName(aList.get(arg2).name, aList.get(arg2).s_num);
				// 在用户添加的选人控件添加名字

				} else {
					// 取消移除名字
					removeName(aList.get(arg2).s_num);
					hashMap_num.remove(aList.get(arg2).s_num);

				}
				checkBox.setChecked(!boolean1);
				hashMap.put(arg2, !boolean1 ? true : false);

				// The same count and chip-bar refresh follows every change to the selection.
				if (hashMap_num.size() != 0) {
					tv_send.setText(" 确定(" + hashMap_num.size() + ") ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}

			}
		});
		// First load uses empty text, which getInputType rates as type 3. With bmmc "%" that gives
		// the selection "QY like '%%%'".
		searchContact(searchEdit.getText().toString(), qy, bmmc);

		mContactsAdapter.Set(aList);

		// Every row starts unchecked in hashMap.
		for (int i = 0; i < aList.size(); i++) {
			hashMap.put(i, false);

		}
		lv.setAdapter(mContactsAdapter);

		initListener();
	}

	/**
	 * 传递用户自己名字
	 * 
	 * @param name
	 */
	private void putName(String name) {
		// This chip carries no tag, and clicking it only removes the view, leaving hashMap_num
		// untouched.
		final TextView tv_name = new TextView(context);

		// A 40dp circular chip with a 5dp gap on its left.
		LayoutParams params = new LayoutParams(StringUtil.dip2px(context, 40), StringUtil.dip2px(context, 40));
		params.gravity = Gravity.CENTER;
		params.leftMargin = StringUtil.dip2px(context, 5);
		tv_name.setGravity(Gravity.CENTER);
		tv_name.setBackgroundResource(R.drawable.cricle_shape_bg);
		tv_name.setTextColor(getResources().getColor(R.color.white));
		tv_name.setTextSize(12);
		tv_name.setLayoutParams(params);
		tv_name.setText(name);
		ll_names.addView(tv_name);

		tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_names.removeView(tv_name);
			}
		});

	}

	/**
	 * The phone number is stored as the chip's tag so removeName and the click handler can match
	 * it to its hashMap_num entry.
	 */
	private void putName(final String name, final String phone) {

		final TextView tv_name = new TextView(context);
		LayoutParams params = new LayoutParams(StringUtil.dip2px(context, 40), StringUtil.dip2px(context, 40));
		params.gravity = Gravity.CENTER;
		params.leftMargin = StringUtil.dip2px(context, 5);
		tv_name.setGravity(Gravity.CENTER);
		tv_name.setBackgroundResource(R.drawable.cricle_shape_bg);
		tv_name.setTextColor(getResources().getColor(R.color.white));
		tv_name.setTextSize(12);
		tv_name.setLayoutParams(params);
		tv_name.setText(name);
		tv_name.setTag(phone);
		ll_names.addView(tv_name);

		tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("click tv_name--->", tv_name.getTag() + "___" + name + "___" + phone);

				// The entry is dropped before notifyDataSetChanged so the matching row redraws
				// unchecked.
				hashMap_num.remove(tv_name.getTag().toString());

				mContactsAdapter.notifyDataSetChanged();

				ll_names.removeView(tv_name);

				if (hashMap_num.size() != 0) {
					tv_send.setText(" 确定(" + hashMap_num.size() + ") ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * 在用户添加的选人控件移除名字
	 * 
	 * @param phone
	 */
	private void removeName(String phone) {

		// Removes the first chip whose tag equals the number; the break stops after one removal.
		for (int i = 0; i < ll_names.getChildCount(); i++) {
			if (ll_names.getChildAt(i).getTag().toString().equals(phone)) {
				ll_names.removeViewAt(i);
				break;
			}
		}
	}

	private void initListener() {
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerELVDialog.show();
			}
		});

		// Checking selects every row of the current, possibly filtered, aList and skips making a
		// chip for numbers already picked, so no name gets two chips. Unchecking clears the whole
		// selection, including people picked under other filters or passed in through the Intent.
		cbBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < aList.size(); i++) {
						hashMap.put(i, true);
						if (!hashMap_num.containsKey(aList.get(i).s_num)) {
							putName(aList.get(i).name, aList.get(i).s_num);
						}
						hashMap_num.put(aList.get(i).s_num, aList.get(i).name);
					}
				} else {
					for (int i = 0; i < aList.size(); i++) {
						hashMap.put(i, false);
					}
					hashMap_num.clear();
					ll_names.removeAllViews();
				}
				if (hashMap_num.size() != 0) {
					tv_send.setText(" 确定(" + hashMap_num.size() + ") ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}
				mContactsAdapter.notifyDataSetChanged();
			}
		});

		// Null, empty and "全部联系人" become "%" (match any). "无部门人员" becomes "", so BMMC like ''
		// matches only rows with an empty department.
		spinnerELVDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				qy = spinnerELVDialog.qy;
				bmmc = spinnerELVDialog.bmmc;
				Log.v("分组旋转", "区域：" + qy + "  部门名称：" + bmmc + "  ___");

				if ((qy == null || qy.equals("")) || qy.equals("全部联系人")) {
					qy = "%";
				}

				if ((bmmc == null || bmmc.equals("")) || bmmc.equals("全部联系人")) {
					bmmc = "%";
				}

				if ((bmmc == null || bmmc.equals("")) || bmmc.contains("全部联系人")) {
					bmmc = "%";
				}

				if (bmmc.equals("无部门人员")) {
					bmmc = "";
				}

				// Example: qy "%" with bmmc "X" shows "全部联系人 —— X"; qy "A" with bmmc "" shows "A
				// —— 无部门人员".
				if (qy == "%" && bmmc == "%") {
					spinner.setText("全部联系人");
				} else if (qy == "%") {
					spinner.setText("全部联系人 —— " + bmmc);
				} else if (bmmc == "%" && qy != null) {
					spinner.setText("" + qy);
				} else if (bmmc == "") {
					spinner.setText(qy + " —— " + "无部门人员");
				} else {
					spinner.setText(qy + " —— " + bmmc);
				}
				// The list is re-queried with the new filters and the current search text, then
				// the adapter is re-attached.
				searchContact(searchEdit.getText().toString(), qy, bmmc);
				mContactsAdapter.Set(aList);
				lv.setAdapter(mContactsAdapter);
			}

		});

		ivClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().equals("")) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-queries. Checked state survives the new result because rows are
				// drawn from hashMap_num, keyed by number rather than position.
				searchContact(searchEdit.getText().toString(), qy, bmmc);
				mContactsAdapter.Set(aList);
				lv.setAdapter(mContactsAdapter);

				for (int i = 0; i < aList.size(); i++) {
					hashMap.put(i, false);

				}

			}
		});

		tv_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrays are filled in HashMap iteration order, then the user's own name and
				// number from ParamMng are appended. Example: {138…:A} gives name ["A", own name]
				// and phone ["138…", own number].
				JSONObject json = new JSONObject();
				JSONArray jname = new JSONArray();
				JSONArray jphone = new JSONArray();

				Iterator<String> iterator = hashMap_num.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = hashMap_num.get(key);
					jname.put(value);
					jphone.put(key);
				}

				jname.put("" + params.GetXM());
				jphone.put("" + params.GetPhoneNumber());

				try {
					json.put("phone", jphone);
					json.put("name", jname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With nothing picked, only a toast is shown and the screen stays open.
				if (hashMap_num.size() == 0) {
					Toast.makeText(context, "请选择人员", Toast.LENGTH_SHORT).show();
				} else if (isADD) {// 添加人员
					// 数据返回

					Intent i = new Intent();
					i.putExtra("json", json.toString());
					setResult(RESULT_OK, i);
					finish();
				} else {// 保存群组
						// 数据传输到跳转的下个界面
					Intent i = new Intent(context, LabelSaveActivity.class);
					i.putExtra("json", json.toString());
					startActivity(i);
					finish();
				}

			}
		});
	}

	/**
	 * After the first entry, appends non-empty QY values and then non-empty BMMC values. On an
	 * SQLite error the cursor (if opened) and the database are closed and the list keeps whatever
	 * was already added.
	 */
	public void getGroup() {
		Cursor c = null;
		try {
			dba.open();
			c = dba.getGroup("qy");

			if (c.moveToFirst()) {
				do {
					String str = c.getString(c.getColumnIndex("QY"));

					if (str.length() > 0) {
						list.add(str);
					}
				} while (c.moveToNext());
			}

			c.close();
			c = dba.getGroup("bmmc");

			if (c.moveToFirst()) {
				do {
					String str = c.getString(c.getColumnIndex("BMMC"));

					if (str.length() > 0) {
						list.add(str);
					}
				} while (c.moveToNext());
			}
			c.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
			if (c != null) {
				c.close();
			}
			dba.close();
		}

	}

	/**
	 * The column searched depends on the search text: digits search CH, letters search JP or the
	 * upper-cased text in QP, and text with a Han character searches XM. Rows whose CH equals
	 * GlobalVariable.PHONE_NUMBER are left out, so the user's own number is never listed.
	 */
	public void searchContact(String str, String qy, String bmmc) {
		Cursor c;
		// The type comes from the edit box's current text; the callers shown pass that same text
		// as str.
		int input_type = getInputType(searchEdit.getText().toString());
		// 转义单引号，避免搜索文字破坏SQL语句
		str = str.replace("'", "''");
		String[] columns = new String[] { "CH", "XM", "QP" };
		String selection = null;

		// The group clause uses AND, so a row matches only if both its area and its department fit.
		// With qy "%", QY like '%' matches any non-null QY.
		if (input_type == 0) {
			if (bmmc == "全部联系人") {
				selection = " CH like '%" + str + "%'";
			} else {
				selection = " CH like '%" + str + "%' and ( QY like '" + qy + "' and BMMC like '" + bmmc + "' )";
			}

		} else if (input_type == 1) {
			if (bmmc == "全部联系人") {
				selection = "JP like '%" + str + "%'or QP like '%" + str.toUpperCase() + "%'";
			} else {
				selection = "( JP like '%" + str + "%' or QP like '%" + str.toUpperCase() + "%' ) and ( QY like '" + qy
						+ "' and BMMC like '" + bmmc + "')";
			}

		} else if (input_type == 2) {
			if (bmmc == "全部联系人") {
				selection = "XM like '%" + str + "%'";
			} else {
				selection = "XM like '%" + str + "%' and ( QY like '" + qy + "' and BMMC like '" + bmmc + "')";
			}

		} else {
			// Mixed input such as "a1" matches no type, so the search text is ignored and only the
			// group filter applies.
			if (bmmc == "全部联系人") {
				selection = null;
			} else if (bmmc.equals("%")) {
				selection = "QY like '%" + qy + "%'";
			} else {
				selection = "QY like '%" + qy + "%' and BMMC = '" + bmmc + "'";
			}

		}

		// No arguments are bound; every value is already written into the selection string.
		String[] selectionArgs = null;
		try {
			// The list is cleared before the query, so an SQLite error leaves it empty.
			aList.clear();

			dba.open();
			c = dba.getContacts(columns, selection, selectionArgs, null);

			if (c.moveToFirst()) {
				do {
					String ch = c.getString(c.getColumnIndex("CH"));
					String xm = c.getString(c.getColumnIndex("XM"));
					String qp = c.getString(c.getColumnIndex("QP"));
					MyContacts tmp = new MyContacts(xm, ch, qp);
					if (!ch.equals(GlobalVariable.PHONE_NUMBER)) {
						aList.add(tmp);
					}
				} while (c.moveToNext());
			}
			c.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}

	}

	/**
	 * Returns the index of the first row whose QP starts with s. If no row matches it returns 0,
	 * and with an empty list it returns 27.
	 */
	public int alphaIndexer(String s) {
		int position = 27;
		for (int i = 0; i < aList.size(); i++) {
			if (aList.get(i).l_qp.startsWith(s)) {
				position = i;
				break;
			} else
				position = 0;
		}
		return position;
	}

	/**
	 * A null name returns false before the provider is touched.
	 */
	public boolean insert(String name, String PhoneNumber) {
		if (name == null) {
			return false;
		}

		try {
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();

			// An empty raw contact is created first, and its id links the name row and the
			// mobile-number row inserted next; any exception along the way returns false.
			Uri rawContactUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);

			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
			cr.insert(ContactsContract.Data.CONTENT_URI, values);

			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, PhoneNumber);
			cr.insert(ContactsContract.Data.CONTENT_URI, values);

			return true;

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Digits-only gives 0 ("138"), letters-only gives 1 ("zhang"), any Han character anywhere
	 * gives 2, and anything else gives 3 ("a1", "").
	 */
	int getInputType(String str) {
		String regEx_name = "[\\u4e00-\\u9fa5]";
		String regEx_py = "^[A-Za-z]+$";
		String regEx_number = "^\\d+$";

		/** 判断是否是数字 */
		Pattern p = Pattern.compile(regEx_number);
		Matcher m = p.matcher(str);
		boolean result = m.find();
		if (result) {
			return 0;
		}

		/** 判断是否是拼音 */
		p = Pattern.compile(regEx_py);
		m = p.matcher(str);
		result = m.find();
		if (result) {
			return 1;
		}

		/** 判断是否是汉字 */
		p = Pattern.compile(regEx_name);
		m = p.matcher(str);
		result = m.find();
		if (result) {
			return 2;
		}

		return 3;
	}

	public class ViewHolder {
		MyContacts mMyContacts;
		TextView mName;
		TextView mNumber;
		TextView tv_catalog;

	}

	class ContactsAdapter extends BaseAdapter {
		private ArrayList<MyContacts> conList;
		/**
		 * -1 means no row is highlighted; the row at this position gets a red background.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void Set(ArrayList<MyContacts> list) {
			conList = list;
		}

		public int getCount() {
			return conList.size();
		}

		public MyContacts getItem(int position) {
			return conList.get(position);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;

			ViewHolder holder;

			// A recycled view is reused only if it already carries a holder; otherwise the row
			// layout is inflated.
			if (v == null || v.getTag() == null) {

				v = LayoutInflater.from(context).inflate(R.layout.muticontact_row, null);

				holder = new ViewHolder();
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.mMyContacts = getItem(position);

			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText("");
			holder.mNumber.setVisibility(View.GONE);
			
			/***
			 * 设置拼音首字母分类
			 */
			v.setTag(holder);

			if (position == selectItem) {
				v.setBackgroundColor(0xffff0000);
			} else {
				v.setBackgroundColor(0x00000000);
			}

			// A header letter is shown on row 0 and wherever the first letter of QP differs from
			// the previous row's. Example: QP "LI", "LIU", "MA" shows L on row 0 and M on row 2.
			// An empty QP on the previous row counts as "#".
			String catalog = "";
			if (StringUtil.isNotEmpty(holder.mMyContacts.l_qp)) {
				try {
					catalog = holder.mMyContacts.l_qp.substring(0, 1);// 获取拼音首字母
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					catalog = "#";
				}
			}				
			if (position == 0) {
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);
			} else {
				String lastCatalog;				
				try {
					 lastCatalog= aList.get(position - 1).l_qp.substring(0, 1);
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

			// The checkbox is set from hashMap_num every time, so recycled rows and re-queried
			// lists still show the right state.
			if (hashMap_num.containsKey(holder.mMyContacts.s_num)) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}

			return v;

		}// end get view

	}// end collection adapter

	/**
	 * Hides the letter overlay; it touches a view, so it has to run on the UI thread.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

}
