/*
 * Shows a list fetched from the server in an inflated layout and opens a web view activity when a
 * row is tapped. The constructor inflates the layout, wires the list to the adapter, loads the
 * stored parameters and only then posts the request, because the request reads those parameters.
 * The network callback hands the response to parseJson, which refills qlist. The adapter is then
 * told to redraw, so qlist is the one state that the parser, the adapter and the click handler
 * share.
 */
package com.ixronix.newUI;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.wjdc.AQBean;
import com.ixronix.wjdc.QAWebviewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WjdcView extends NewNoticeClassView {
	
	private View view;
	private LayoutInflater mInflater;
	private Context context;
	private ListView listview;
	private MyAdapter adapter; 
	private ArrayList<AQBean> qlist = new ArrayList<AQBean>();
	private ParamMng params;
	

	public WjdcView(Context context) {
		super(context);
		this.context=context;
		mInflater=LayoutInflater.from(context);
		// The view is inflated once here and getView hands back the same instance every time.
		view=mInflater.inflate(R.layout.qa_list_activity, null);
		
		qlist = new ArrayList<AQBean>();
		initView1(
				view
				);
		params =new ParamMng(context);
		params.init();
		
		getData1();
	}
	/**
	 * Must run before getData1, so that the adapter exists by the time the network callback calls
	 * notifyDataSetChanged.
	 */
	public void initView1(View v) {
		
		listview=(ListView) v.findViewById(R.id.listview);
		listview.setOnItemClickListener(onitem);
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
	}
	
	@Override
	public View getView() {
		
		return view;
	}
	
	/**
	 * Posts jtbm and sjhm to get_wj_list. If the device reports no connection, only a toast is
	 * shown, no request is sent and the current rows stay as they are.
	 */
	public void getData1() {
		
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/wjdc/appCom/get_wj_list";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("jtbm", params.GetJTBM());
		param.put("sjhm", params.GetPhoneNumber());
		Log.v("getQA__", url + "");
		MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						
						// A failed request, a null body or a response that parseJson rejects all
						// leave the list untouched and silent.
						if (isSuccess) {
							if (object != null) {
								if (parseJson(object.toString())) {
									
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
							
						}
						
					}
				});
			
		if (NetStatus.isConnecting(context)) {
			
			mnp.doPost(url, param, context);
		} else {
			Toast.makeText(context, "网络不通", Toast.LENGTH_SHORT).show();
		}
	}

		  private AdapterView.OnItemClickListener  onitem=new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes qlist directly, which holds because the list has no header
				// rows.
				AQBean ab = qlist.get(position);
				Intent i = new Intent(context,QAWebviewActivity.class);
				i.putExtra("id", ab.getId());
				// Only the base path is passed on; the receiving activity gets the row's id, type
				// and view value alongside it.
				i.putExtra("url", "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/wjdc/appCom/");
				i.putExtra("type", ab.getType());
				i.putExtra("view", ab.getViewtype());
				context.startActivity(i);
			}
		};

		
		
		/**
		 * Returns the response's "success" flag. Malformed JSON fails in the JSONObject
		 * constructor and yields false with qlist unchanged. When success is true, the list is
		 * cleared before refilling, so a missing or empty "msg" array leaves zero rows rather than
		 * stale ones.
		 */
		private boolean parseJson(String str) {
			
			boolean flag = false;
			try {
				JSONObject json = new JSONObject(str);
				flag = json.optBoolean("success");
				if (flag) {
					qlist.clear();
					JSONArray jarray = json.optJSONArray("msg");
					
					for (int i = 0; jarray != null && i < jarray.length(); i++) {
						
						JSONObject j = jarray.optJSONObject(i);
						AQBean ab = new AQBean();
						ab.setId(j.optString("id"));
						// Strips tags, &nbsp;, line breaks and then every space, e.g. "<p>Please
						// fill in</p>\n" becomes "Pleasefillin".
						ab.setContent(j.optString("wjms").replaceAll("</?[^<>]*>", "").replaceAll("&nbsp;", "").replaceAll("\n", "").replaceAll("\r", "").trim().replaceAll(" ", ""));
						ab.setEnd_time(j.optString("jssj"));
						ab.setStart_time(j.optString("kssj"));
						ab.setTitle(j.optString("wjbt"));
						ab.setType(j.optString("wjlx"));
						ab.setViewtype(j.optString("view"));
						Log.v("qalistactivity-->", ab.getTitle() + "-------" + ab.getEnd_time() + "-------" + ab.getType() + "------" + ab.getId());
						qlist.add(ab);
					}
				}
			} catch (JSONException e) {
			e.printStackTrace();	
			}
			return flag;
		}		
		
		/**
		 * Rows come straight from qlist, so getCount tracks whatever parseJson last stored.
		 */
		class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				
				return qlist.size();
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

				// A new row is inflated only when none is recycled. Its child views are cached in
				// a HolderView tag so that reused rows skip findViewById.
				if (v == null) {
					v = LayoutInflater.from(context).inflate(R.layout.qa_list_item,
							null);
					holder = new HolderView();
					holder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
					holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
					holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
					v.setTag(holder);

				} else {

					holder = (HolderView) v.getTag();
				}

				AQBean ab = qlist.get(position);
				
				holder.tv_content.setText(ab.getContent());
				holder.tv_title.setText(ab.getTitle());
				return v;
			}
		}

		class HolderView {

			TextView tv_title;
			TextView tv_content;
			ImageView iv_icon;
		}
}
