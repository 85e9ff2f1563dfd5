/*
 * Parses a JSON array string of file records into FileBean objects and shows them in a ListView
 * inflated from a layout. The constructor builds the view first and loads the data second, so the
 * adapter already exists when the list is filled. Tapping a row checks the record's filepath on
 * disk. If the file exists, StringUtil opens it; otherwise FileDownloadActivity is started with
 * the record's fields as string extras.
 */
package com.ixronix.filemanager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerListView {
	private Context context;
	private String datajson;
	private View v;
	private ListView listview;
	private MyAdater adapter;
	private ArrayList<FileBean> flist = new ArrayList<FileBean>();
	/**
	 * Replaced in initData by StringUtil.getPostfixHash(); each key is a postfix and each value is
	 * a drawable resource id for the row icon.
	 */
	private HashMap<String,Integer> hashpostfix = new HashMap<String, Integer>();
	private String tzlx;
	private String tzmc;
	
	public FileManagerListView(String datajson,Context c){
		context = c;
		this.datajson = datajson;
		v = LayoutInflater.from(context).inflate(R.layout.file_manager_list_view, null);
		// initView must run before initData, because initData only notifies the adapter when it is
		// non-null.
		initView(v);
		initData();
	}
	
	private void initView(View v){
		listview = (ListView) v.findViewById(R.id.listview);
		listview.setAdapter(adapter = new MyAdater());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileBean fb = flist.get(position);
				try{
					// Whether the local file exists decides between opening it and downloading it;
					// an exception from either path is caught and only logged.
					if(new File(fb.getFilepath()).exists()){ 
						StringUtil.openFile(new File(fb.getFilepath()),context);
					}else{
						Intent intent = new Intent(context,FileDownloadActivity.class);
						intent.putExtra("aid", fb.getAid()+"");
						intent.putExtra("tzlx", fb.getTzlx());
						intent.putExtra("url", fb.getUrl());
						intent.putExtra("name", fb.getFilename());
						intent.putExtra("tzmc", fb.getTzmc()+"");
						intent.putExtra("title", fb.getTitle()+"");
						intent.putExtra("postfix", fb.getPostfix());
						context.startActivity(intent);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initData(){
		 hashpostfix = StringUtil.getPostfixHash();
		 try {
			JSONArray jarray = new JSONArray(datajson);
			for(int i = 0 ; i < jarray.length() ; i++){
				// Each element is parsed again from its string form, so an element that is not a
				// JSON object throws JSONException. That ends the loop, keeps the rows already
				// added and skips the notify call.
				JSONObject j = new JSONObject(jarray.optString(i));
				FileBean fileBean = new FileBean();
				fileBean.setAid(j.optString("aid"));
				fileBean.setTzlx(j.optString("tzlx"));
				fileBean.setTzmc(j.optString("tzmc"));
				fileBean.setTitle(j.optString("title"));
				fileBean.setTime(j.optString("time"));
				// Size is always set to 0 rather than read from the record.
				fileBean.setSize(0);
				fileBean.setUrl(j.optString("url"));
				fileBean.setFilename(j.optString("name"));
				fileBean.setPostfix(j.optString("postfix"));
				fileBean.setFilepath(j.optString("filepath"));
				flist.add(fileBean);
			}
		    if(adapter != null){
		    	adapter.notifyDataSetChanged();
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public View getView(){
		return v;
	}
	
	/**
	 * The adapter reads flist directly by position; getItem returns null and every item id is 0,
	 * so callers must index flist themselves.
	 */
	private class MyAdater extends BaseAdapter{

		@Override
		public int getCount() {
			return flist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			HolderView holder;
			// A new row is inflated only when there is no recycled view, and its holder is stored
			// as the tag so reused rows skip the findViewById calls.
			if(v == null){
				holder = new HolderView();
				v = LayoutInflater.from(context).inflate(R.layout.file_manager_list_item, null);
				holder.iv_file = (ImageView) v.findViewById(R.id.iv_file);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
				holder.tv_tzmc = (TextView) v.findViewById(R.id.tv_tzmc);
				v.setTag(holder);
			}else{
				holder = (HolderView) v.getTag();
			}
			
			FileBean fb = flist.get(position);
			// If the postfix is not in the map, the row shows the layout's default filetype icon.
			if(hashpostfix.containsKey(fb.getPostfix())){
				holder.iv_file.setImageResource(hashpostfix.get(fb.getPostfix()));
			}else{
				holder.iv_file.setImageResource(R.drawable.filetype);
			}
			holder.tv_name.setText(fb.getFilename());
			// The title and source lines carry fixed Chinese labels in front of the record's title
			// and tzmc values.
			holder.tv_title.setText("标题:"+fb.getTitle());
			holder.tv_tzmc.setText("来自   "+fb.getTzmc());
			
		    return v;
		}
		
	}
	
	class HolderView{
		ImageView iv_file;
		TextView tv_name,tv_title,tv_tzmc;
	}
	
	

}
