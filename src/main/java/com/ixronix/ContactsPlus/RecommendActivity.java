/*
 * Shows seven on/off settings as a list backed by the shared "params" preferences, storing each
 * one as the string "0" or "1". onResume rebuilds the list from stored values and refreshes the
 * adapter. A tap flips the row's checkbox, commits the new string and updates the in-memory map,
 * so later rebinds show the same state. onDestroy copies five other preference flags into
 * GlobalVariable.
 */
package com.ixronix.ContactsPlus;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendActivity extends ListActivity {

	ListBaseAdapter listBaseAdapter = new ListBaseAdapter();
	SharedPreferences sPreferences;
	/**
	 * These are parallel arrays: recNames[i] is the preference key for the label chNames[i], and a
	 * row's position indexes both, so the two arrays must keep the same order and length.
	 */
	String[] recNames = {"IsUpdatePeople","IsPush","IsNotification","IsComming","IsCallShow","IsGesturePassword","IsLockShowComming"};
	String[] chNames = {"同步联系人","接收推送","显示通知","来电显示","去电显示","手势密码","锁屏来电提示"};
	ListView listView;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		listView = getListView();
		ImageView ivBack = (ImageView) findViewById(R.id.recommend_iv_back);
		sPreferences = getSharedPreferences("params", MODE_PRIVATE);
		listView.setAdapter(listBaseAdapter);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The tag is the ViewHolder that getView attached, so the row's checkbox is reached
		// without a second lookup.
		ViewHolder holder = (ViewHolder)v.getTag();
		if(holder.checkBox.isChecked()){
			holder.checkBox.setChecked(false);
			// The value is committed before the map changes, and the map is updated so that a
			// recycled row rebinds with the new value instead of the old one.
			sPreferences.edit().putString(recNames[position], "0").commit();
			list.get(position).put("value", "0");
		}else{
			holder.checkBox.setChecked(true);
			sPreferences.edit().putString(recNames[position], "1").commit();
			list.get(position).put("value", "1");
		}
	}
	
	public void rec_back(View v){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up changes that other screens made to the same
		// preference file.
		initData();
	}
	
	private void initData(){
		list.clear();
		int i = 0;
		for(String recName : recNames){
			HashMap<String , String> map = new HashMap<String, String>();
			map.put("name", chNames[i]);
			// Gesture password and lock-screen caller alerts default to "0", and the rest default
			// to "1", so on a fresh install the first five rows show as checked.
			if(recName.equals("IsGesturePassword")){
				map.put("value", sPreferences.getString(recName, "0"));
			}else if(recName.equals("IsLockShowComming")){
				map.put("value", sPreferences.getString(recName, "0"));
			}else{
				map.put("value", sPreferences.getString(recName, "1"));
			}
			
			list.add(map);
			i++;
		}
		listBaseAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// These five keys are not among the listed rows; any stored value other than "1", or an
		// absent key read as "1", decides each flag.
		GlobalVariable.IS_VIBRATOR = sPreferences.getString("IsVibrator", "1").equals("1")?true:false;
		GlobalVariable.IS_VOICE = sPreferences.getString("IsVoice", "1").equals("1")?true:false;
		GlobalVariable.IS_GROUP_VIBRATOR = sPreferences.getString("IsGroupVibrator", "1").equals("1")?true:false;
		GlobalVariable.IS_GROUP_VOICE = sPreferences.getString("IsGroupaVoice", "1").equals("1")?true:false;
		GlobalVariable.IS_DIAL_VOICE = sPreferences.getString("IsDialVoice", "1").equals("1")?true:false;
		super.onDestroy();
	}

	class ListBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder, and a
			// reused row gets its holder back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = RecommendActivity.this.getLayoutInflater().inflate(R.layout.recommend_item, null);
				holder.textView = (TextView)convertView.findViewById(R.id.tv_rec_item_name);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_rec_item_is);
				holder.bar = convertView.findViewById(R.id.v_bar);
				holder.line = convertView.findViewById(R.id.v_line);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(list.get(position).get("name"));
			boolean is;
			
			// Only the exact string "1" makes the checkbox checked; any other value leaves it
			// unchecked.
			if(list.get(position).get("value").toString().equals("1")){
				is = true;
			}else{
				is = false;
			}

		    // With seven rows, positions run from 0 to 6, so only positions 0, 2 and 4 show the
		    // separator bar, and only positions 1 and 3 hide the line.
		    if(position == 0 || position == 2 || position == 4 || position == 8){
		    	holder.bar.setVisibility(View.VISIBLE);
		    }else{
		    	holder.bar.setVisibility(View.GONE);
		    }
		    if(position == 1 || position == 3 || position==7 || position == 10){
		    	holder.line.setVisibility(View.GONE);
		    }else{
		    	holder.line.setVisibility(View.VISIBLE);
		    }
		    
			holder.checkBox.setChecked(is);
			return convertView;
		}
	}
	
	/**
	 * Caches the row's child views so getView does not call findViewById again for recycled rows.
	 */
	class ViewHolder {
		TextView textView;
		View bar;
		View line;
		CheckBox checkBox;
	}
}
