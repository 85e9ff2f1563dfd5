/*
 * Shows contacts loaded from a local database through MyDB as a checkable list and sends the
 * picked numbers to an SMS composer or copies them into the device contacts. Every result comes
 * from searchContact, which fills aList using the search text and the area/department pair qy and
 * bmmc chosen in SpinnerELVDialog. The picked numbers live in hashMap_num and survive filter
 * changes. hashMap_mark holds row-position check marks per filter key qy+bmmc and is rebuilt from
 * hashMap_num after each new query. Each refresh must run searchContact, then rebuild the marks,
 * then reset the adapter, because the adapter reads both aList and the marks for the current key.
 */
package com.ixronix.ContactsPlus;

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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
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

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutiContactsActivity extends ListActivity implements MySideBar.OnTouchingLetterChangedListener {

	/**
	 * Current query result, refilled in place; list positions, hashMap keys and hashMap_mark keys
	 * all index into it, and the adapter holds this same instance.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();

	/**
	 * Group names: "全部联系人" first, then the non-empty QY values, then the non-empty BMMC values
	 * read by getGroup.
	 */
	ArrayList<String> list = new ArrayList<String>();
	TextView btnsms;
	TextView btnsave;

	private ContactsAdapter mContactsAdapter;
	private EditText searchEdit;
	private MySideBar myView;
	private TextView overlay;
	private ListActivity m_ListActivity;
	private TextView spinner;
	ImageView select;

	Context context;
	SpinnerELVDialog spinnerELVDialog;
	MyDB dba;
	ImageView ivClear;
	ImageView ivBack;
	
	int m_position = 0;
	/**
	 * Active area filter as a SQL LIKE pattern; "%" matches any area, and qy+bmmc forms the key
	 * into hashMap_mark (both "%" gives "%%").
	 */
	String qy = "%";
	/**
	 * Active department pattern; "%" matches any department and "" selects people with an empty
	 * department.
	 */
	String bmmc = "%";
	private OverlayThread overlayThread = new OverlayThread();

	
	/** 添加全选check */
	// 保存选择状态
	private CheckBox cbBox = null;
	// 属性checkbox点击状态
	private HashMap<Integer, Boolean> hashMap = null;
	/**
	 * For each filter key, maps a row position to its checked state; getView reads the entry for
	 * the current key, so it must exist and cover every row before the list draws.
	 */
	private HashMap<String, HashMap<Integer, Boolean>> hashMap_mark = new HashMap<String, HashMap<Integer, Boolean>>();
	
	private ArrayList<MyContacts> mlist=new ArrayList<MyContacts>();
	private HashMap<String, ArrayList<MyContacts>>hashMap_contact=
				new HashMap<String, ArrayList<MyContacts>>();
	/**
	 * Selection keyed by phone number with the name as value, so a number picked twice is kept
	 * once; the SMS and save buttons read only this map.
	 */
	private HashMap<String,String>hashMap_num=new HashMap<String, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muticontact_list);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		
		m_ListActivity = this;
		context = this;
		// The database is opened and closed around each query rather than held open.
		dba = new MyDB(this);

		myView = (MySideBar) findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);
		
		cbBox = (CheckBox) findViewById(R.id.cb_all);
		btnsms = (TextView) findViewById(R.id.btn_sms);
		btnsave = (TextView) findViewById(R.id.btn_save);
		
		searchEdit = (EditText) findViewById(R.id.muticontact_search_edit);
		ivClear = (ImageView) findViewById(R.id.muticontact_search_clear);
		ivBack = (ImageView)findViewById(R.id.muticontact_iv_back);
		
		
		hashMap = new HashMap<Integer, Boolean>();
		spinner = (TextView) findViewById(R.id.spinner1);
		select = (ImageView) findViewById(R.id.spinner_select);

		// Its qy and bmmc fields are read back when the dialog is dismissed.
		spinnerELVDialog = new SpinnerELVDialog(this);

		list.add("全部联系人");
		getGroup();

		mContactsAdapter = new ContactsAdapter();
		// Toggles the tapped row's checkbox itself, then mirrors the new state into hashMap_num,
		// hashMap and the current filter's marks; position indexes aList, so the list must be
		// showing aList unchanged.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb);
				Boolean currentBoolean = checkbox.isChecked();
				checkbox.setChecked(!currentBoolean);
				if (!currentBoolean) {
					hashMap_num.put(aList.get(position).s_num, aList.get(position).name);
				}else {
					hashMap_num.remove(aList.get(position).s_num);
				}
				hashMap.put(position, !currentBoolean);
				// Storing the mark keeps the state when the row view is recycled and redrawn;
				// onCreate puts the "%%" entry before any click can arrive.
				hashMap_mark.get(qy+bmmc).put(position, currentBoolean?false:true);
			}});
		// First load with the current (empty) text and "%" filters, followed by all-false marks
		// under "%%".
		searchContact(searchEdit.getText().toString(), qy,bmmc);
		mContactsAdapter.Set(aList);
		HashMap<Integer, Boolean> hashtemp=new HashMap<Integer, Boolean>();
		for(int i=0;i<aList.size();i++ ){
			hashMap.put(i, false);
			hashtemp.put(i, false);
		}
		hashMap_mark.put(qy+bmmc, hashtemp);
		// Set only after the marks exist, since getView reads them.
		m_ListActivity.setListAdapter(mContactsAdapter);
		initListener();
	}

	/**
	 * Wires every view listener; called last in onCreate, once all views and the dialog exist.
	 */
	void initListener(){
		//返回键
		ivBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		//分组下拉框
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerELVDialog.show();
			}
		});
		
		// 全选监听
		cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Applies the all-box state to each row of the current result; checking adds the
				// visible rows to hashMap_num, while unchecking clears the whole map, including
				// numbers chosen under other filters.
				HashMap<Integer, Boolean>hashtemp=new HashMap<Integer, Boolean>();
				Log.v("cbBox", qy+bmmc);
				// Existing marks for this key are updated in place; otherwise a new map is built
				// and hashMap is updated too.
				if(hashMap_mark.containsKey(qy+bmmc)){
					 
					 for(int i=0;i<aList.size();i++ ){
						 	hashMap_mark.get(qy+bmmc).put(i, isChecked);
							if(isChecked){
								hashMap_num.put(aList.get(i).s_num,aList.get(i).name);
							}else {
								hashMap_num.clear();
							}
						}
				}else {
					 for(int i=0;i<aList.size();i++ ){
							hashMap.put(i, isChecked);
							hashtemp.put(i, isChecked);
							if(isChecked){
								hashMap_num.put(aList.get(i).s_num,aList.get(i).name);
							}else {
								hashMap_num.clear();
							}
					 }
						hashMap_mark.put(qy+bmmc, hashtemp);
				}
				// Redraw so getView picks up the new marks.
				mContactsAdapter.notifyDataSetChanged();
			}
		});

		spinnerELVDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {

						qy = spinnerELVDialog.qy;
						bmmc = spinnerELVDialog.bmmc;
						Log.v("分组旋转", "区域：" + qy + "  部门名称：" + bmmc
								+ "  ___");
						// null, empty or "全部联系人" become the "%" wildcard.
						if (qy == null || qy.equals("")
								|| qy.equals("全部联系人")) {
							qy = "%";
						}
						if (bmmc == null || bmmc.equals("")
								|| bmmc.equals("全部联系人")) {
							bmmc = "%";
						}
						// "无部门人员" maps to "", so the later query matches only rows with an empty
						// department; qy "" with bmmc "无部门人员" ends as qy "%" and bmmc "".
						if (bmmc.equals("无部门人员")) {
							bmmc = "";
						}
						// Builds the label from the filter: qy "%" with bmmc "X" shows "全部联系人 ——
						// X", and bmmc "" shows the area with "无部门人员".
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
						// The query must run before the marks are rebuilt, because marks are
						// indexed by positions in the new aList.
						searchContact(searchEdit.getText().toString(), qy,bmmc);
						// A filter seen for the first time gets marks rebuilt from hashMap_num, so
						// numbers picked under other filters show as checked. For a filter already
						// seen, the marks are rebuilt the same way, since its rows may have
						// changed.
						if(!hashMap_mark.containsKey(qy+bmmc)){
							HashMap<Integer, Boolean> hashtemp=new HashMap<Integer, Boolean>();
							for(int i=0;i<aList.size();i++){
								if(hashMap_num.containsKey(aList.get(i).s_num)){
									hashtemp.put(i, true);
								}else {
									hashtemp.put(i, false);
								}
							}
							Log.v("is exsit", "不存在："+qy+bmmc);
							hashMap_mark.put(qy+bmmc, hashtemp);
						}else {
							HashMap<Integer, Boolean> hashtemp=new HashMap<Integer, Boolean>();
							for(int i=0;i<aList.size();i++){
								if(hashMap_num.containsKey(aList.get(i).s_num)){
									hashtemp.put(i, true);
								}else {
									hashtemp.put(i, false);
								}
							}
							hashMap_mark.put(qy+bmmc, hashtemp);
							Log.v("is exsit", "存在："+qy+bmmc);
						}
						// Resetting the adapter makes the list redraw from the refilled aList.
						mContactsAdapter.Set(aList);
						m_ListActivity.setListAdapter(mContactsAdapter);
					}
				});
		
		btnsms.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			//弹出Dialog
			new AlertDialog.Builder(MutiContactsActivity.this).setIcon(
				       R.drawable.sms_icon1)
				       .setTitle("请选择短信分隔符类型")
				       .setMessage("提示：htc请选择“;”")
				       .setPositiveButton(",", new DialogInterface.OnClickListener() {    
				            // Joins every selected number with "," into an smsto: URI, e.g. 123
				            // and 456 give "smsto:123,456"; order follows HashMap iteration, not
				            // list order, and an empty selection gives "smsto:".
				            public void onClick(DialogInterface dialog, int whichButton){
				            	/** 逗号分隔 */
				            	String result="";
								boolean one=false;
								Iterator iter = hashMap_num.entrySet().iterator();
								while(iter.hasNext()){
									Map.Entry entry=(Map.Entry) iter.next();
									Object key=entry.getKey();
									// The flag puts no separator before the first number.
									if(!one){
										result=(String) key;
										one=true;
									}else {
										result=result+","+(String) key;
									}
									Object val=entry.getValue();
								}
				            	 Uri uri = Uri.parse( "smsto:"
			        	        		 +result); 
			        	         Intent smsIntent = new Intent( Intent.ACTION_SENDTO,uri);
			        	         startActivity(smsIntent);
				            }
				        })
				        .setNegativeButton(";", new DialogInterface.OnClickListener() {    
				            // Same as the comma button, joining with ";" instead.
				            public void onClick(DialogInterface dialog, int whichButton){
				            	/** 分号分隔 */
				            	String result="";
								boolean one=false;
								Iterator iter = hashMap_num.entrySet().iterator();
								while(iter.hasNext()){
									Map.Entry entry=(Map.Entry) iter.next();
									Object key=entry.getKey();
									if(!one){
										result=(String) key;
										one=true;
									}else {
										result=result+";"+(String) key;
									}
									Object val=entry.getValue();
								}
			           	    	 Uri uri = Uri.parse( "smsto:"
			                	         +result); 
			                	     Intent smsIntent = new Intent( Intent.ACTION_SENDTO,uri);
			                	     startActivity(smsIntent);
				            }
				        })
				        .show();
			}});
		
		btnsave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MutiContactsActivity.this).setIcon(
					       R.drawable.icon1)
					       .setTitle("提示")
					       .setMessage("将会添加所选联系人")
					       .setPositiveButton("确定", new DialogInterface.OnClickListener() {    
					            public void onClick(DialogInterface dialog, int whichButton){
									CharSequence strDialogTitle="添加联系人到通讯录";
									CharSequence strDialogBody="添加数据中，请稍后..." ;
									// The indeterminate progress dialog stays up while the worker
									// thread inserts.
									myDialog = ProgressDialog.show(MutiContactsActivity.this, strDialogTitle, strDialogBody, true);
									
									new Thread() 
									{ 
									 public void run() 
									 {
									  try
									  { 
										 // Each selected entry becomes a new contact, with the map
										 // value as the name and the key as the number; insert
										 // catches its own exceptions and returns false, so one
										 // failed entry does not stop the loop.
										 Iterator iter = hashMap_num.entrySet().iterator();
										 while(iter.hasNext()){
											 Map.Entry entry=(Map.Entry) iter.next();
											 Object key=entry.getKey();
											 Object val=entry.getValue();
											 insert((String) val, (String) key);
										 }
					      
									  } catch (Exception e) { 
										  e.printStackTrace(); 
									  }finally{
										  // In finally, so the dialog closes even if the iteration
										  // throws.
										  myDialog.dismiss(); 
									  } 
									 }

									}.start();
					            }
					        })
					        .setNegativeButton("取消", new DialogInterface.OnClickListener() {    
					            public void onClick(DialogInterface dialog, int whichButton){
					            }
					        })
					        .show();
			}});
		
		ivClear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which reloads the unfiltered-by-text
				// result.
				searchEdit.setText("");
			}});
		
		//搜索栏
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the row marks for the fresh result from the selected numbers.
				HashMap<Integer, Boolean>hashtemp=new HashMap<Integer, Boolean>();
				searchContact(searchEdit.getText().toString(), qy,bmmc);
				
				for(int i=0;i<aList.size();i++ ){
					// Row states in hashMap are reset for the new result.
					hashMap.put(i, false);
					hashtemp.put(i, hashMap_num.containsKey(aList.get(i).s_num));
				}
				Log.v("searc", qy+bmmc);
				// Replaces any older marks for this key, since their positions referred to the
				// previous result.
				hashMap_mark.put(qy+bmmc, hashtemp);
				mContactsAdapter.Set(aList);
				m_ListActivity.setListAdapter(mContactsAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while there is text.
				if(!s.toString().equals("")){
					ivClear.setVisibility(View.VISIBLE);
				}else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}

		});
	}
	
	
	/**
	 * Appends the non-empty QY values, then the non-empty BMMC values, to list; on SQLiteException
	 * it logs the message, list keeps what was already added, and the database is closed in
	 * finally.
	 */
	public void getGroup() {
		try {
			dba.open();
			Cursor c = dba.getGroup("qy");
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
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		} finally {
			dba.close();
		}
	}

	// 根据输入框中的值来查找通讯录中的数据
	public void searchContact(String str,String qy, String bmmc) {

		// 单引号转义，避免输入内容破坏SQL语句
		String DbSearch_Name = str == null ? null : str.replace("'", "''");
		// The input kind comes from the edit text, not from str; every caller here passes that
		// same text.
		int input_type = getInputType(searchEdit.getText().toString());
		// These columns are read back below; JP and QY/BMMC appear only in the selection.
		String[] projection = { "DH", "XM", "QP" };
		String selection = "";
		// No bound arguments are used; values are written into the selection string itself.
		String[] selectionArgs = null;
		String sortOrder1 = null;

		Log.v("inputType", input_type + "___");
		// The kind of input picks the column. For "138" under the all-contacts filter, the
		// selection is " DH like '%138%' and ( QY like '%' and BMMC like '%' )".
		if (input_type == 0) {
			// 数字
			if (bmmc == "全部联系人") {
				selection = " DH like '%" + DbSearch_Name + "%'";
			} else {
				selection = " DH like '%" + DbSearch_Name + "%'"
						+ " and ( QY like '" + qy + "' and BMMC like '" + bmmc
						+ "' )";
			}

		} else {
			// Letters match JP as typed or QP in upper case, e.g. "zs" gives JP like '%zs%' or QP
			// like '%ZS%'.
			if (input_type == 1) {
				// 拼音
				if (bmmc == "全部联系人") {
					selection = "JP like '%" + DbSearch_Name + "%'"
							+ "or QP like '%" + DbSearch_Name.toUpperCase()
							+ "%'";
				} else {
					selection = "( JP like '%" + DbSearch_Name + "%'"
							+ "or QP like '%"
							+ DbSearch_Name.toUpperCase() + "%' )"
							+ " and ( QY like '" + qy + "' and BMMC like '"
							+ bmmc + "')";
				}

			} else {
				// Text containing a Chinese character is matched against the name column XM.
				if (input_type == 2) {
					// 中文
					if (bmmc == "全部联系人") {
						selection = "XM like '%" + DbSearch_Name + "%'";
					} else {
						selection = "XM like '%" + DbSearch_Name + "%'"
								+ " and ( QY like '" + qy + "' and BMMC like '"
								+ bmmc + "')";
					}

				} else {
					// 空或其他
					if (bmmc == "全部联系人") {
						// A null selection means no WHERE clause, so every row is returned.
						selection = null;
					} else if (bmmc == null && qy != null) {
						selection = "QY like '%" + qy + "%' ";
					} else {

						// With every department, only the area is filtered, wrapped in %; qy "%"
						// gives QY like '%%%', which matches any area.
						if (bmmc.equals("%")) {
							selection = "QY like '%" + qy + "%'";
						} else {
							// A set department is matched exactly, so bmmc "" returns only people
							// with an empty department.
							selection = "QY like '%" + qy + "%'"
									+ " and BMMC = '" + bmmc + "'";
						}

					}

				}
			}

		}
		Log.v("sql seection", selection);
		try {
			// Cleared before the query, so a SQLiteException leaves the list empty.
			aList.clear();
			dba.open();
			Cursor c = dba.getContacts(projection, selection, selectionArgs,
					sortOrder1);
			if (c.moveToFirst()) {

				do {
					String dh = c.getString(c.getColumnIndex("DH"));
					String xm = c.getString(c.getColumnIndex("XM"));
					String qp = c.getString(c.getColumnIndex("QP"));
					// Constructor order is name, number, full pinyin.
					MyContacts tmp = new MyContacts(xm, dh, qp);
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
	 * Created on the UI thread, so the delayed overlay hide runs there.
	 */
	private Handler handler = new Handler() {
	};

	/**
	 * 响应回调接口
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Dropping the pending hide first makes the letter stay visible until one second after the
		// last touch.
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1000);
		// alphaIndexer never returns a negative value, so the list always jumps, to row 0 when no
		// row matches.
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			m_ListActivity.setSelection(position);
		}
	}

	/**
	 * 线程执行延迟关闭
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Hidden entirely once the one-second delay passes.
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the first row whose pinyin starts with s, or 0 when none does, since each miss sets
	 * 0; an empty aList returns 27. For pinyin "AN","BO","CHEN", "B" gives 1 and "Z" gives 0.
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
 * Draws rows from conList but takes the previous row's pinyin from aList and the check state from
 * the current filter's marks; Set keeps the reference it is given, so refilling aList changes what
 * is shown.
 */
class ContactsAdapter extends BaseAdapter{   
     private ArrayList<MyContacts> conList; 
     /**
      * The row at this position gets a red background; -1 highlights none.
      */
     private int selectItem = -1;
     public void setSelectItem(int selectItem){
    	 this.selectItem=selectItem;
     }
     public void Set(ArrayList<MyContacts> list){
    	 conList=list;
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
         // Item ids are the row positions.
         return position; 
     } 
     
     @Override   
     public View getView(int position, View convertView, ViewGroup parent) {   
         View v = convertView;      
         
         ViewHolder holder;
         // A recycled view is reused only when it carries a holder tag.
         if(v == null || v.getTag() == null){      
             LayoutInflater vi = LayoutInflater.from(context);      
             v = vi.inflate(R.layout.muticontact_row, null); 
             
             holder = new ViewHolder();
             holder.mName = (TextView)v.findViewById(R.id.name);
             holder.mNumber = (TextView)v.findViewById(R.id.number);
             holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
             v.setTag(holder);
          }else{
        	 holder = (ViewHolder)v.getTag(); 
          }
         
         holder.mMyContacts = getItem(position);
         holder.mName.setText(holder.mMyContacts.name);
         holder.mNumber.setText(holder.mMyContacts.s_num);
         v.setTag(holder);
         
         if( position == selectItem ){
        	 v.setBackgroundColor(Color.RED);
         }else{
        	 v.setBackgroundColor(Color.TRANSPARENT);
         }
         // 获取名字的拼音
 		String catalog = "";
 		// The letter header is the first character of the full pinyin, and stays "" when the
 		// pinyin is empty.
 		if ( StringUtil.isNotEmpty( holder.mMyContacts.l_qp ) )
 		{
             try
             {
                 catalog = holder.mMyContacts.l_qp.substring( 0, 1);
             }
             catch (StringIndexOutOfBoundsException e)
             {
                 e.printStackTrace();
                 catalog = "#";
             }
		}
		// 将相同字母开头的合并在一起，只显示第一个字母,如果是第一个,显示
		if(position == 0){
			holder.tv_catalog.setVisibility(View.VISIBLE);
			holder.tv_catalog.setText( catalog );
		}else{
			String lastCatalog;
			try {
				// An empty pinyin on the previous row makes substring throw, and the code then
				// treats its letter as "#".
				lastCatalog = aList.get( position - 1 ).l_qp.substring( 0, 1);
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				lastCatalog = "#";
			}
			if(catalog.equals(lastCatalog)){
				holder.tv_catalog.setVisibility(View.GONE);
			}else{
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText( catalog);
			}
		}
         //与适配器绑定
 		CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb); 
		// Set on every draw because recycled views keep their old state; the mark is unboxed, so
		// the current key must have an entry for this position.
		checkbox.setChecked(hashMap_mark.get(qy+bmmc).get(position));
         return v; 
     } 
     
}

/**
 * Caches a row's views and contact in the view tag, avoiding repeated lookups.
 */
public class ViewHolder  
{  
    MyContacts mMyContacts;  
    TextView mName;  
    TextView mNumber;
    TextView tv_catalog;
}  

/**
 * One query row: name (XM), number (DH) and full pinyin (QP).
 */
private class MyContacts{
	public String name;
	public String s_num;
	public String l_qp;
	
	public MyContacts(String n,String sn,String qp){
		this.name=n;
		this.s_num=sn;
		this.l_qp=qp;
	}
}

/**
 * Set on the UI thread and dismissed by the save worker thread.
 */
public ProgressDialog myDialog = null;
static final int START_DOWNLOAD_CONTACTS = 1010;

/**新增联系人--添加数据 */
public boolean insert(String name,String PhoneNumber) {  
	   // Returns false for a null name or when any insert throws; true only after all three
	   // inserts complete.
	   boolean result=false;  
       if(name == null) return result;  
       try {  
              ContentResolver cr = getContentResolver();  
              ContentValues values = new ContentValues();  
              // An empty raw contact is inserted first to obtain the id that the name and phone
              // rows link to.
              Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);  
              long rawContactId = ContentUris.parseId(rawContactUri);  
              //添加联系人姓名   
              values.clear();  
              // Name row, tied to the raw contact by RAW_CONTACT_ID and typed by its MIME type.
              values.put(Data.RAW_CONTACT_ID, rawContactId);  
              values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);  
              values.put(StructuredName.DISPLAY_NAME, name);  
              cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);  
             
              //添加phone手机号码   
              values.clear();  
              values.put(Data.RAW_CONTACT_ID, rawContactId);  
              values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
              // The number is stored as a mobile phone entry.
              values.put(Phone.TYPE, Phone.TYPE_MOBILE);  
              values.put(Phone.NUMBER, PhoneNumber);  
              cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);  
             
              result=true;  
       }catch (Exception e) {  
       }  
       return result;  
}  
/** 输入类型：0 数字，1 拼音，2 中文，3 其他 */
int getInputType(String str) {
	// The number and pinyin patterns must match the whole string, while the Chinese one matches
	// any single character in the range; tests run digits, letters, Chinese, so "138"→0, "zs"→1,
	// "张s"→2, and "a1" or ""→3.
	String regEx_name = "[\\u4e00-\\u9fa5]";
	String regEx_py = "^[A-Za-z]+$";
	String regEx_number = "^\\d+$";
	// 数字
	Pattern p = Pattern.compile(regEx_number);
	Matcher m = p.matcher(str);
	// find on an anchored pattern succeeds only when the whole string matches.
	boolean result = m.find();
	if (result) {
		return 0;
	} else {
		// 拼音
		p = Pattern.compile(regEx_py);
		m = p.matcher(str);
		result = m.find();
		if (result) {
			return 1;
		} else {
			// 中文
			p = Pattern.compile(regEx_name);
			m = p.matcher(str);
			result = m.find();
			if (result) {
				return 2;

			} else {
				return 3;
			}
		}
	}
}

}
