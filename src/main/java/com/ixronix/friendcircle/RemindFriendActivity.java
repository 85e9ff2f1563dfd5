/*
 * Lets the user pick up to ten contacts to remind, starting from any names and numbers passed in
 * as two parallel JSON array extras, "name" and "phone", and returning the final choice in the
 * same two extras. Contacts are read from MyDB by searchContact into aList, which the
 * ContactsAdapter shares by reference, and are filtered by the search box text plus an
 * area/department group chosen in SpinnerELVDialog. The selection itself lives in hashMap_num
 * (number to name). The list checkboxes, the row of removable name chips in ll_names and the
 * "(n/10)" confirm label are all rebuilt from that map after every change. onCreate must run
 * initView before getintent, because preselection uses the views and the adapter that initView
 * creates.
 */
package com.ixronix.friendcircle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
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

/**
 * 提醒谁看
 * */

public class RemindFriendActivity extends Activity {
	
	/**
	 * Scroll row holding the selected-name chips; it is shown while hashMap_num has entries and
	 * hidden when it is empty.
	 */
	private HorizontalScrollView hscroll;
	private LinearLayout ll_names;
	private ListView lv;
	private TextView overlay;
	
	private TextView spinner;// 显示所选分组
	ImageView select;

	Context context;
	MyDB dba;
	ParamMng params;

	/**
	 * Same list instance the adapter holds after Set, so clearing and refilling it in
	 * searchContact changes the adapter's rows directly.
	 */
	private ArrayList<MyContacts> aList;
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> member = new ArrayList<String>();
	int m_position = 0;
	
	/**
	 * SQL LIKE patterns for area (QY) and department (BMMC); "%" matches every value, so both
	 * start unfiltered.
	 */
	String qy = "%";
	String bmmc = "%";
	
	private OverlayThread overlayThread = new OverlayThread();
	
	private CheckBox cbBox = null;	//----checkbox for all
	/**
	 * Per-row checked flags keyed by list position; they are reset on each new search, while row
	 * rendering reads hashMap_num instead.
	 */
	private HashMap<Integer, Boolean> hashMap;//----save checkbox state
	/**
	 * Selected contacts keyed by phone number, so the same number picked twice stays one entry;
	 * its size drives the ten-person cap and the confirm label.
	 */
	private HashMap<String, String> hashMap_num = new HashMap<String, String>();//----save checkbox state by number
	
	ImageView ivBack;
	ImageView ivClear;
	private EditText searchEdit;
	TextView submit;
	private TextView tv_send;
	private ContactsAdapter mContactsAdapter;
	
	public ProgressDialog myDialog = null;

	SpinnerELVDialog spinnerELVDialog;
	
	String str = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		setContentView(R.layout.remind_friend_activity);

