/*
 * Lets the user pick one contact, or several, from a local contacts table and hands their numbers
 * and names back to the calling screen as a result. onCreate wires the views and loads region and
 * department names through getGroup. It then either fills the list at once through searchContact
 * or, when a "src" extra is given, first fetches a set of allowed numbers into ableset. Every
 * filter change (search text, or closing the region/department dialog) reruns searchContact, which
 * rebuilds aList in place and rebinds the shared ContactsAdapter. Picks live in hashMap_num keyed
 * by number, so they survive re-filtering; submit, or a tap in single mode, fills memberIds and
 * name, and confirmListener returns them with RESULT_OK.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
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

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicePeopleActivity extends ListActivity implements
		MySideBar.OnTouchingLetterChangedListener {

	Context context;
	MyDB dba;
	/**
	 * Filled in onCreate: first the all-contacts label, then each non-empty region name and each
	 * non-empty department name from getGroup.
	 */
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Numbers of the picked contacts, cleared and rebuilt on each submit tap.
	 */
	ArrayList<String> member = new ArrayList<String>();
	int m_position = 0;
	/**
	 * Both values are used as SQL LIKE patterns in searchContact, where "%" matches any value.
	 */
	String qy = "%"; // 默认为所有区域
	String bmmc = "%";// 默认为所有部门
	private OverlayThread overlayThread = new OverlayThread();
	private CheckBox cbBox = null;
	/**
	 * Maps list position to checked state; positions index the current aList, so the map is reset
	 * to false after each re-filter.
	 */
	private HashMap<Integer, Boolean> hashMap = null;
	/**
	 * Maps contact number to name for every picked contact; getView and submit read checks from
	 * here rather than from hashMap.
	 */
	private HashMap<String, String> hashMap_num = new HashMap<String, String>();// 电话号码列表
	public ProgressDialog myDialog = null;
	/**
	 * Comma-joined numbers and names sent back by confirmListener under "id" and "name".
	 */
	String memberIds = "";
	String name = "";
	private ListActivity m_ListActivity;

	private String src = null;
	/**
	 * Numbers allowed by the server reply in getAbleMember; while empty, searchContact keeps every
	 * row.
	 */
	private HashSet<String> ableset = new HashSet<String>();
	/**
	 * From the "one" extra: true means a single tap picks one contact and the checkboxes are
	 * hidden.
	 */
	private boolean isOne = false;
	// 显示当前的挑选
	private TextView spinner;
	ImageView ivClear, ivBack;
	TextView submit;
	ParamMng params;
	private EditText searchEdit;
	ImageView select;

	SpinnerELVDialog spinnerELVDialog;

	private ContactsAdapter mContactsAdapter;

	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();// 联系人列表

	private MySideBar myView;
	private TextView overlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));
		setContentView(R.layout.choice_people_activity);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		m_ListActivity = this;
		context = this;
		// When this extra is empty, the list loads straight from the local table; otherwise it is
		// passed to doGet and loading waits for the reply.
		src = getIntent().getStringExtra("src");

		isOne = getIntent().getBooleanExtra("one", false);
		dba = new MyDB(this);
		// 导航栏设置

		myView = (MySideBar) findViewById(R.id.myView);
		// 设置导航栏滑动事件
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);

		cbBox = (CheckBox) findViewById(R.id.cb_all);

		if (isOne) {
			cbBox.setVisibility(View.GONE);
		}
		submit = (TextView) findViewById(R.id.tv_submit);
		searchEdit = (EditText) findViewById(R.id.muticontact_search_edit);
		ivClear = (ImageView) findViewById(R.id.muticontact_search_clear);

		ivBack = (ImageView) findViewById(R.id.createroom_iv_back);
		hashMap = new HashMap<Integer, Boolean>();

		spinner = (TextView) findViewById(R.id.spinner1);
		select = (ImageView) findViewById(R.id.spinner_select);
		spinnerELVDialog = new SpinnerELVDialog(this);

		// The all-contacts label goes first, so getGroup's region and department names follow it.
		list.add("全部联系人");
		lv.setCacheColorHint(0); // 设置拖动背景色透明
		// Needs dba, created above, because getGroup opens and closes it.
		getGroup();
		mContactsAdapter = new ContactsAdapter();
		params = new ParamMng(context);
		params.init();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single mode: the tapped row becomes the whole result and a confirm dialog shows
				// its name.
				if (isOne) {
					memberIds = aList.get(position).s_num;
					name = aList.get(position).name;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							m_ListActivity)
							.setTitle("你确定选择以下人员？")
							.setMessage(name)
							.setPositiveButton("确定", confirmListener)
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
					// checked holds the state before the toggle, so an unchecked row is added to
					// the picks and a checked one removed.
					Boolean checked = checkBox.isChecked();
					if (!checked) {
						hashMap_num.put(aList.get(position).s_num,
								aList.get(position).name);
					} else {
						hashMap_num.remove(aList.get(position).s_num);
					}
					checkBox.setChecked(!checked);
					hashMap.put(position, checked ? false : true);
				}
			}
		});
		if (!StringUtil.isEmpty(src)) {
			getAbleMember();
		} else {
			searchContact(searchEdit.getText().toString(), qy, bmmc);
			mContactsAdapter.Set(aList);
			for (int i = 0; i < aList.size(); i++) {
				hashMap.put(i, false);
			}
			m_ListActivity.setListAdapter(mContactsAdapter);
			Toast.makeText(context, "请选人", Toast.LENGTH_SHORT).show();
		}

		initListener();
	}

	/**
	 * Loads the allowed numbers, then fills the list. A reply such as
	 * {"SUCCESS":true,"MSG":["1001","1002"]} puts both numbers in ableset, so only those rows
	 * appear. On a failed request, a false SUCCESS or a JSON error, no list is loaded.
	 */
	private void getAbleMember() {
		MyNetProcess mNetProcess = new MyNetProcess();
		mNetProcess
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess && object != null) {
							Log.v("getmember->", object.toString() + "");
							try {
								JSONObject json = new JSONObject(
										object.toString());
								if (json.optBoolean("SUCCESS")) {
									JSONArray jarray = json
											.getJSONArray("MSG");
									for (int i = 0; i < jarray.length(); i++) {
										ableset.add(jarray.optString(i));
									}
									// Runs only after ableset is filled, so searchContact already
									// applies the filter.
									searchContact(searchEdit.getText()
											.toString(), qy, bmmc);
									mContactsAdapter.Set(aList);
									for (int i = 0; i < aList.size(); i++) {
										hashMap.put(i, false);
									}
									m_ListActivity
											.setListAdapter(mContactsAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}).doGet(src, m_ListActivity);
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

		// Checking adds every row of the current aList to the picks; unchecking clears hashMap_num
		// entirely, including picks made under other filters.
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
		// Reads the region and department chosen in the dialog, turns them into LIKE patterns,
		// updates the label and reruns the search.
		spinnerELVDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				qy = spinnerELVDialog.qy;
				bmmc = spinnerELVDialog.bmmc;

				Log.v("分组旋转", "区域：" + qy + "  部门名称：" + bmmc + "  ___");

				// Null, empty or the all-contacts label become "%", so that field no longer
				// narrows the search.
				if (qy == null || qy.equals("") || qy.equals("全部联系人")) {
					qy = "%";
				}
				if (bmmc == null || bmmc.equals("") || bmmc.equals("全部联系人")) {
					bmmc = "%";
				}
				if (bmmc == null || bmmc.equals("")
						|| bmmc.contains("全部联系人")) {
					bmmc = "%";
				}

				// The "no department" choice becomes the empty string, so BMMC like '' matches
				// only rows with an empty department.
				if (bmmc.equals("无部门人员")) {// 处理无部门人员的情况
					bmmc = "";
				}

				// Label choice: both wildcards show the all-contacts label; a region "North" with
				// bmmc "" shows "North —— 无部门人员".
				if (qy == "%" && bmmc == "%") {
					spinner.setText("全部联系人");
				} else if (qy == "%") {
					spinner.setText("全部联系人" + " —— " + bmmc);
				} else if (bmmc == "%" && qy != null) {
					spinner.setText(qy + "");
				} else if (bmmc == "") {
					spinner.setText(qy + " —— " + "无部门人员");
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
			@Override
			public void afterTextChanged(Editable s) {
				searchContact(searchEdit.getText().toString(), qy, bmmc);
				mContactsAdapter.Set(aList);
				m_ListActivity.setListAdapter(mContactsAdapter);
				for (int i = 0; i < aList.size(); i++) {
					hashMap.put(i, false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the box has text.
				if (!s.toString().equals("")) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View arg0) {
				// Joins every pick, in HashMap iteration order: {"1001":"Li","1002":"Wang"} gives
				// memberIds "1001,1002" and name "Li,Wang".
				memberIds = "";
				name = "";
				member.clear();
				Iterator iter = hashMap_num.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					memberIds += (String) key + ",";
					name += (String) val + ",";
					member.add((String) key);
				}
				// Drops the trailing comma; skipped when nothing was picked, since then memberIds
				// is empty.
				if (memberIds.length() > 0) {
					memberIds = memberIds.substring(0, memberIds.length() - 1);
					name = name.substring(0, name.length() - 1);
					Log.v("number list", memberIds);
				}

				// 网络判断
				if (memberIds.equals("")) {
					Toast.makeText(m_ListActivity, "请选择要邀请的成员",
							Toast.LENGTH_SHORT).show();
				} else if (!NetStatus.isConnecting(context)) {
					Toast.makeText(m_ListActivity, "网络异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							m_ListActivity)
							.setTitle("你确定邀请了以下成员参会吗")
							.setMessage(name)
							.setPositiveButton("确定", confirmListener)
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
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
	 * Shared by single-tap and submit confirmations; both fill memberIds and name before this
	 * runs.
	 */
	DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent i = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("id", memberIds);
			bundle.putString("name", name);
			i.putExtras(bundle);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	};

	static final int START_DOWNLOAD_CONTACTS = 1010;

	/**
	 * Used only to post and cancel the delayed hiding of the letter overlay.
	 */
	private Handler handler = new Handler() {

	};

	/**
	 * Parses a reply and, when SUCCESS is true, stores the room fields from the MSG object as one
	 * row through dba. Returns the SUCCESS flag, or false when the text does not parse as JSON.
	 */
	public boolean insertRoom(String jsonText) {

		boolean flag = false;

		try {
			JSONObject json = new JSONObject(jsonText);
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
	 * Hides the letter overlay; posted one second after the latest sidebar touch.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	// 自定义联系人结构
	private class MyContacts {
		public String name;
		public String s_num;
		public String l_qp;

		public MyContacts(String n, String sn, String qp) {
			this.name = n;
			this.s_num = sn;
			this.l_qp = qp;
		}

	}

	/**
	 * Reads the QY column, then the BMMC column, appending each non-empty value to list. On an
	 * SQLite error the message is logged and list keeps whatever was already added.
	 */
	public void getGroup() {
		Cursor c;
		try {
			dba.open();
			c = dba.getGroup("qy");
			if (c.moveToFirst()) {
				do {
					String groupName;
					groupName = c.getString(c.getColumnIndex("QY"));
					if (groupName.length() > 0)
						list.add(groupName);

				} while (c.moveToNext());
			}
			c.close();
			c = dba.getGroup("bmmc");
			if (c.moveToFirst()) {
				do {
					String groupName;
					groupName = c.getString(c.getColumnIndex("BMMC"));
					if (groupName.length() > 0)
						list.add(groupName);

				} while (c.moveToNext());
			}
			c.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
	}

	public void searchContact(String keyword, String qy, String bmmc) {
		Cursor c;
		String selection;
		// The input type comes from the search box text rather than from keyword; each caller
		// passes that same text.
		int input_type = getInputType(searchEdit.getText().toString());
		String[] columns = { "CH", "XM", "QP" };
		String[] selectionArgs = null;

		// 转义单引号，避免输入内容破坏查询语句
		if (keyword != null) {
			keyword = keyword.replace("'", "''");
		}

		if (input_type == 0) // 数字
		{
			if (bmmc == "全部联系人") // 你要的区域是全部联系人 首先判断这个
			{
				selection = " CH like '%" + keyword + "%'";
			} else {
				// Example: keyword "12" with both patterns "%" gives " CH like '%12%' and ( QY
				// like '%' and BMMC like '%' )".
				selection = " CH like '%" + keyword + "%' and ( QY like '" + qy
						+ "' and BMMC like '" + bmmc + "' )";
			}
		} else if (input_type == 1) // 字母
		{
			if (bmmc == "全部联系人") {
				// Letters match JP as typed or QP in upper case: "zs" gives JP like '%zs%' or QP
				// like '%ZS%'.
				selection = "JP like '%" + keyword + "%'or QP like '%"
						+ keyword.toUpperCase() + "%'";
			} else {
				selection = "(JP like '%" + keyword + "%'or QP like '%"
						+ keyword.toUpperCase() + "%') and ( QY like '" + qy
						+ "' and BMMC like '" + bmmc + "')";
			}

		} else if (input_type == 2) // 汉字
		{
			if (bmmc == "全部联系人") {

				selection = "XM like '%" + keyword + "%'";
			} else {
				selection = "XM like '%" + keyword + "%' and ( QY like '" + qy
						+ "' and BMMC like '" + bmmc + "')";
			}
		} else // 其他 为空
		{
			// Type 3 covers empty text and mixed input such as "a1", so the query filters only by
			// region and department.
			if (bmmc == "全部联系人") // 选了所有区域 看城市都有
				selection = null;
			else {
				if (bmmc.equals("%")) {
					// qy is wrapped in extra "%", so "%" becomes "%%%", which still matches every
					// region.
					selection = "QY like '%" + qy + "%'";
				} else {
					// The department is matched exactly here, so bmmc "" selects only rows with an
					// empty department.
					selection = "QY like '%" + qy + "%' and BMMC = '" + bmmc
							+ "'";
				}
			}
		}

		try {
			// aList is cleared in place because the adapter holds the same list object through
			// Set, so the next bind shows the new rows.
			aList.clear();
			dba.open();
			c = dba.getContacts(columns, selection, selectionArgs, null);
			if (c.moveToFirst()) {
				do {
					String ch = c.getString(c.getColumnIndex("CH"));
					String xm = c.getString(c.getColumnIndex("XM"));
					String qp = c.getString(c.getColumnIndex("QP"));

					MyContacts tmp = new MyContacts(xm, ch, qp);
					// An empty ableset means no server filter, so every matching row is kept.
					if (ableset.contains(ch) || ableset.size() == 0) {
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
	 * Set must be called before the adapter is attached, since getCount reads conList directly.
	 */
	class ContactsAdapter extends BaseAdapter {
		private ArrayList<MyContacts> conList;

		// 用于将当前选中的View置为选中状态
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void Set(ArrayList<MyContacts> list) {
			conList = list;
		}

		public ContactsAdapter() {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;

			// A fresh row is inflated when there is no recycled view or the recycled one carries
			// no holder.
			if (v == null || v.getTag() == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.muticontact_row, null);

				holder = new ViewHolder();
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v
						.findViewById(R.id.tv_catalog);
				holder.cb = (CheckBox) v.findViewById(R.id.cb);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			if (isOne) {
				holder.cb.setVisibility(View.GONE);
			} else {
				holder.cb.setVisibility(View.VISIBLE);
			}

			holder.mMyContacts = getItem(position);
			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText("");
			holder.mNumber.setVisibility(View.GONE);
			v.setTag(holder);

			if (position == selectItem) {
				v.setBackgroundColor(Color.RED);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			// The section header is the first letter of QP. It shows on row 0 and wherever it
			// differs from the row above: "LISI","LIU","WANG" show L on row 0, nothing on row 1
			// and W on row 2.
			String catalog = "";
			if (StringUtil.isNotEmpty(holder.mMyContacts.l_qp)) {
				try {
					catalog = holder.mMyContacts.l_qp.substring(0, 1);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					catalog = "#";
				}

			}

			if (position == 0) {
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);
			} else {
				String lastCatalog = "";
				try {
					// Reads aList directly, the same list the adapter was given through Set.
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

			final CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb);
			// 根据hashMap_num来设置checkbox的选中状况

			if (hashMap_num.containsKey(holder.mMyContacts.s_num)) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}

			return v;
		}// getView ends here

	}

	@Override
	public void onTouchingLetterChanged(final String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1000);
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			m_ListActivity.setSelection(position);
		}
	}

	/**
	 * Returns the index of the first row whose QP starts with s. With no match in a non-empty list
	 * it returns 0, and with an empty list 27. For ["BAI","CHEN"] and "C": i=0 fails (0), i=1
	 * matches, so 1.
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

	public class ViewHolder {
		MyContacts mMyContacts;
		TextView mNumber;
		TextView mName;
		TextView tv_catalog;
		CheckBox cb;
	}

	/**
	 * Adds one person to the system contacts provider: an empty raw contact first, then a name row
	 * and a phone row tied to its id. Returns false for a null name or if any step throws.
	 */
	public boolean insert(String name, String PhoneNumber) {
		if (name != null) {
			try {
				ContentResolver cr = getContentResolver();
				ContentValues values = new ContentValues();

				// 第一步
				Uri rawContactUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
				// The new raw contact id links the two data rows below to this person.
				long rawContactId = ContentUris.parseId(rawContactUri);

				values.clear();
				values.put(
						android.provider.ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				// 第二步
				values.put(
						android.provider.ContactsContract.Data.MIMETYPE,
						android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				// For a StructuredName row, data1 is the display-name column.
				values.put("data1", name);
				cr.insert(android.provider.ContactsContract.Data.CONTENT_URI,
						values);

				// 第三步插入一个号码
				values.clear();
				values.put(
						android.provider.ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(
						android.provider.ContactsContract.CommonDataKinds.Email.TYPE,
						android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				values.put(
						android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
						PhoneNumber);
				cr.insert(android.provider.ContactsContract.Data.CONTENT_URI,
						values);

				return true;
			} catch (Exception e) {
				return false;
			}
		} else
			return false;
	}

	/**
	 * Checks in order: all digits gives 0, all ASCII letters gives 1, any character in the common
	 * CJK range gives 2, and anything else gives 3. So "张a" gives 2, "a1" gives 3 and "" gives 3.
	 */
	int getInputType(String arg) {
		String regEx_name = "[\\u4e00-\\u9fa5]";
		String regEx_py = "^[A-Za-z]+$";
		String regEx_number = "^\\d+$";
		boolean result;
		Pattern p = Pattern.compile(regEx_number);
		Matcher m = p.matcher(arg);
		result = m.find();
		if (result)
			return 0; // 0 是数字是号码

		p = Pattern.compile(regEx_py);
		m = p.matcher(arg);
		result = m.find();// 1 是字母
		if (result)
			return 1;

		// This pattern has no anchors, so one such character anywhere in the text is enough.
		p = Pattern.compile(regEx_name);
		m = p.matcher(arg);
		result = m.find(); // 2是姓名
		if (result)
			return 2;

		return 3;
	}

}
