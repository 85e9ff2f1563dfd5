package com.ixronix.wjdc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*问卷调查列表*/
public class QAListActivity extends Activity {
	private Context context;
	//问卷调查类型2
	private String tzlx,title,ip_com;
	private ParamMng params;
	private TextView  tv_title;
	private ImageView iv_back,iv_refresh;
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * Shared by parseJson, the adapter and the item listener. Its positions match the adapter's
	 * row positions.
	 */
	private ArrayList<AQBean> qlist = new ArrayList<AQBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_list_activity);
		context = this;
		// tzlx is sent as TZLX to the main server, and again as the view parameter to the survey
		// server.
		tzlx = this.getIntent().getStringExtra("tzlx");
		title = this.getIntent().getStringExtra("title");
		
		params = new ParamMng(context);
		// params must be initialized before loadwData, which reads the group code and phone number
		// from it.
		params.init();
		initView();
		loadwData();
	}

	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		listview = (ListView) findViewById(R.id.listview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_refresh = (ImageView) findViewById(R.id.iv_refrsh);
		
		tv_title.setText(""+title);
		
		iv_back.setOnClickListener(l);
		iv_refresh.setOnClickListener(l);
		listview.setOnItemClickListener(onitem);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}
	
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_back:
				QAListActivity.this.finish();
				break;
			case R.id.iv_refrsh:
				loadwData();
				break;
			}
			
		}
	};
	private AdapterView.OnItemClickListener onitem =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes qlist directly, since the adapter's getItem returns null.
			// ip_com stays null until loadwData has stored an address.
			AQBean ab = qlist.get(position);
			Intent i = new Intent(context,QAWebviewActivity.class);
			i.putExtra("url", ip_com);
			i.putExtra("id", ab.getId());
			i.putExtra("type", ab.getType());
			i.putExtra("view", ab.getViewtype());
			startActivity(i);
			
		}
	};

	/**
	 * The uppercase keys read below (SUCCESS, MSG) belong to the main server's reply. The survey
	 * server's reply is read with lowercase keys in parseJson.
	 */
	private void loadwData() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", tzlx);
		param.put("SJHM", params.GetPhoneNumber());

		MyNetProcess mnp = new MyNetProcess();
		mnp.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// Any non-null reply is parsed, even when isSuccess is false. Only a null reply
				// shows the network toast.
				if (object != null) {
					try {
						JSONObject json = new JSONObject(object.toString());
						if (json.optBoolean("SUCCESS")) {
							String str = json.optString("MSG");
							if(str != null && str.startsWith("http://")){
								ip_com = str;
								getData(ip_com);
							}
						}else {
							Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT)
							.show();
				}

			}

		});
		mnp.doPost(url, param, context);
	}

	private void getData(String str){
		String url;
		if(str.trim().endsWith("/")){
			url = str+"get_wj_list";
		}else{
			url = str+"/get_wj_list";
		}
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sjhm", params.GetPhoneNumber());
		param.put("jtbm", params.GetJTBM());
		param.put("view", tzlx+"");
		Log.v("getQA__",url+"");	
		// The dialog is shown before the connectivity check and is dismissed on both branches.
		final ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setTitle("提示");
		pdialog.setMessage("正在加载...");
		pdialog.show();		
		MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pdialog.dismiss();
				// Rows change only when parseJson reports success, so a failed refresh keeps the
				// old rows on screen.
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
	
	private void getData(){
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/wjdc/appCom/get_wj_list";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sjhm", params.GetPhoneNumber());
		param.put("jtbm", params.GetJTBM());
		Log.v("getQA__",url+"");	
		final ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setTitle("提示");
		pdialog.setMessage("正在加载...");
		pdialog.show();		
		MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pdialog.dismiss();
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
	 * Returns the reply's success flag, or false if the JSON is malformed. qlist is cleared only
	 * when the flag is true, and a missing msg array leaves it empty. A JSONException partway
	 * through keeps the rows added so far and still returns true.
	 */
	private boolean parseJson(String str){
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(str);
			flag = json.optBoolean("success");
			if(flag){
				qlist.clear();
				JSONArray jarray = json.optJSONArray("msg");
				Log.v("QA JSON--->", str);
				for(int i = 0;jarray != null && i<jarray.length();i++){
					JSONObject j = jarray.optJSONObject(i);
					AQBean ab = new AQBean();
					ab.setId(j.optString("id"));
					// Strips HTML tags, "&nbsp;", line breaks and every space, so
					// "<p>Hello&nbsp;world</p>\n" becomes "Helloworld".
					ab.setContent(j.optString("wjms").replaceAll("</?[^<>]*>","").replaceAll("&nbsp;","").replaceAll("\n","").replaceAll("\r","").trim().replaceAll(" ", ""));
					ab.setEnd_time(j.optString("jssj"));
					ab.setStart_time(j.optString("kssj"));
					ab.setTitle(j.optString("wjbt"));
					ab.setType(j.optString("wjlx"));
					ab.setViewtype(j.optString("view"));
					// wjdf is read as the score. An empty value hides the score label in getView.
					ab.setScore(j.optString("wjdf"));
					Log.v("qalistactivity-->","分数："+ab.getScore()+"   "
							+ab.getTitle()+"-------"+ab.getEnd_time()+
							"-------"+ab.getType()+"------"+ab.getId());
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
			// A new row is inflated only when there is no view to recycle. Its subviews are cached
			// in a HolderView on the view's tag.
			if(v == null){
				v = LayoutInflater.from(context).inflate(R.layout.qa_list_item, null);
				holder = new HolderView();
				holder.tv_score = (TextView) v.findViewById(R.id.tv_score);
				holder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
				v.setTag(holder);
			}else{
				holder = (HolderView) v.getTag();
			}
			
			AQBean ab = qlist.get(position);
			// An empty score hides the label with GONE, so it takes no space. A score of "85"
			// shows as "成绩：85分".
			if(StringUtil.isEmpty(ab.getScore())){
				holder.tv_score.setText("");
				holder.tv_score.setVisibility(View.GONE);
			}else{
				holder.tv_score.setVisibility(View.VISIBLE);
				holder.tv_score.setText("成绩："+ab.getScore()+"分");
			}
			holder.tv_content.setText(ab.getContent());
			holder.tv_title.setText(ab.getTitle());
			return v;
		}
		
	}
	/**
	 * Holds a row's subviews so that recycled rows skip findViewById.
	 */
	class HolderView{
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
		//问卷满意度得分
		TextView tv_score;
	}
	
}
