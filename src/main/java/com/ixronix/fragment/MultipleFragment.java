/*
 * Shows a multi-select contact list read from a local database and records which contacts the user
 * checks. searchContact turns a search string plus a region filter (qy) and a department filter
 * (bmmc) into an SQL selection, then refills aList in place. The adapter holds that same list, so
 * a refresh shows the new rows. Checked contacts go into two maps, one keyed by s_num and one
 * keyed by dh, both mapping to the name; other code reads them through getHashMap and
 * getHashMapDH. Closing the filter dialog sets qy and bmmc and reruns the search. Colors and
 * drawables come from the skin package's resources when one is loaded, and from app defaults
 * otherwise.
 */
package com.ixronix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactsNewActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MySideBar;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.SpinnerELVDialog;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.skin.SkinPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleFragment extends Fragment implements MySideBar.OnTouchingLetterChangedListener{
	Context context;
	MyDB dba;
	/**
	 * Both start as "%" so that, placed in an SQL LIKE, they match any value until the filter
	 * dialog picks something narrower.
	 */
	String qy = "%"; 
	String bmmc = "%";
	// 联系人显示
	private ContactsAdapter mContactsAdapter;
	private MySideBar myView;
	private TextView overlay;
	/**
	 * A runnable whose only effect is to hide the letter overlay.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	/**
	 * Filled by getGroup with the non-empty region names and then the non-empty department names.
	 */
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> member = new ArrayList<String>();
	/**
	 * The one list instance shared with the adapter; searchContact clears and refills it instead
	 * of replacing it, so the adapter and the position keys in hashMap always refer to this
	 * object.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
	/**
	 * Maps a row position to its checked flag; created in initView.
	 */
	private HashMap<Integer, Boolean> hashMap = null;
	/**
	 * Selected contacts keyed by s_num, valued by name. Two contacts with the same s_num share one
	 * entry. getView reads checkbox state from this map.
	 */
	private HashMap<String, String> hashMap_num = new HashMap<String, String>();
	/**
	 * The same selection keyed by dh, so contacts sharing a phone value collapse into one entry
	 * here.
	 */
	private HashMap<String, String> hashMap_dh = new HashMap<String, String>();
	ListView lv;
	private LinearLayout ll_name;
	private TextView spinner;
	ParamMng param;
	String searchStr = "";
	private TextView select;
	ProgressDialog dialog;
	private CheckBox cbBox = null;
	/**
	 * Set true by setSearch only when the search string is empty.
	 */
	public boolean isData = false;
	/**
	 * Regions taken from the default parameter; when non-empty, searchContact keeps only contacts
	 * in these regions, plus the row whose CH equals the stored phone number.
	 */
	HashSet<String> qyset = new HashSet<String>();
	SpinnerELVDialog spinnerELVDialog;
	/**
	 * Message codes: 0 refreshes the list, 1 shows the progress dialog, 2 dismisses it. Messages
	 * are queued on the looper of the thread that built the fragment, so on that thread they run
	 * after the posting method returns, in the order they were sent.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mContactsAdapter.notifyDataSetChanged();
				break;
			case 1:
				dialog.show();
				break;
			case 2:
				dialog.dismiss();
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.multiple_fragment, container, false);
		context = getActivity();
		dba = new MyDB(context);
		param = new ParamMng(context);
		param.init();
		try {
			// Expects a JSON array of objects with a "qy" field, e.g. [{"qy":"A"},{"qy":"B"}]
			// gives qyset {A, B}. On a JSONException the trace is printed and qyset keeps whatever
			// was added before the failure.
			JSONArray jarray = new JSONArray(param.getDefualtQY());
			for(int i = 0 ; i < jarray.length();i++){
				JSONObject j = jarray.optJSONObject(i);
				qyset.add(j.optString("qy"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Non-cancellable so the user cannot close it while a search runs; handler messages 1 and
		// 2 drive it.
		dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请稍等...");
		initView(v);
		return v; 
	}
	/**
	 * Default avatars picked by position % 4, e.g. row 5 gets the second image (5 % 4 = 1).
	 */
	private int[] resId = {R.drawable.default_avatar_01,
			R.drawable.default_avatar_02,R.drawable.default_avatar_03,R.drawable.default_avatar_04};
	/**
	 * Runs from onResume, so a skin loaded or changed while the fragment was hidden is applied
	 * when it returns.
	 */
	private void changeInit() {
		
		if(SkinPackageManager.getInstance(context).mResources != null){
			Resources mResource = SkinPackageManager.getInstance(context).mResources;
			// getIdentifier returns 0 when the skin package lacks the named resource, and each
			// block then falls back to the app's own default.
			int color_mult_list_bg = mResource.getIdentifier("mult_list_bg", "color", "com.ixronix.skin_res");
			if (color_mult_list_bg == 0) {
				lv.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				lv.setBackgroundColor(mResource.getColor(color_mult_list_bg));
			}
			
			// When present, this background drawable replaces the color set just above; otherwise
			// the color stays.
			int icon_mult_img_list_bg = mResource.getIdentifier("mult_img_list_bg", "drawable", "com.ixronix.skin_res");
			if(icon_mult_img_list_bg != 0){
				lv.setBackgroundDrawable(mResource.getDrawable(icon_mult_img_list_bg));
			}
			
			int color_mult_ll_name = mResource.getIdentifier("mult_ll_name" , "color", "com.ixronix.skin_res");
			if (color_mult_ll_name == 0) {
				ll_name.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				ll_name.setBackgroundColor(mResource.getColor(color_mult_ll_name));
			}
			
			int color_mult_tv_name = mResource.getIdentifier("mult_tv_name", "color", "com.ixronix.skin_res");
			if (color_mult_tv_name == 0) {
				spinner.setTextColor(getResources().getColor(R.color.new_color));
		    } else {
		    	spinner.setTextColor(mResource.getColor(color_mult_tv_name));
		    }
			
			
			int color_mult_cb_all_text = mResource.getIdentifier("mult_cb_all_text", "color", "com.ixronix.skin_res");
			if (color_mult_cb_all_text == 0) {
				cbBox.setTextColor(getResources().getColor(R.color.new_color));
		    } else {
		    	cbBox.setTextColor(mResource.getColor(color_mult_cb_all_text));
		    }
			
			
			int xml_mult_drawable_cb_all_btn = mResource.getIdentifier("mult_drawable_cb_all_btn", "drawable", "com.ixronix.skin_res");
			if (xml_mult_drawable_cb_all_btn == 0) {
				cbBox.setButtonDrawable(R.drawable.all_checked_bg);
		    } else {
		    	cbBox.setButtonDrawable(mResource.getDrawable(xml_mult_drawable_cb_all_btn));
		    }
			
			int color_mult_tv_filter = mResource.getIdentifier("mult_tv_filter", "color", "com.ixronix.skin_res");
			if (color_mult_tv_filter == 0) {
				select.setTextColor(getResources().getColor(R.color.new_color));
		    } else {
		    	select.setTextColor(mResource.getColor(color_mult_tv_filter));
		    }
			
			// The skin package must provide a drawable with exactly the name "mule_img_tv_filte"
			// for this lookup to succeed.
			int icon_mule_img_tv_filtet = mResource.getIdentifier("mule_img_tv_filte", "drawable", "com.ixronix.skin_res");
			if (icon_mule_img_tv_filtet == 0) {
				Drawable icon = getResources().getDrawable(R.drawable.selected_icon);
				// setCompoundDrawables draws using the bounds already on the drawable, so they are
				// set to its minimum size first.
				icon.setBounds(0,0, icon.getMinimumWidth(), icon.getMinimumHeight());
				select.setCompoundDrawables(icon, null, null, null);
		    } else {
		    	Drawable icon = mResource.getDrawable(icon_mule_img_tv_filtet);
				icon.setBounds(0,0, icon.getMinimumWidth(), icon.getMinimumHeight());
				select.setCompoundDrawables(icon, null, null, null);
		    }
			
		}else{
			// No skin resources are loaded, so every view gets the app defaults.
			lv.setBackgroundColor(getResources().getColor(R.color.white));
			
			ll_name.setBackgroundColor(getResources().getColor(R.color.white));
			spinner.setTextColor(getResources().getColor(R.color.new_color));
			cbBox.setTextColor(getResources().getColor(R.color.new_color));
			cbBox.setButtonDrawable(R.drawable.all_checked_bg);
			select.setTextColor(getResources().getColor(R.color.new_color));
		    Drawable icon = getResources().getDrawable(R.drawable.selected_icon);
			icon.setBounds(0,0, icon.getMinimumWidth(), icon.getMinimumHeight());
			select.setCompoundDrawables(icon, null, null, null);
		}
		
	}
	/**
	 * aList is still empty at this point, so the list starts empty and the reset loop below sets
	 * nothing; rows appear only after setSearch fills aList.
	 */
	private void initView(View v) {
		ll_name = (LinearLayout) v.findViewById(R.id.ll_name);
		lv = (ListView) v.findViewById(R.id.list_multiple);
		myView = (MySideBar) v.findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) v.findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);
		cbBox = (CheckBox) v.findViewById(R.id.cb_all);
		hashMap = new HashMap<Integer, Boolean>();
		spinner = (TextView) v.findViewById(R.id.tv_multiple);
		select = (TextView) v.findViewById(R.id.tv_filter);
		spinnerELVDialog = new SpinnerELVDialog(context);
		getGroup();
		mContactsAdapter = new ContactsAdapter();
		lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//发广播
				Intent intent = new Intent();
				intent.setAction(ContactsNewActivity.KEYBOARD);
				context.sendBroadcast(intent);  
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * position:列表中第几个位置 id:返回被点击列表项的 ID，也就是列表中的第几项
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				// The row's current checkbox state decides the action. Tapping an unchecked row
				// for a contact with s_num X and dh Y adds X→name and Y→name; tapping it again
				// removes both keys.
				CheckBox checkBox =  (CheckBox) view.findViewById(R.id.cb);//找到当前列表中的复选框  
				Boolean wasChecked = checkBox.isChecked();//获取复选框的状态  
				  
				if (!wasChecked){
					hashMap_num.put(aList.get(position).s_num, aList.get(position).name);
					hashMap_dh.put(aList.get(position).dh, aList.get(position).name);
				} else {
					hashMap_num.remove(aList.get(position).s_num);
					hashMap_dh.remove(aList.get(position).dh);
				}
				checkBox.setChecked(!wasChecked);//反转复选框的状态  
				// Records the flag by position only; getView takes the displayed state from
				// hashMap_num, not from this map.
				hashMap.put(position, wasChecked ? false : true);//存储ListView的选择项状态
				}
		});
		cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Adds every row in aList to both maps. The refresh then re-checks each visible
				// box, because getView reads hashMap_num.
				if(isChecked){
					for(int i=0;i<aList.size();i++){
						hashMap.put(i, true);
						hashMap_num.put(aList.get(i).s_num, aList.get(i).name);
						hashMap_dh.put(aList.get(i).dh, aList.get(i).name);
					}
				}else{
					// Resets the flags for keys 0 to size-1 and then clears both maps entirely,
					// which also drops selections made under an earlier filter.
					for(int i=0;i<hashMap.size();i++){
						hashMap.put(i, false);
					}
					hashMap_num.clear();
					hashMap_dh.clear();
				}
				mContactsAdapter.notifyDataSetChanged();
			}
		});
		// The adapter keeps a reference to aList, not a copy.
		mContactsAdapter.Set(aList);
		//每个位置的选中状态保存在hashMap中
		for(int i = 0;i<aList.size();i++){
			hashMap.put(i, false);
		}	
		lv.setAdapter(mContactsAdapter);
		initListener();
	}
	/**
	 * Returns the field itself, so the caller sees later selection changes, and any change the
	 * caller makes alters the selection.
	 */
	public HashMap<String , String> getHashMap(){
		
		return hashMap_num;
	}
	public HashMap<String , String> getHashMapDH(){
		return hashMap_dh;
	}
	/**
	 * The body is empty, so this method writes nothing into the bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
	};
	@Override
	public void onResume() {
		super.onResume();
		changeInit();
	}
	/**
	 * Order matters: the search refills aList synchronously, the adapter is pointed at it again,
	 * and the queued messages then show the dialog, refresh the list and dismiss the dialog.
	 * Position flags are reset for the new rows, but keys beyond a shorter new list keep their old
	 * values.
	 */
	public void setSearch(String str){
		handler.sendEmptyMessage(1);
		searchStr = str;
		searchContact(searchStr,qy,bmmc);
		mContactsAdapter.Set(aList);
		handler.sendEmptyMessage(0);
		for(int i = 0;i<aList.size();i++){
			hashMap.put(i, false);
		}	
		if(searchStr.equals("")){
			isData = true;
		}else{
			isData = false;
		}
		handler.sendEmptyMessage(2);
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		TextView mName;
		TextView mNumber;
		ImageView iv_head;
		TextView tv_catalog;
		MyContacts mMyContacts;
		CheckBox cb;
	}

	class ContactsAdapter extends BaseAdapter{
		/**
		 * -1 means no row is highlighted; the row at the position set through setSelectItem gets a
		 * red background.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
		private ArrayList<MyContacts> conList;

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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A new row is inflated when there is no recycled view or the recycled view has no
			// holder in its tag.
			if (v == null || v.getTag() == null) {
				v = LayoutInflater.from(context).inflate(R.layout.muticontact_row, null);
				holder = new ViewHolder();
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
				holder.iv_head = (ImageView) v.findViewById(R.id.contactitem_avatar_iv);
				holder.cb = (CheckBox) v.findViewById(R.id.cb);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// The skin lookups run again for every row each time it is bound.
			if(SkinPackageManager.getInstance(context).mResources != null){
				Resources mResource = SkinPackageManager.getInstance(context).mResources;
				int color_mult_list_tv_catlog_bg = mResource.getIdentifier("mult_list_tv_catlog_bg", "color", "com.ixronix.skin_res");
				if (color_mult_list_tv_catlog_bg == 0) {
					holder.tv_catalog.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			    } else {
			    	holder.tv_catalog.setBackgroundColor(mResource.getColor(color_mult_list_tv_catlog_bg));
			    }
				
				
				int color_mult_list_tv_catlog = mResource.getIdentifier("mult_list_tv_catlog", "color", "com.ixronix.skin_res");
				if (color_mult_list_tv_catlog == 0) {
					holder.tv_catalog.setTextColor(getResources().getColor(R.color.weixin));
			    } else {
			    	holder.tv_catalog.setTextColor(mResource.getColor(color_mult_list_tv_catlog));
			    }
				
				
				int color_mult_list_tv_name = mResource.getIdentifier("mult_list_tv_name", "color", "com.ixronix.skin_res");
				if (color_mult_list_tv_name == 0) {
					holder.mName.setTextColor(getResources().getColor(R.color.contact_name));
			    } else {
			    	holder.mName.setTextColor(mResource.getColor(color_mult_list_tv_name));
			    }
				
				
				int color_mult_list_tv_number = mResource.getIdentifier("mult_list_tv_number", "color", "com.ixronix.skin_res");
				if (color_mult_list_tv_number == 0) {
					holder.mNumber.setTextColor(getResources().getColor(R.color.contact_name));
			    } else {
			    	holder.mNumber.setTextColor(mResource.getColor(color_mult_list_tv_number));
			    }
				
				
				int xml_mult_drawable_list_cb = mResource.getIdentifier("mult_drawable_list_cb", "drawable", "com.ixronix.skin_res");
				if (xml_mult_drawable_list_cb == 0) {
					holder.cb.setButtonDrawable(getResources().getDrawable(R.drawable.mutile_check_bg));
			    } else {
			    	holder.cb.setButtonDrawable(mResource.getDrawable(xml_mult_drawable_list_cb));
			    }
				
			}else{
				holder.tv_catalog.setBackgroundColor(getResources().getColor(R.color.grey_guide));
				holder.tv_catalog.setTextColor(getResources().getColor(R.color.weixin));
				holder.mName.setTextColor(getResources().getColor(R.color.contact_name));
				holder.mNumber.setTextColor(getResources().getColor(R.color.contact_name));
				holder.cb.setButtonDrawable(getResources().getDrawable(R.drawable.mutile_check_bg));
			}
			holder.mMyContacts = getItem(position);
			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText(holder.mMyContacts.dh);
			holder.iv_head.setImageResource(resId[position%4]);
			v.setTag(holder);
			if(position == selectItem){
				v.setBackgroundColor(Color.RED);
			}
			else{
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			// The header letter is the first character of l_qp. A header shows on row 0 and
			// wherever the letter differs from the previous row's, e.g. QP "ZHANG", "ZHAO", "LI"
			// gives headers Z, none, L. When StringUtil.isNotEmpty rejects l_qp, catalog stays "".
			String catalog = "";
			if (StringUtil.isNotEmpty(holder.mMyContacts.l_qp)){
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
					// Reads the previous row from aList directly, which is the same list as
					// conList. A null QP gives "", and an empty one throws and gives "#".
					lastCatalog = aList.get(position - 1).l_qp == null ? "" : aList.get(position - 1).l_qp.substring(0, 1);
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
			// State comes from hashMap_num by s_num, so a recycled row shows the state of the
			// contact it now displays.
			CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb);
			if(hashMap_num.containsKey(holder.mMyContacts.s_num)){
					checkbox.setChecked(true);
			}else {
					checkbox.setChecked(false);
			}
			return v;
		}
	}
	/**
	 * Reads the region values and then the department values into list, skipping empty strings.
	 * Both the cursor and the database are closed in finally whatever happens.
	 */
	public void getGroup(){
		Cursor c = null;
    	try{
    		dba.open();
    		c = dba.getGroup("qy");
			if (c.moveToFirst()){
				do{
					String str = c.getString(c.getColumnIndex("QY"));
					if (str.length()>0){
						list.add(str);
					}
				}while(c.moveToNext());
			}
			c.close();
			c=dba.getGroup("bmmc");
			if (c.moveToFirst()){
				do{
					String str = c.getString(c.getColumnIndex("BMMC"));
					if (str.length()>0){						
						list.add(str);
					}
				}while(c.moveToNext());
			}
		} catch (SQLiteException se) {
			Log.v("getContacts caught", se.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (c != null) c.close();
			dba.close();
		}
    }
	
	/**
	 * The filter label opens the group dialog; on dismissal the dialog's qy and bmmc choices
	 * replace the filters and the list is reloaded.
	 */
	void initListener() {
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerELVDialog.show();
			}
		});
		spinnerELVDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				qy = spinnerELVDialog.qy;
				bmmc = spinnerELVDialog.bmmc;
				Log.v("分组旋转","区域："+qy + "  部门名称："+bmmc + "  ___");
				// Null, empty or "全部联系人" become the "%" wildcard. A department containing that
				// text also becomes "%". "无部门人员" becomes "" so that LIKE '' matches only an empty
				// department. E.g. region R with "无部门人员" gives qy "R", bmmc "" and the label "R ——
				// 无部门人员".
				if (qy == null || qy.equals("") || qy.equals("全部联系人")){
					qy="%";
				}
				
				if(bmmc == null || bmmc.equals("") || bmmc.equals("全部联系人")) {
					bmmc="%";
					}
				if(bmmc == null || bmmc.equals("") || bmmc.contains("全部联系人")) {
					bmmc="%";
				}
				if(bmmc.equals("无部门人员")){
					bmmc = "";
				}
				// Chooses the header label from the normalized pair: wildcard region with wildcard
				// department, wildcard region alone, wildcard department alone, empty department,
				// or both named.
				if (qy=="%" && bmmc=="%"){
					spinner.setText("全部联系人");
				} else if (qy == "%" ) {
					spinner.setText("全部联系人 —— " + bmmc);
				} else if (bmmc == "%" && qy != null ) {
					spinner.setText(qy + "");
				} else if (bmmc == "" ) {
					spinner.setText(qy +" —— 无部门人员");
				} else {
					spinner.setText(qy +" —— " + bmmc);
				}
				// Reruns the search with no text under the new filters, then reattaches the
				// adapter, which also returns the list to its top.
				setSearch("");
				mContactsAdapter.Set(aList);
				lv.setAdapter(mContactsAdapter);
			}
		});
		
	}

	/**
	 * Returns 0 for all digits, 1 for all ASCII letters, 2 if any character lies in the CJK range
	 * U+4E00–U+9FA5, and 3 otherwise. E.g. "138"→0, "zs"→1, "张3"→2, "a1"→3; an empty string gives
	 * 3, because the first two patterns need at least one character.
	 */
	int getInputType(String str) {
		String regEx_name = "[\\u4e00-\\u9fa5]";
		String regEx_py = "^[A-Za-z]+$";
		String regEx_number = "^\\d+$";
		Pattern p = Pattern.compile(regEx_number);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return 0;
		}
		p = Pattern.compile(regEx_py);
		m = p.matcher(str);
		if (m.find()) {
			return 1;
		}
		p = Pattern.compile(regEx_name);
		m = p.matcher(str);
		if (m.find()) {
			return 2;
		}
		return 3;
	}

	// 转义单引号，防止拼入SQL的值破坏语句
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The input type comes from the searchStr field rather than the str parameter; the two match
	 * when setSearch calls this. Digits search CH, letters search JP or the upper-cased QP,
	 * Chinese text searches XM, and each is ANDed with the region and department LIKE. E.g. str
	 * "zs" with qy "%" and bmmc "%" gives "( JP like '%zs%'or QP like '%ZS%' ) and ( QY like '%'
	 * and BMMC like '%')".
	 */
	public void searchContact(String str,String qy,String bmmc) {
		int input_type = getInputType(searchStr);
		String[] columns = new String[] { "CH", "XM", "QP", "QY","DH" };
		String selection = null;
		String[] selectionArgs = null;
		String sqlStr = escapeSql(str);
		String sqlQy = escapeSql(qy);
		String sqlBmmc = escapeSql(bmmc);
		if (input_type == 0) {
			if(bmmc == "全部联系人"){
			selection = " CH like '%" + sqlStr + "%'";	
			}else{
				selection = " CH like '%" + sqlStr + "%' and ( QY like '"+sqlQy+"' and BMMC like '"+sqlBmmc+"' )";	

			}
		} else if (input_type == 1) {
			if(bmmc == "全部联系人"){

				selection = "JP like '%" + sqlStr + "%'or QP like '%" + sqlStr.toUpperCase() + "%'";
			}else{
				selection = "( JP like '%" + sqlStr + "%'or QP like '%" + sqlStr.toUpperCase() + "%' ) and ( QY like '"+sqlQy+"' and BMMC like '"+sqlBmmc+"')";

			}

		} else if (input_type == 2) {
			if(bmmc == "全部联系人"){

				selection = "XM like '%" + sqlStr + "%'";

			}else{
				selection = "XM like '%" + sqlStr + "%' and ( QY like '"+sqlQy+"' and BMMC like '"+sqlBmmc+"')";

			}

		} else {
			// Without usable search text, only the filters apply. The region is wrapped in % on
			// both sides, and a named department is matched with =, e.g. qy "R", bmmc "D" gives
			// "QY like '%R%' and BMMC = 'D'".
			if (bmmc == "全部联系人"){
				selection = null;
			}else if(bmmc.equals("%")){
				selection = "QY like '%"+sqlQy+"%'";

			}else{
				selection = "QY like '%"+sqlQy+"%' and BMMC = '"+sqlBmmc+"'";

			}
		}
		try{
			// Cleared in place before the query, so the adapter and hashMap keep pointing at the
			// same list object.
			aList.clear();
			dba.open();
			Cursor c = dba.getContacts(columns, selection, selectionArgs, null);
			if (c.moveToFirst()){
				do{
					String ch = c.getString(c.getColumnIndex("CH"));
					String xm = c.getString(c.getColumnIndex("XM"));
					String qp = c.getString(c.getColumnIndex("QP"));
					String dh = c.getString(c.getColumnIndex("DH"));
					final MyContacts tmp = new MyContacts(xm, ch, qp,dh);
					// A row is kept if its QY is in qyset, if its CH equals the stored phone
					// number, or if qyset is empty, which disables region filtering.
					if(qyset.contains(c.getString(c.getColumnIndex("QY"))) || ch.equals(param.GetPhoneNumber()) || qyset.size() == 0){
						aList.add(tmp);
					}
					Log.v("multi---->",tmp.name+"---"+tmp.s_num+"---"+tmp.dh);

					Log.v("getDH---->",xm + "---"+ch+"---"+dh);
				} while (c.moveToNext());
			}
			c.close();
			dba.close();
		} catch (SQLiteException se) {
			Log.v("getContacts caught", se.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onTouchingLetterChanged(String s) {
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
	/**
	 * Built by searchContact from one result row: name from XM, s_num from CH, l_qp from QP and dh
	 * from DH.
	 */
	private class MyContacts {
		public String name;
		public String s_num;
		public String l_qp;
		public String dh;
		public MyContacts(String n,String sn,String qp,String mdh){
			name = n;
			s_num = sn;
			l_qp = qp;
			dh = mdh;
		}
	}
}
