/*
 * Edits a contact label, which is a named set of phone-to-name pairs saved in an app-private file
 * named "label_" plus the label name. Members come from an existing file, a JSON extra or
 * LabelCreateActivity. Each source goes through jsonParse into hash, while nlist keeps the phones
 * in first-added order for the grid. The delete toggle reveals a remove button on each cell, and
 * save writes the members back as JSON and finishes with RESULT_OK.
 */
package com.ixronix.label;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelSaveActivity extends Activity{

	private Context context;

	private ImageView iv_back;
	private TextView tv_add;
	private TextView tv_delete;
	private TextView tv_save;
	private TextView tv_title;
	private EditText et_label;
	private ImageView iv_clear;
	private LinearLayout ll;

	private GridView grid;
	private MyAdapter adapter;
	/**
	 * Maps phone number to display name; each phone appears once, and a repeated phone only
	 * updates its name.
	 */
	private HashMap<String, String> hash = new HashMap<String, String>();
	/**
	 * Phones in the order they were first added. Grid position n shows hash.get(nlist.get(n)), so
	 * this list and the hash keys must stay the same set.
	 */
	private ArrayList<String> nlist = new ArrayList<String>();
	/**
	 * True while remove buttons are shown on the grid cells.
	 */
	private boolean flag =false;

	private String filename;
	private String json;
	private String title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_save_activity);
		context=this;
		getintent();
		initView();
		getData();
	}

	private void initView(){
		iv_clear=(ImageView) findViewById(R.id.iv_clear);
		et_label=(EditText) findViewById(R.id.et_label);
		ll=(LinearLayout) findViewById(R.id.ll);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_add=(TextView) findViewById(R.id.tv_add);
		tv_delete=(TextView) findViewById(R.id.tv_delete);
		tv_save=(TextView) findViewById(R.id.tv_save);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		grid=(GridView) findViewById(R.id.grid);
		adapter=new MyAdapter();
		grid.setAdapter(adapter);
		
		tv_delete.setOnClickListener(l);
		tv_add.setOnClickListener(l);
		tv_save.setOnClickListener(l);
		iv_back.setOnClickListener(l);
		iv_clear.setOnClickListener(l);
	}

	/**
	 * filename loads an existing label file, json pre-fills members, and title is the label name.
	 * A non-empty title skips the duplicate-name check on save unless the name is changed.
	 */
	private void getintent(){
		Intent i=getIntent();
		filename=i.getStringExtra("filename");
		json=i.getStringExtra("json");
		title=i.getStringExtra("title");
	}

	/**
	 * Request code for the LabelCreateActivity result handled in onActivityResult.
	 */
	private final int ADD=21;
	
	private View.OnClickListener l =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_delete:
				// Toggles delete mode; the refresh rebinds every cell with its remove button shown
				// or hidden.
				if(flag){
					flag=false;
				}else{
					flag=true;
				}
					
				adapter.notifyDataSetChanged();
				break;
			case R.id.tv_add:
				// Current members go out as two parallel JSON arrays, with phone[i] paired with
				// name[i].
				JSONArray jphone=new JSONArray();
				JSONArray jname=new JSONArray();

				Iterator<String> iter = hash.keySet().iterator();
				while(iter.hasNext()){
					String phone = iter.next();
					String name = hash.get(phone);
					jphone.put(phone);
					jname.put(name);
				}
				Intent i=new Intent(context,LabelCreateActivity.class);
				i.putExtra("phone", jphone.toString());
				i.putExtra("name", jname.toString());
				i.putExtra("ADD", true);
				startActivityForResult(i, ADD);

				break;
			case R.id.tv_save:
				saveLabel();
				break;

			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_clear:
				et_label.setText("");
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case ADD:
				// The returned json uses the same phone/name layout and is merged into the current
				// members rather than replacing them.
				json=data.getStringExtra("json");
				if(!StringUtil.isEmpty(json)){
					if(!StringUtil.isEmpty(title) && StringUtil.isEmpty(et_label.getText().toString())){
						et_label.setText(""+title);
					}
					jsonParse(json);
				}
				break;
			}
		}
	}
	
	private void saveLabel(){
		// Existing files are listed first for the duplicate check against "label_" plus the typed
		// name.
		File folder=context.getFilesDir();
		File[] files=folder.listFiles();
		if(StringUtil.isEmpty(et_label.getText().toString())){
			Toast.makeText(context, "请输入标签名称", Toast.LENGTH_SHORT).show();
		}else{
			// A new label (empty title) or a renamed label is checked against existing "label_"
			// files. Editing without renaming overwrites the file of the same name.
			if(StringUtil.isEmpty(title) || !title.equals(et_label.getText().toString())){
			for(File f:files){
				if(("label_"+et_label.getText().toString()).equals(f.getName())){
					Toast.makeText(context, "标签名称已存在", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			}

			JSONObject json=new JSONObject();
			JSONArray jphone=new JSONArray();
			JSONArray jname=new JSONArray();

			// Pairs are written in HashMap order, which can differ from grid order, but phone and
			// name stay aligned by index.
			Iterator<String> iter = hash.keySet().iterator();
			Log.v("hashsize",""+hash.size());
			while(iter.hasNext()){
				String phone = iter.next();
				String name = hash.get(phone);
				Log.v("hash save", phone+"  "+name+"  "+hash.size());
				jphone.put(phone);
				jname.put(name);
			}
			try {
				// Each value is stored as the array's text, not as a nested array; jsonParse reads
				// it by calling toString on the value and parsing again.
				json.put("phone", ""+jphone.toString());
				json.put("name", ""+jname.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.v("save", json.toString());

			try {
				// If the write fails, the error is only printed and the screen stays open without
				// a result.
				StringUtil.writeFile("label_"+et_label.getText().toString(), json.toString(), context);
				setResult(Activity.RESULT_OK);
				finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	private void getData(){
		// An existing file takes priority over the json extra; the title goes into the name field
		// after the members are loaded.
		if(!StringUtil.isEmpty(filename)){
			try {
				json=StringUtil.readFile(filename, context);
				jsonParse(json);
				et_label.setText(""+title);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			if(!StringUtil.isEmpty(json)){
				if(!StringUtil.isEmpty(title)){
					et_label.setText(""+title);
				}
				jsonParse(json);
			}
		}
	}

	/**
	 * Pairs "phone" and "name" entries by index. For example, phones ["1","2"] with names ["A"]
	 * give 1→A and 2→"", because optString returns "" past the end. Entries added before a failure
	 * remain, but the grid refresh runs only when the whole parse succeeds.
	 */
	private void jsonParse(String str){
		try {
			Log.v("json->",""+str);
			JSONObject json=new JSONObject(str);
			JSONArray jphones=new JSONArray(json.opt("phone").toString());
			JSONArray jnames=new JSONArray(json.opt("name").toString());

			for(int i=0;i<jphones.length();i++){
				String name=jnames.optString(i);
				String phone=jphones.optString(i);
				Log.v("jsonparse",name+"  "+phone);
				// Only a new phone gets a grid position; a repeated one keeps its place and takes
				// the latest name.
				if(!hash.containsKey(phone))
					nlist.add(phone);
				hash.put(phone, name);
			}
			
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hash.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v=convertView;
			HolderView holder;
			if(v==null){
				v=LayoutInflater.from(context).inflate(R.layout.label_save_item, null);
				holder=new HolderView();
				holder.iv_head=(ImageView) v.findViewById(R.id.iv_head);
				holder.tv_name=(TextView) v.findViewById(R.id.tv_name);
				holder.iv_clear=(ImageView) v.findViewById(R.id.iv_clear);
				v.setTag(holder);
			}else{
				holder=(HolderView) v.getTag();
			}
			
			// Visibility is set on every bind because delete mode can change while cells are
			// recycled.
			if(flag){
				holder.iv_clear.setVisibility(View.VISIBLE);
			}else{
				holder.iv_clear.setVisibility(View.GONE);
			}
			
			holder.tv_name.setText(hash.get(nlist.get(position)));
			
			// The listener captures this binding's position and is replaced on each rebind.
			// Removal drops the phone from both hash and nlist so their sizes stay equal.
			holder.iv_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String key=nlist.get(position);
					hash.remove(key);
					nlist.remove(position);
					adapter.notifyDataSetChanged();
					// The invalidate of the outer layout is posted so that it runs after the grid
					// has handled the data change.
					grid.post(new Runnable() {
						@Override
						public void run() {
							ll.invalidate();
						}
					});
				}
			});
			return v;
		}
	}
	
	private class HolderView{
		ImageView iv_head;
		TextView tv_name;
		ImageView iv_clear;
	}
}
