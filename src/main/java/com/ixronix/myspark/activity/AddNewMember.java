/*
 * Shows a searchable, checkable list of contacts from the local MyDB table, hiding anyone already
 * in the room, and sends the ticked numbers to a server as new room members. onCreate loads the
 * group names into list, then searchContact fills aList, which the ContactsAdapter reads. Search
 * text, dismissing the group dialog and the select-all box each rebuild or re-mark that list. The
 * selection lives in hashMap_num, keyed by number, and getView draws check state from it. Submit
 * joins the keys into str and name and asks for confirmation; the listener l then posts them, and
 * on the reply the activity sets result 1 and finishes, sending an XMPP invite to each number when
 * the reply is non-null.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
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

public class AddNewMember extends ListActivity implements
		MySideBar.OnTouchingLetterChangedListener {// 自己快添加联系人列表
	/**
	 * Current search result, cleared and refilled in place by searchContact; the adapter holds
	 * this same list through Set, so it sees each rebuild without a new Set call.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
	private ListActivity m_ListActivity;
	private ContactsAdapter mContactsAdapter;
	private MySideBar myView;
	private TextView overlay;
	private EditText searchEdit;
	Context context;
	ImageView select;
	private TextView spinner;
	SpinnerELVDialog spinnerELVDialog;
	ImageView ivBack;
	ImageView ivClear;
	TextView submit;
	MyDB dba;
	String jid;
	String roomname;
	/**
	 * Filter entries: the fixed "全部联系人" item, then the non-empty QY values, then the non-empty
	 * BMMC values, as appended by getGroup.
	 */
	ArrayList<String> list = new ArrayList<String>();
	static final int START_DOWNLOAD_CONTACTS = 1010;
	/**
	 * Numbers from the latest submit; noticeOthers reads them after the server replies.
	 */
	ArrayList<String> member = new ArrayList<String>();
	/**
	 * Static comma-joined numbers and names of the latest submit, reset at the start of each
	 * submit.
	 */
	public static String str = "";
	public static String name = "";
	int m_position = 0;
	ParamMng params;
	/**
	 * LIKE patterns for the QY and BMMC columns; "%" matches any value, so the first load is
	 * unfiltered.
	 */
	String qy = "%", bmmc = "%";
	private OverlayThread overlayThread = new OverlayThread();
	private CheckBox cbBox = null;
	/**
	 * Position-to-checked flags; getView does not read them, and row check marks come only from
	 * hashMap_num.
	 */
	private HashMap<Integer, Boolean> hashMap = null;
	/**
	 * The real selection, number to name. Because it is keyed by number and not by position, a
	 * ticked contact stays ticked across searches and filter changes.
	 */
	private HashMap<String, String> hashMap_num = new HashMap<String, String>();
	public ProgressDialog myDialog = null;
	String host = "" + "http://" + GlobalVariable.IM_IP + ":" + GlobalVariable.IM_PORT;
	/**
	 * Taken from the intent; when absent it defaults to 101, which leaves a quota of 101 - count =
	 * 0.
	 */
	int count = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				AddNewMember.this));
		setContentView(R.layout.add_new_member);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		m_ListActivity = this;
		context = this;

		jid = AddNewMember.this.getIntent().getStringExtra("jid");
		roomname = AddNewMember.this.getIntent().getStringExtra("name");
		// Example: count 95 gives the toast 101 - 95 = 6.
		count = AddNewMember.this.getIntent().getIntExtra("count",101);
		Toast.makeText(context, "您还能邀请"+(101-count)+"位成员", Toast.LENGTH_SHORT).show();
		Log.v("addnewmember", jid);
		this.dba = new MyDB(this);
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

		list.add("全部联系人");
		// Needs dba, which is created a few lines above.
		getGroup();

		mContactsAdapter = new ContactsAdapter();
		params = new ParamMng(context);
		params.init();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the row's box before flipping it: unchecked means add number to name,
				// checked means remove. Both maps are then updated to the new state.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
				Boolean isChecked = checkBox.isChecked();
				if (!isChecked) {
					hashMap_num.put(aList.get(position).s_num, aList.get(position).name);
				} else {
					hashMap_num.remove(aList.get(position).s_num);
				}
				checkBox.setChecked(!isChecked);
				hashMap.put(position, !isChecked);
			}
		});

		// Set must run before setListAdapter, since getCount reads conList and would fail on null.
		searchContact(searchEdit.getText().toString(), qy, bmmc);
		mContactsAdapter.Set(aList);
		// Starts every visible position as unchecked.
		for (int i = 0; i < aList.size(); i++) {
			hashMap.put(i, false);
		}
		m_ListActivity.setListAdapter(mContactsAdapter);

		initListener();
	}

	void initListener() {
		spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerELVDialog.show();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddNewMember.this.finish();
			}
		});

		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerELVDialog.show();
			}
		});

		cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking adds every visible row to the selection; entries from earlier
						// searches stay. Unchecking clears the whole selection, including rows not
						// currently shown.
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
						// Redraws rows so getView re-reads hashMap_num.
						mContactsAdapter.notifyDataSetChanged();
					}

				});

		spinnerELVDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Copies the dialog's choice and maps null, empty or "全部联系人" to the "%" wildcard.
				// "无部门人员" becomes "", so BMMC like '' matches only rows whose BMMC is empty.
				qy = spinnerELVDialog.qy;
				bmmc = spinnerELVDialog.bmmc;
				Log.v("分组旋转", "区域：" + qy + "  部门名称：" + bmmc + "  ___");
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
				// These checks compare identity against the "%" and "" literals assigned just
				// above, so each one matches when that branch set the value. Example: qy "%" with
				// bmmc "X" gives "全部联系人 —— X".
				if (qy == "%" && bmmc == "%") {
					spinner.setText("全部联系人");
				} else if (qy == "%") {
					spinner.setText("全部联系人 —— " + bmmc);
				} else if (bmmc == "%" && qy != null) {
					spinner.setText(qy + "");
				} else if (bmmc == "") {
					spinner.setText(qy + " —— 无部门人员");
				} else {
					spinner.setText(qy + " —— " + bmmc);
				}
				// Re-queries with the current search text and the new filter.
				searchContact(searchEdit.getText().toString(), qy,
						bmmc);
				mContactsAdapter.Set(aList);
				m_ListActivity.setListAdapter(mContactsAdapter);
			}
		});

		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-runs the query and resets the position flags; hashMap_num is
				// untouched, so ticked numbers show checked again when they reappear.
				searchContact(searchEdit.getText().toString(), qy,
						bmmc);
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
				// The clear icon is visible only while there is text.
				if (!s.toString().equals("")) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.INVISIBLE);
				}

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the accumulators so each submit starts fresh.
				str = "";
				name = "";
				member.clear();
				//遍历map中所有的项
				Iterator iter = hashMap_num.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry entry = (Map.Entry) iter.next();
				    Object key = entry.getKey();
				    Object val = entry.getValue();
				    // Example: keys a and b build "a,b,", and the trim below makes it "a,b".
				    str+=(String)key+",";
				    name+=(String)val+",";
				    member.add((String)key);
				}
				
				// Trims only when something was appended; on an empty string, substring(0, -1)
				// would throw.
				if (str.length() > 0) {
					str = str.substring(0,
							str.length() - 1);
					name = name.substring(0, name.length() - 1);
					Log.v("number list", str);
				}
				// Checks run in order: empty selection, then network, then quota. Example: count
				// 98 allows 3, so 4 picks are refused.
				if (str.equals("")) {
					Toast.makeText(m_ListActivity, "请选择要邀请的成员",
							Toast.LENGTH_SHORT).show();
				}else if (!NetStatus
						.isConnecting(context)) {
					Toast.makeText(m_ListActivity, "网络异常",
							Toast.LENGTH_SHORT).show();
				} else if(member.size()>(101-count)){
					Toast.makeText(m_ListActivity, "人数超过上限，您只能邀请"+(101-count)+"位成员",
							Toast.LENGTH_SHORT).show();
				}else {

					// The positive button runs l; the negative button does nothing, which keeps
					// the selection for another try.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							m_ListActivity)
							.setTitle("你确定邀请了以下成员加入群吗")
							.setMessage(name)
							.setPositiveButton("确定", l)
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
	 * Posts czy (the number from params), roomname (filled from jid) and member (the comma-joined
	 * str) to addMember.py under the IM host.
	 */
	DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			String url = host + "/" + GlobalVariable.IMHELPERPY
					+ "/autofun/ofroom/addMember.py";
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("czy", params.GetPhoneNumber() + "");
			param.put("roomname", jid);
			param.put("member", str);

			new ProgressDialog(m_ListActivity);
			// This local dialog shadows the myDialog field; only the local one is dismissed in the
			// callback.
			final ProgressDialog myDialog = ProgressDialog.show(m_ListActivity, "系统提示",
					"正在上传信息，请勿关闭");

			new MyNetProcess().setOnCompeleteListener(
					new MyNetProcess.OnCompeleteListener() {
						@Override
						public void onComplete(boolean isSuccess, Object object) {
							// Only a non-null reply triggers the invites, but setResult(1) and
							// finish run either way, including after a failure.
							if (object != null) {
								Log.v("add new member", object.toString());
								noticeOthers(member);
							} else {
								Log.v("add new member", "没有返回json");
							}
							myDialog.dismiss();
							AddNewMember.this.setResult(1);
							AddNewMember.this.finish();
						}
					}).doPost(url, param, context);
		}

	};