		context = this;
		aList = new ArrayList<MyContacts>();
		dba = new MyDB(this);
		initView();
		getintent();
	}
	String name = "";
	
	/**
	 * Rebuilds the incoming selection; any parse or other failure is caught and logged, leaving
	 * nothing preselected.
	 */
	private void getintent() {
		Intent i = getIntent();
		String strname = i.getStringExtra("name");
		String strphone = i.getStringExtra("phone");
		try {
			JSONArray jname =new JSONArray(strname);
			JSONArray jphone =new JSONArray(strphone);
			
			if (jname.length()!=0) {
				hscroll.setVisibility(View.VISIBLE);
				Log.v("name_phone--->", strname+"____"+strphone);
				
				// Walks the phone array and pairs by index; optString gives "" for a missing name,
				// so names ["A"] with phones ["1","2"] store "2" with an empty name. The
				// ten-person cap is not checked here.
				for (int i1 = 0; i1 < jphone.length(); i1++) {
					
					hashMap_num.put(jphone.optString(i1), jname.optString(i1));
					putName(jname.optString(i1),jphone.optString(i1));
				}
				if (hashMap_num.size()!=0) {
					tv_send.setText(" 确定("+hashMap_num.size()+"/10) ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}
				mContactsAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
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
		list.add("全部联系人");
		getGroup();// 获取分组

		// 加载ListView
		lv.setTextFilterEnabled(true);
		mContactsAdapter = new ContactsAdapter();
		params = new ParamMng(context);
		params.init();
		// Toggles one row, reading the current state from the row's own checkbox, so adding is
		// refused at ten selections but removing is always allowed.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// 事件处理
				CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.cb);

		        Boolean curr = checkBox.isChecked();
		        
	            if (!curr) {
	            	if (hashMap_num.size()>=10) {
	            		Toast.makeText(context, "最多选择10人", Toast.LENGTH_SHORT).show();
						return;
					}
	            	hashMap_num.put(aList.get(arg2).s_num, aList.get(arg2).name);
	            	putName(aList.get(arg2).name,aList.get(arg2).s_num);
	            }else {
	            	removeName(aList.get(arg2).s_num);
	            	hashMap_num.remove(aList.get(arg2).s_num);
				}			        

		        checkBox.setChecked(!curr);
		        hashMap.put(arg2, !curr ? true : false);
		        if (hashMap_num.size()!=0) {
					tv_send.setText(" 确定("+hashMap_num.size()+"/10) ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}
			}
		});
		// 显示信息
		searchContact(searchEdit.getText().toString(), qy, bmmc);
		mContactsAdapter.Set(aList);

		// Fills the per-row flags with false for every loaded row.
		for (int i = 0; i < aList.size(); i++)
			hashMap.put(i, false);

		lv.setAdapter(mContactsAdapter);

		initListener();
	}
	
	private void putName(String name) {
		final TextView tv_name = new TextView(context);
		LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(StringUtil.dip2px(context, 40), StringUtil.dip2px(context, 40));
		params_tv.gravity = Gravity.CENTER;
		params_tv.leftMargin = StringUtil.dip2px(context, 5);
		tv_name.setGravity(Gravity.CENTER);
		tv_name.setBackgroundResource(R.drawable.cricle_shape_bg);
		tv_name.setTextColor(getResources().getColor(R.color.white));
		tv_name.setTextSize(12);
		tv_name.setLayoutParams(params_tv);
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
	 * Adds a circular chip showing the name, tagged with the phone so removeName can find it
	 * later. Tapping the chip drops that number from the selection and refreshes the adapter,
	 * which unchecks the matching row when it is visible.
	 */
	private void putName(final String name,final String phone) {
		final TextView tv_name = new TextView(context);
		LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(StringUtil.dip2px(context, 40), StringUtil.dip2px(context, 40));
		params_tv.gravity = Gravity.CENTER;
		params_tv.leftMargin = StringUtil.dip2px(context, 5);
		tv_name.setGravity(Gravity.CENTER);
		tv_name.setBackgroundResource(R.drawable.cricle_shape_bg);
		tv_name.setTextColor(getResources().getColor(R.color.white));
		tv_name.setTextSize(12);
		tv_name.setLayoutParams(params_tv);
		tv_name.setText(name);
		tv_name.setTag(phone);
		ll_names.addView(tv_name);
		
		tv_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.v("click tv_name--->", tv_name.getTag()+"___"+name+"___"+phone);
				hashMap_num.remove(tv_name.getTag().toString());
				mContactsAdapter.notifyDataSetChanged();
				
				ll_names.removeView(tv_name);
				if (hashMap_num.size()!=0) {
					tv_send.setText(" 确定("+hashMap_num.size()+"/10) ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Removes only the first chip whose tag equals the number; each chip must carry a tag, which
	 * this two-argument putName always sets.
	 */
	private void removeName(String phone) {
		for (int i = 0; i < ll_names.getChildCount(); i++) {
			if (ll_names.getChildAt(i).getTag().toString().equals(phone)) {
				ll_names.removeViewAt(i);
				break;
			}
		}
	}
	
	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				spinnerELVDialog.show();
			}
		});

		// 全选的实现
		cbBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	         public void onCheckedChanged(CompoundButton arg0,boolean arg1) {
	              if (arg1) {
					for (int i = 0; i < aList.size(); i++) {
						if (hashMap_num.containsKey(aList.get(i).s_num)) {
							hashMap.put(i, true);
							continue;
						}
						if (hashMap_num.size()>=10) {
							Toast.makeText(context, "最多选择10人", Toast.LENGTH_SHORT).show();
							break;
						}
						hashMap.put(i, true);
						hashMap_num.put(aList.get(i).s_num, aList.get(i).name);
						putName(aList.get(i).name, aList.get(i).s_num);
					}
				}else {
					for (int i = 0; i < aList.size(); i++) {
						hashMap.put(i, false);
					}
					hashMap_num.clear();
					ll_names.removeAllViews();
				}
	              mContactsAdapter.notifyDataSetChanged();
	              if (hashMap_num.size()!=0) {
					tv_send.setText(" 确定("+hashMap_num.size()+"/10) ");
					hscroll.setVisibility(View.VISIBLE);
				} else {
					tv_send.setText(" 确定 ");
					hscroll.setVisibility(View.GONE);
				}
	         }
	    });

		// When the group dialog closes, its area and department are normalised. Null, empty or
		// all-contacts labels become the "%" wildcard, and the no-department label becomes "" so
		// only rows with an empty BMMC match. The header text and the list are then rebuilt.
		spinnerELVDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				qy = spinnerELVDialog.qy;
				bmmc = spinnerELVDialog.bmmc;
				Log.v("分组旋转", "区域："+qy+"  部门名称："+bmmc+"  ___");
				if (qy==null||qy.equals("")||qy.equals("全部联系人")) {
					qy="%";
				}
				if (bmmc==null||bmmc.equals("")||bmmc.equals("全部联系人")) {
					bmmc="%";
				}
				if (bmmc==null||bmmc.equals("")||bmmc.contains("全部联系人")) {
					bmmc="%";
				}

				if (bmmc.equals("无部门人员")) {
					bmmc="";
				}

				// Chooses the header text: both wildcards give all contacts; a wildcard area with
				// a department gives all contacts plus the department; a wildcard department gives
				// the area; an empty department gives the area plus the no-department label.
				if(qy=="%" && bmmc=="%"){
					spinner.setText("全部联系人");
				}else if(qy=="%"){
					spinner.setText("全部联系人 —— "+bmmc);
				}else if(bmmc=="%"&&qy!=null){
					spinner.setText(""+qy);
				}else if(bmmc==""){
					spinner.setText(qy+" —— 无部门人员");
				}else {
					spinner.setText(qy+" —— "+bmmc);
				}
				
				searchContact(searchEdit.getText().toString(), qy, bmmc);
				mContactsAdapter.Set(aList);
				lv.setAdapter(mContactsAdapter);
			}
		});

		ivClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().equals("")) {
					ivClear.setVisibility(View.VISIBLE);
				}else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-queries on every edit. The per-row flags are reset, but hashMap_num is kept,
				// so selections survive searching and the checkboxes are rebuilt from it.
				searchContact(searchEdit.getText().toString(), qy, bmmc);
				mContactsAdapter.Set(aList);
				lv.setAdapter(mContactsAdapter);
				for (int i = 0; i < aList.size(); i++) {
					hashMap.put(i, false);
				}
			}
		});

		//返回所选联系人
		tv_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONArray jname = new JSONArray();
				JSONArray jphone = new JSONArray();
				Iterator<String> iter = hashMap_num.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = hashMap_num.get(key);
					jname.put(value);
					jphone.put(key);
				}
				Intent i = new Intent();
				i.putExtra("name", jname.toString());
				i.putExtra("phone", jphone.toString());
				setResult(RESULT_OK, i);
				finish();
				
			}
		});
	}

	/*
	 * 获取分组列表（区域和部门）
	 */

	public void getGroup() {
		try {
			dba.open();
			Cursor c = dba.getGroup("qy");
			if (c.moveToFirst()) {
				do {
					String l_data = c.getString(c.getColumnIndex("QY"));
					if (l_data.length() > 0) {
						list.add(l_data);
					}
				} while (c.moveToNext());
			}
			c.close();
			c = dba.getGroup("bmmc");
			if (c.moveToFirst()) {
				do {
					String l_data = c.getString(c.getColumnIndex("BMMC"));
					if (l_data.length() > 0) {
						list.add(l_data);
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
	 * Builds a SQL selection by string concatenation and reloads aList. The search mode comes from
	 * the edit box text, while key supplies the value. Single quotes are doubled so typed text
	 * stays inside the literal. For example, "zs" is type 1 and gives "( JP like '%zs%' or QP like
	 * '%ZS%' ) and ( QY like '%' and BMMC like '%')".
	 */
	public void searchContact(String key,String qy,String bmmc) {
		String selection = null;
		int input_type = getInputType(searchEdit.getText().toString());
		// 转义单引号，避免搜索内容破坏SQL语句
		key = key.replace("'", "''");
		String[] columns = { "CH", "XM", "QP" };
		String[] selectionArgs = null;
		if (input_type == 0) {
			if (bmmc == "全部联系人") {
				selection = " CH like '%" + key + "%'";

			} else {
				selection = " CH like '%" + key + "%' and ( QY like '" + qy+ "' and BMMC like '" + bmmc + "' )";
			}
		}else if (input_type == 1) {

			if (bmmc == "全部联系人") {
				selection = "JP like '%" + key + "%'or QP like '%" + key.toUpperCase() + "%'";
			} else {
				selection = "( JP like '%" + key + "%' or QP like '%" + key.toUpperCase() + "%' ) and ( QY like '"+qy+"' and BMMC like '"+bmmc+"')";
			}
		} else if (input_type == 2) {
			if (bmmc == "全部联系人") {
				selection = "XM like '%" + key + "%'";
			} else {
				// 加入分组
				selection = "XM like '%" + key + "%' and ( QY like '" + qy + "' and BMMC like '" + bmmc + "')";
			}
		} else {

			if (bmmc == "全部联系人") {
				selection = null;
			} else {
				// The area is wrapped in "%" on both sides here, so any QY containing it matches.
				// With qy "%" this becomes "QY like '%%%'".
				if(bmmc.equals("%"))selection = "QY like '%" + qy + "%'";
				else selection = "QY like '%" + qy + "%' and BMMC = '" + bmmc+ "'";
			}
		}
		try {
			// aList is cleared before the query, so a SQLiteException leaves the list empty rather
			// than stale.
			aList.clear();
			dba.open();
			Cursor c = dba.getContacts(columns, selection, selectionArgs, null);
			if (c.moveToFirst()) {
				do {// 遍历游标
					String ch = c.getString(c.getColumnIndex("CH"));
					String xm = c.getString(c.getColumnIndex("XM"));
					String qp = c.getString(c.getColumnIndex("QP"));
					MyContacts tmp = new MyContacts(xm, ch, qp);
					// 将数据填入aList（跳过本机号码）
					if (!ch.equals(GlobalVariable.PHONE_NUMBER)) aList.add(tmp);
				} while (c.moveToNext());
			}
			c.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
	}

	/**
	 * Returns the index of the first contact whose QP starts with s, 0 when none does, and 27 only
	 * when aList is empty. For example, with QP values ["AN","BO"], "B" gives 1 and "Z" gives 0.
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

	// 新增
	public boolean insert(String name, String PhoneNumber) {

		boolean result = false;
		if (name != null) {
			try {

				// 创建一个空的ContentValues
				ContentResolver cr = getContentResolver();
				ContentValues values = new ContentValues();

				Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
				long rawContactId = ContentUris.parseId(rawContactUri);

				// 往刚才的添加一个name
				values.clear();
				values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.DISPLAY_NAME, name);
				cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

				// 向刚才添加的数据里面添加Phone信息
				values.clear();
				values.put(Phone.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				values.put(Phone.NUMBER, PhoneNumber);
				cr.insert(ContactsContract.Data.CONTENT_URI, values);
				result = true;
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The checks run in order: all digits gives 0 and all ASCII letters gives 1, both anchored.
	 * Any CJK character anywhere gives 2, and everything else gives 3. So "张3" is 2, while
	 * "123abc" and "" are 3.
	 */
	int getInputType(String input) {
		String keyword = input;
		int type = -1;
		String regEx_name = "[\\u4e00-\\u9fa5]";// 姓名模式
		String regEx_py = "^[A-Za-z]+$";// 拼音模式
		String regEx_number = "^\\d+$";// 数字模式
		Pattern p;
		Matcher m;
		boolean result;

		p = Pattern.compile(regEx_number);// 判断电话
		m = p.matcher(keyword);
		result = m.find();
		if (result)
			type = 0;
		else if (Pattern.compile(regEx_py).matcher(keyword).find())
			type = 1;
		else if (Pattern.compile(regEx_name).matcher(keyword).find())
			type = 2;
		else
			type = 3;
		return type;
	}

	/**
	 * One query row: name from XM, s_num from CH (used as the selection key), l_qp from QP (used
	 * for letter headers).
	 */
	private class MyContacts {

		public MyContacts(String n, String sn, String qp) {// 构造函数
			name = n;
			s_num = sn;
			l_qp = qp;
		}

		public String name;
		public String s_num;
		public String l_qp;

	}

	public class ViewHolder {

		TextView mName;
		TextView mNumber;
		TextView tv_catalog;
		MyContacts mMyContacts;

	}

	class ContactsAdapter extends BaseAdapter {

		private ArrayList<MyContacts> conList;
		/**
		 * Position drawn with a red background; -1 means none.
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
		
		/**
		 * Binds one row. A letter header is shown only when the first character of QP differs from
		 * the previous row's, read from aList, the same list as conList. When substring(0, 1)
		 * throws on an empty QP, "#" is used instead. The checkbox is set from hashMap_num, so it
		 * follows the selection rather than the recycled view.
		 */
		public View getView(final int position, View convertView,ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			int flag = position;
			// Views without a holder tag are inflated fresh, so a recycled view is reused only
			// when it carries a ViewHolder.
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
			v.setTag(holder);
			if (flag == selectItem)
				v.setBackgroundColor(Color.RED);
			else
				v.setBackgroundColor(Color.TRANSPARENT);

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
				String lastCatalog;
				
				try {
					lastCatalog = aList.get(position - 1).l_qp.substring(0, 1);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					lastCatalog="#";
				}
				// 设置分类首字母的可见性
				// 同字母开头的只显示一个
				if (catalog.equals(lastCatalog)) {
					holder.tv_catalog.setVisibility(View.GONE);
				} else {
					holder.tv_catalog.setVisibility(View.VISIBLE);
					holder.tv_catalog.setText(catalog);
				}
			}
			
			CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb);
			if (hashMap_num.containsKey(holder.mMyContacts.s_num)) {
				checkbox.setChecked(true);
			}else {
				checkbox.setChecked(false);
			}
			
			return v;
		}

	}

	private Handler handler = new Handler() {

	};

	static final int START_DOWNLOAD_CONTACTS = 1010;
	
	private HashSet<String> hashset = new HashSet<String>();
}
