/*
 * Builds a survey list view that another screen gets through getView and embeds. The constructor
 * inflates the layout, wires the listeners and adapter, initializes params and starts getData at
 * once. getData's reply refills qlist through parseJson. Tapping a row opens QAWebviewActivity
 * with that row's id, type and view mode.
 */
package com.ixronix.wjdc;

import android.app.ProgressDialog;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*问卷调查列表*/
public class QAListView {
	/**
	 * Builds the survey list as a plain view for embedding in another screen. It lists from the
	 * fixed main-server path and passes that path as the "url" extra to QAWebviewActivity.
	 */
	private Context context;
	private ParamMng params;
	private ImageView iv_back,iv_refresh;
	private ListView listview;
	private MyAdapter adapter;
	private ArrayList<AQBean> qlist = new ArrayList<AQBean>();
	private View view;
	private LayoutInflater mInflater;
	
	/**
	 * Order matters: the adapter exists before any reply arrives, and params is initialized before
	 * getData reads the group code and phone number.
	 */
	public QAListView(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The layout is inflated without a parent, so its root is attached only when the caller
		// adds the view returned by getView.
		view = mInflater.inflate(R.layout.qa_list_activity, null);
		initView(view);
		params = new ParamMng(context);
		params.init();
		getData();
	}
	
	private void initView(View v){
		listview = (ListView) v.findViewById(R.id.listview);
		iv_back = (ImageView) v.findViewById(R.id.iv_back);
		iv_refresh = (ImageView) v.findViewById(R.id.iv_refrsh);
		
		iv_back.setOnClickListener(l);
		iv_refresh.setOnClickListener(l);
		listview.setOnItemClickListener(onitem);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}
	/**
	 * @return the view
	 */
	public View getView() {
		return view;
	}

	/**
	 * Only the refresh button has a case here. Taps on the back icon reach this listener and do
	 * nothing.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_refrsh:
				getData();
				break;
			}
			
		}
	};
	private AdapterView.OnItemClickListener onitem =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes qlist directly, since getItem returns null.
			AQBean ab = qlist.get(position);
			Intent i = new Intent(context,QAWebviewActivity.class);
			i.putExtra("url", "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/wjdc/appCom/");
			i.putExtra("id", ab.getId());
			i.putExtra("type", ab.getType());
			i.putExtra("view", ab.getViewtype());
			// The activity is started through the constructor's context, because this class is not
			// itself an activity.
			context.startActivity(i);
			
		}
	};

	private void getData(){
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/wjdc/appCom/get_wj_list";
		// Unlike QAListActivity, no view parameter is sent, and the request goes straight to this
		// path with no address lookup first.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("jtbm", params.GetJTBM());
		param.put("sjhm", params.GetPhoneNumber());
		Log.v("getQA__",url+"");	
		// The dialog is shown before connectivity is checked. It is dismissed in the callback, or
		// right away when offline.
		final ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setTitle("提示");
		pdialog.setMessage("正在加载...");
		pdialog.show();		
		MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pdialog.dismiss();
				// The list redraws only when parseJson returns true. A failed request leaves the
				// current rows in place.
				if(isSuccess && object != null){
					if(parseJson(object.toString())){
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		if(NetStatus.isConnecting(context)){
			mnp.doPost(url, param, context);
		}else{
			pdialog.dismiss();
			Toast.makeText(context, "网络不通", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rows are replaced only when "success" is true. Descriptions lose HTML tags, "&nbsp;", line
	 * breaks and all spaces. No score is read.
	 */
	private boolean parseJson(String str){
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(str);
			flag = json.optBoolean("success");
			if(flag){
				qlist.clear();
				JSONArray jarray = json.optJSONArray("msg");
				// The loop guard stops at once when msg is absent, leaving the list cleared and
				// empty.
				for(int i = 0;jarray != null && i<jarray.length();i++){
					JSONObject j = jarray.optJSONObject(i);
					AQBean ab = new AQBean();
					ab.setId(j.optString("id"));
					ab.setContent(j.optString("wjms").replaceAll("</?[^<>]*>","").replaceAll("&nbsp;","").replaceAll("\n","").replaceAll("\r","").trim().replaceAll(" ", ""));
					ab.setEnd_time(j.optString("jssj"));
					ab.setStart_time(j.optString("kssj"));
					ab.setTitle(j.optString("wjbt"));
					ab.setType(j.optString("wjlx"));
					ab.setViewtype(j.optString("view"));
					Log.v("qalistactivity-->",ab.getTitle()+"-------"+ab.getEnd_time()+"-------"+ab.getType()+"------"+ab.getId());
					qlist.add(ab);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	class MyAdapter extends BaseAdapter{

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
			// A new row is inflated only when there is no view to recycle. Its title, content and
			// icon views are cached on the tag.
			if(v == null){
				v = LayoutInflater.from(context).inflate(R.layout.qa_list_item, null);
				holder = new HolderView();
				holder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
				v.setTag(holder);
			}else{
				holder = (HolderView) v.getTag();
			}
			
			AQBean ab = qlist.get(position);
			// Only the title and the cleaned description are bound, and the icon keeps its layout
			// default.
			holder.tv_content.setText(ab.getContent());
			holder.tv_title.setText(ab.getTitle());
			return v;
		}
		
	}
	/**
	 * Caches a row's subviews on its tag, so that recycled rows skip the lookups.
	 */
	class HolderView{
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
	}
	
}