//	多人拉群，需要一个个send消息
	public void noticeOthers(ArrayList<String> member) {
		// Sends nothing unless logged in, not loading and connected. For each number, SERVER_NAME
		// is pointed at that number with the "@wzim1" suffix and a chat is opened; after the send,
		// SERVER_NAME and chat are reset so the next number gets its own chat.
		if (XMPPHelper.IS_LOGIN) {
			if (XMPPHelper.IS_LODING == false
					&& XMPPHelper.getConnection().isConnected() == true) {
				String msgStr = params.GetXM() + "邀请你加入"+"\""+ roomname + "\"群";
				for(int i=0;i<member.size();i++){
					Log.v("member", member.get(i));
					String msg = MessageUtil.getMessage(member.get(i),msgStr,5,0);
					XMPPHelper.SERVER_NAME = member.get(i)+"@wzim1";
					XMPPHelper.connectChat();
					if (msgStr.length() > 0) {
						try {
							// An XMPPException is only printed; the reset below still runs and the
							// loop goes on to the next member.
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

	}

	/**
	 * Parses the reply and, when SUCCESS is true, stores the MSG room fields through insertDBRoom.
	 * Returns the SUCCESS flag, or false when the JSON cannot be parsed.
	 */
	public boolean insertRoom(String jsonText) {
		boolean flag = false;
		JSONObject json;
		JSONObject j;
		try {
			json = new JSONObject(jsonText);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				j = json.optJSONObject("MSG");
				this.dba.open();
				ContentValues values = new ContentValues();
				values.put("Jid", j.optString("roomJID"));
				values.put("Des", j.optString("roomdes"));
				values.put("PassWord", j.optString("roomPassword"));
				values.put("Title", j.optString("roomtitle"));
				this.dba.insertDBRoom(values);
				this.dba.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Appends non-empty QY values, then non-empty BMMC values, to list. On SQLiteException the
	 * message is logged and list keeps whatever was added before the failure.
	 */
	public void getGroup() {
		try {
			dba.open();
			Cursor c = dba.getGroup("qy");
			if (c.moveToFirst()) {
				do {
					String item = c.getString(c.getColumnIndex("QY"));
					if (item.length() > 0) {
						list.add(item);
					}
				} while (c.moveToNext());
			}
			c.close();
			c = dba.getGroup("bmmc");
			if (c.moveToFirst()) {
				do {
					String item = c.getString(c.getColumnIndex("BMMC"));
					if (item.length() > 0) {
						list.add(item);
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
	 * Caches the row views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		MyContacts mMyContacts;
		TextView mName, mNumber, tv_catalog;
	}

	/**
	 * Set must be called before the list is attached; selectItem -1 means no row is highlighted
	 * red.
	 */
	class ContactsAdapter extends BaseAdapter {
		private ArrayList<MyContacts> conList;
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void Set(ArrayList<MyContacts> list) {
			this.conList = list;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// Reuses a recycled row only if it carries a holder; otherwise it inflates and tags a
			// new one.
			if (null != v && null != v.getTag()) {
				holder = (ViewHolder) v.getTag();
			} else {

				v = LayoutInflater.from(context).inflate(R.layout.muticontact_row,null);

				holder = new ViewHolder();
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
				v.setTag(holder);
			}

			holder.mMyContacts = (MyContacts) getItem(position);
			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText("");
			holder.mNumber.setVisibility(View.GONE);
			v.setTag(holder);
			if (position == selectItem) {
				v.setBackgroundColor(Color.RED);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			// The section letter is the first character of l_qp, or "" when l_qp is empty. A
			// header shows on row 0 and wherever the letter differs from the previous row's.
			// Example: QP values ZHANG and ZHAO give a single Z header above the first row.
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
					// Reads the previous row from aList, the same list held in conList after Set.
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
			
			// Check state is set on every bind, so a recycled row never keeps the previous
			// contact's mark.
			if(hashMap_num.containsKey(holder.mMyContacts.s_num)){
				checkbox.setChecked(true);
			}
			else{
				checkbox.setChecked(false);
			}
			return v;
		}
	}

	private class MyContacts {
		/**
		 * name holds XM, s_num holds CH (the selection key) and l_qp holds QP (the section letter
		 * source).
		 */
		public String name, s_num ,l_qp;

		public MyContacts(String n, String sn,String qp) {
			name = n;
			s_num = sn;
			l_qp =qp;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Shows the touched letter and hides it 1 second later; removing the pending hide first
		// restarts the timer on each touch.
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		handler.removeCallbacks(overlayThread);
		// Scrolls to the first row whose l_qp starts with the letter.
		handler.postDelayed(overlayThread, 1000);
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			m_ListActivity.setSelection(position);

		}
	}

	@SuppressWarnings("deprecation")
	public int alphaIndexer(String s) {
		int position = 27; // 布局中插入一个#号
		for (int i = 0; i < aList.size(); i++) {
			if (aList.get(i).l_qp.startsWith(s)) {
				position = i;
				break;
			}
			position = 0; // 如果#号上相邻没有匹配的则跳回首位
		}
		return position;
	}

	// 将单引号转义，以便安全地拼接到SQL字符串中
	private static String escapeSql(String value) {
		// Returns null or quote-free text unchanged; otherwise each quote is doubled, so "O'Neil"
		// becomes "O''Neil".
		if (value == null || value.indexOf('\'') < 0) {
			return value;
		}
		return value.replace("'", "''");
	}
	
	/**
	 * The input type comes from the search box, which every caller also passes as inputStr. Digits
	 * search CH, letters search JP or upper-cased QP, and text with a CJK ideograph searches XM;
	 * all three are narrowed by QY and BMMC. Anything else filters by QY and BMMC alone. Rows
	 * whose CH isExist rejects are dropped.
	 */
	public void searchContact(String inputStr, String qy, String bmmc) {
		Cursor c2 = null;
		int input_type = getInputType(searchEdit.getText().toString());
		String selection = "";
		String[] columns = new String[] { "CH", "XM", "QP" };
		inputStr = escapeSql(inputStr);
		qy = escapeSql(qy);
		bmmc = escapeSql(bmmc);
		if (input_type == 0) {
			if (bmmc == "全部联系人") {
				selection = " CH like '%" + inputStr+ "%'";
			} else {
				selection = " CH like '%" + inputStr+ "%' and ( QY like '"+qy+"' and BMMC like '"+bmmc+"' )";
			}
		} else if (input_type == 1) {
			if (bmmc == "全部联系人") {
				selection = "JP like '%" + inputStr+ "%'or QP like '%" + inputStr.toUpperCase()+ "%'";
			} else {
				selection = "(JP like '%" + inputStr+ "%'or QP like '%" + inputStr.toUpperCase()+ "%') and ( QY like '"+qy+"' and BMMC like '"+bmmc+"')";
			}
		} else if (input_type == 2) {
			if (bmmc == "全部联系人") {
				selection = "XM like '%" + inputStr+ "%'";
			} else {
				selection = "XM like '%" + inputStr+ "%' and ( QY like '"+qy+"' and BMMC like '"+bmmc+"')";
			}
		} else {
			// With no usable search text, qy is wrapped in extra percent signs and BMMC must match
			// exactly unless it is "%". Example: qy "%" gives QY like '%%%', which matches every
			// row.
			if (bmmc == "全部联系人") {
				selection = null;
			} else {
				if (bmmc.equals("%")) {
					selection = "QY like '%"+qy+"%'";
				} else {
					selection = "QY like '%"+qy+"%' and BMMC = '"+bmmc+"'";
				}
			}
		}
		try {
			
			// Clears the results before querying; on SQLiteException the list stays empty or
			// partly filled.
			aList.clear();
			dba.open();
			c2 = dba.getContacts(
					columns,
					selection,
					null,
					null);

			if (c2.moveToFirst()) {
				do {
					String ch = c2.getString(c2.getColumnIndex("CH"));
					String xm = c2.getString(c2.getColumnIndex("XM"));
					String qp = c2.getString(c2.getColumnIndex("QP"));
					MyContacts tmp = new MyContacts(xm, ch,qp);
					if(isExist(ch))
						aList.add(tmp);
				} while (c2.moveToNext());
			}

			c2.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
	}
	
	/**
	 * Returns false when the number is already in RoomInfoActivity.mList, which hides existing
	 * room members. It scans that list linearly for each row.
	 */
	public boolean isExist(String contactCh){
		boolean flag = true;
		for(int i=0;i<RoomInfoActivity.mList.size();i++){
			if(contactCh.equals(RoomInfoActivity.mList.get(i))){
				flag=false;
				break;
			}
		}
		return flag;
		
	}

	/**
	 * Created during field setup, so the delayed overlay hide runs on the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler() {
	};

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	};

	/**
	 * Adds a raw contact to the system Contacts provider, then a name data row and a mobile phone
	 * row, both linked by the new rawContactId. Returns true only if every insert completes; any
	 * exception is swallowed and gives false, and a null name returns false at once.
	 */
	public boolean insert(String name, String PhoneNumber) {
		boolean result = false;
		if (name == null){
			return false;
		}
		else{
			try {
				ContentResolver cr = getContentResolver();
				ContentValues values = new ContentValues();
				Uri rawContactUri = cr
						.insert(RawContacts.CONTENT_URI, values);
				long rawContactId = ContentUris.parseId(rawContactUri);
				values.clear();

				values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.DISPLAY_NAME, name);
				cr.insert(
						android.provider.ContactsContract.Data.CONTENT_URI, values);
				values.clear();

				values.put(Phone.RAW_CONTACT_ID,rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				values.put(Phone.NUMBER, PhoneNumber);
				cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
				result = true;
			} catch (Exception ex) {

			}
			return result;
		}
	}
	int getInputType(String inputStr)
	{
		// 0:电话号码 1：拼音简写 2：中文名称 3：全部联系人
	    String regEx_name = "[\\u4e00-\\u9fa5]";
	    String regEx_py = "^[A-Za-z]+$";
	    String regEx_number = "^\\d+$";
	    int input_type;
	    boolean result;
	    // Checks run in order: all digits, then all ASCII letters, then any single CJK ideograph
	    // found anywhere, since that pattern has no anchors. Example: "138" gives 0, "zs" gives 1,
	    // "a" plus an ideograph gives 2, and "" or "a1" gives 3.
	    Pattern pattern = Pattern.compile(regEx_number);
	    Matcher matcher = pattern.matcher(inputStr);
		result = matcher.find();
		
		if(result)
		{
			input_type = 0;
		}
		else
		{
			pattern = Pattern.compile(regEx_py);
			matcher = pattern.matcher(inputStr);
			result = matcher.find();
			if(result)
			{
				input_type = 1;
			}
			else
			{
				pattern = Pattern.compile(regEx_name);
				matcher = pattern.matcher(inputStr);
				result = matcher.find();
				if(result)
				{
					input_type = 2;
				}
				else
				{
					input_type = 3;
				}
			}
		}
		return input_type;
	}

}
