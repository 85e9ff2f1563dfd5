/*
 * Screen that lists push messages for the current user. onCreate attaches an adapter backed by the
 * list field, then posts ACTION=GET_PUSH with the JTBM and phone number to BaseQuestServ. When the
 * request succeeds, initData refills the list from the JSON reply and the adapter is told to
 * redraw. A failed request only prints its error code.
 */
package com.ixronix.ContactsPlus;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoPushActivity extends ListActivity {
	
	MyNetProcess mnp;
	/**
	 * Rows shown by MyAdapter; each map holds a "title" and a "content" string read by getView.
	 */
	List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	HashMap<String, String> param = new HashMap<String, String>();
	MyAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infopush_activity);
		
		ListView listView = getListView();
		ImageView ivBack = (ImageView) findViewById(R.id.infopush_iv_back);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean result, Object message) {
				if (result) {
					System.out.println("jfk:"+message.toString());
					try {
						initData(message.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even if initData threw partway, so the list shows only the rows added
					// before the bad entry, or none, since initData clears it first.
					myAdapter.notifyDataSetChanged();
					// Drops the reference after a successful load; nothing in this activity issues
					// the request again.
					mnp=null;
				}
			}
		}).setOnErrorListener(new MyNetProcess.OnErrorListener() {
			@Override
			public void onError(int ErrorCode) {
				System.out.println("ErrorCode:"+ErrorCode);
			}
		});
		
		ParamMng pm = new ParamMng(this);
		pm.init();
		pm.refresh();
		param.put("ACTION", "GET_PUSH");
		param.put("JTBM", pm.GetJTBM());
		param.put("SJHM", pm.GetPhoneNumber());
		mnp.doPost("http://"+pm.m_ip+":"+pm.m_port+"/"+GlobalVariable.COM
				+"/servlet/BaseQuestServ", param, this);
	}
	
	void initData(String str) throws JSONException{
		list.clear();
		JSONObject json = new JSONObject(str);
		// SUCCESS must read exactly "true"; any other value leaves the list empty, and a missing
		// key throws JSONException to the caller.
		if (json.getString("SUCCESS").equals("true")) {
			JSONArray array = new JSONArray(json.getString("MSG"));
			for(int i=0;i<array.length();i++){
				JSONObject jsonData = new JSONObject(array.get(i).toString());
				HashMap<String, String> map = new HashMap<String, String>();
				// Keys are shifted: the push's content text fills the title slot and its time
				// fills the content slot, so each row shows the message above its time.
				map.put("title", jsonData.getString("content"));
				map.put("content", jsonData.getString("time"));
				list.add(map);
			}
		}
	}
	
	class MyAdapter extends BaseAdapter{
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
			// Views are recycled: a row is inflated only when no view is passed in, and its holder
			// is stored as the tag so later calls skip the findViewById lookups.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.infopush_lv_item, null);
				vh.tvTitle = (TextView) convertView.findViewById(R.id.infopush_lv_tv_title);
				vh.tvContent = (TextView) convertView.findViewById(R.id.infopush_lv_tv_content);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			vh.tvTitle.setText(list.get(position).get("title"));
			vh.tvContent.setText(list.get(position).get("content"));
			return convertView;
		}
	}
	
	class ViewHolder{
		TextView tvTitle;
		TextView tvContent;
	}
}
