/*
 * Lists a user's canteen records and lets the user filter them by meal period and meal type. Flag
 * "0" shows meal records and flag "1" shows booking records. onCreate starts two requests. getData
 * posts the group code and phone number, and the records it returns fill both plist, the full set,
 * and clist, the shown set. getNewData fetches code tables that fill the period and type maps and
 * the spinner name arrays. The search dialog opens only after both arrays exist. search rebuilds
 * clist from plist, and MyAdapter renders each row according to the flag.
 */
package com.ixronix.cateen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CanteenRecordActivity extends Activity {
	private ImageView  iv_back;
	private Context context;
	private TextView tv_search,tv_jine,tv_title;
	private String flag;
	private ListView list ;
	/**
	 * clist is exactly what the adapter displays. plist keeps every parsed record, so each new
	 * filter starts again from the full set rather than from the last filtered result.
	 */
	private ArrayList<CanteenItemBean> clist = new ArrayList<CanteenItemBean>();
	private ArrayList<CanteenItemBean> plist = new ArrayList<CanteenItemBean>();
	private MyAdapter adapter;
	private ParamMng params;
	private List<String> list1 =new ArrayList<String>();
	private List<String> list2 =new ArrayList<String>();
	private String ycsjid,yclxid;
	/**
	 * jsonParse1 fills these maps. ycsj and yclx map a code (dmbh) to a display name (dmmc).
	 * yclxdatebz and yclxbz map the same codes to the key/value pairs of that entry's bz object.
	 */
	private CanteenData cdata = new CanteenData();
	private HashMap<String,String> ycsj = new HashMap<String,String>(); 
	private HashMap<String,String>  yclx = new HashMap<String,String>();
	private HashMap<String,HashMap<String,String>>  yclxbz = new HashMap<String,HashMap<String,String>>();
	private HashMap<String,HashMap<String,String>> yclxdatebz = new HashMap<String,HashMap<String,String>>();
	private Spinner et_lx,et_sd;
	/**
	 * values1 holds period names and values2 holds meal type names. Each stays null until
	 * jsonParse1 finds at least one entry of its kind, and createDialog refuses to open while
	 * either is null.
	 */
	String[] values1 =null;
	String[] values2 =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.canteen_record_activity);
		
		// The launching intent must supply flag, because initView, getData, jsonParse and the
		// adapter all call equals on it directly.
		flag=getIntent().getStringExtra("flag");
		params = new ParamMng(context);
		params.init();
		initView();
		
		// The two requests do not depend on each other. Records can appear before the code tables
		// arrive, and tapping search before then does nothing.
		getData();
		getNewData();
	}

	private void initView(){
		iv_back=(ImageView) findViewById(R.id.iv_back);
		list =(ListView) findViewById(R.id.list);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_search=(TextView) findViewById(R.id.tv_search);
		tv_jine=(TextView) findViewById(R.id.tv_jine);
		
		tv_jine.setText(params.getJine()+"元");
		// Any flag other than "0" or "1" leaves the title from the layout unchanged.
		if(flag.equals("0")){
			tv_title.setText("用餐记录");
			
		}else if(flag.equals("1")){
			tv_title.setText("预约记录");
		}
		adapter = new MyAdapter();
		list.setAdapter(adapter); 
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDialog();	
			}
		});
		
	}
	
	@SuppressLint("InflateParams")
	private void createDialog(){
		if(values1 ==null || values2 ==null)
			return;
		View v = LayoutInflater.from(this).inflate(R.layout.my_dialog_viewn, null); 
		et_lx =(Spinner) v.findViewById(R.id.et_lx);//用餐类型
		et_sd =(Spinner) v.findViewById(R.id.et_sd);//用餐时间
		
		// The type spinner (et_lx) is filled from values2 and the period spinner (et_sd) from
		// values1. Their order follows HashMap iteration, not the order the server sent.
		ArrayAdapter<String> adapter =  
		new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,values2); 
        //设置下拉列表的风格 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        //将adapter 添加到spinner中 
		et_lx.setAdapter(adapter); 
             //添加事件Spinner事件监听   
		et_lx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// The selection callbacks are empty. The chosen items are read only when the positive
			// button is pressed.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
        });
		
		ArrayAdapter<String> adapter1 =  
				new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,values1); 
        //设置下拉列表的风格 
				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        //将adapter 添加到spinner中 
				et_sd.setAdapter(adapter1); 
             //添加事件Spinner事件监听   
				et_sd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
		        });
		
		final Dialog alertDialog = new Dialog(context,R.style.dialog);
		alertDialog.setContentView(v);
		alertDialog.show();
		
		TextView tv_positive = (TextView) v.findViewById(R.id.tv_positive);
		tv_positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The period name is passed first and the meal type second, matching search's
				// parameters. search compares sjlx against each record's sjmc and yclx against its
				// ycmc.
				search(et_sd.getSelectedItem().toString().trim(), et_lx.getSelectedItem().toString().trim());	
				Log.v("et_lx==et_sd", et_lx.getSelectedItem().toString().trim()+et_sd.getSelectedItem().toString().trim());
				alertDialog.dismiss();
			}
		});
		TextView tv_negative =(TextView) v.findViewById(R.id.tv_negative);
		tv_negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * If either argument is empty, every record is kept. Otherwise a record is kept only when its
	 * sjmc contains sjlx and its ycmc contains yclx. Because contains tests for a substring, a
	 * period named "Lunch" also matches a record whose sjmc is "Lunch B".
	 */
	private void search(String sjlx, String yclx){
		clist.clear();
		for (int i = 0; i < plist.size(); i++) {
			if (StringUtil.isEmpty(sjlx) || StringUtil.isEmpty(yclx)) {
				clist.add(plist.get(i));
			} else if (plist.get(i).getSjmc().contains(sjlx) && plist.get(i).getYcmc().contains(yclx)) {
				clist.add(plist.get(i));
			}
		}
		// adapter is created in initView before either request starts, so this check only matters
		// if search runs before that.
		if(adapter !=null)
			adapter.notifyDataSetChanged();
	}

	private void getData(){
		// The default endpoint returns meal records, and flag "1" switches to the booking
		// endpoint. jsonParse uses the same flag to decide which quantity field to read.
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+
				"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Getycack";
		if(flag.equals("1")){//预约
			url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+
					"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Getycyuyue";
		}
		HashMap<String, String> param=new HashMap<String,String>();
		param.put("jtbm", params.GetJTBM());
		param.put("sjhm", params.GetPhoneNumber());
		MyNetProcess mp =new MyNetProcess();
		// On success with a non-null body, jsonParse appends the records and the list is
		// refreshed. A failed request or a null body leaves both lists unchanged.
		mp.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				
				if(isSuccess){
					if(object==null){
						return ;
					}
					Log.v("record--->", object.toString());
					jsonParse(object.toString());
					if(adapter !=null)
						adapter.notifyDataSetChanged();
				}
			}
		}).doPost(url, param, context);
	}
	
	/**
	 * Records are read only when SUCCESS is true, with one MSG array entry per record. Records are
	 * appended, never cleared first, so parsing a second response would add to the existing lists.
	 */
	private void jsonParse(String str){
		try {
			JSONObject json = new JSONObject(str);
			if(json.optBoolean("SUCCESS")){
				Log.v("json======", json.toString());
				CanteenItemBean cib = null;
				JSONArray jarray = json.optJSONArray("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					cib = new CanteenItemBean();
					JSONObject j = (JSONObject) jarray.opt(i);
					cib.setAid(j.optString("aid"));
					cib.setCzsj(j.optString("czsj"));
					cib.setDate(j.optString("date"));
					cib.setSjhm(j.optString("sjhm"));
					cib.setSjlx(j.optString("sjlx"));
					cib.setSjmc(j.optString("sjmc"));
					cib.setXm(j.optString("xm"));
					cib.setYclx(j.optString("yclx"));
					cib.setYcmc(j.optString("ycmc"));
					
					// Meal records take their quantity from ycsl and also read price. Bookings
					// take their quantity from yysl and also read yysj, and their price stays
					// unset because the adapter hides the price block for them.
					if(flag.equals("0")){
						cib.setNum(j.optString("ycsl"));
						cib.setPrice(j.optString("price"));
					}else if(flag.equals("1")){
						cib.setNum(j.optString("yysl"));
						cib.setYysj(j.optString("yysj"));
					}
					
					//判断过期有效
					Date d1,d2;
					// days counts whole days from the record date to today, with both dates parsed
					// at midnight. For example, a record two days old gives 2*86400000/86400000 =
					// 2. If either parse fails, days stays 0 and the record counts as not expired.
					long days=0;
					SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
					Date curDate=new Date(System.currentTimeMillis());
					String curtime=df.format(curDate);//取当前日期
					try {
						d1 = df.parse(curtime);
						d2 = df.parse((String) j.opt("date"));		
						days= (d1.getTime()-d2.getTime())/(24*60*60*1000);
						
					} catch (Exception e) {		
						
					}
					Log.v("time=============", j.opt("date")+"==="+days+"======"+curtime);
					
					// Flag "0" marks a date before today. Today or any later date gets "1".
					if(days>0){//过期
						cib.setFlag("0");
					}else{
						cib.setFlag("1");
					}
					
					// State is "1" only when the date string equals today's exactly, and the
					// adapter uses state, not flag, for the badge. A future-dated record therefore
					// has flag "1" but state "0" and shows as expired.
					if(StringUtil.getTime("yyyy-MM-dd").equals(j.opt("date"))){//有效
						cib.setState("1");
					}else{//过期
						cib.setState("0");
					}
					
					Log.v("cibflag=============", cib.getFlag());
					// Each record goes into both lists, so the first display and every later
					// filter start from the full set.
					clist.add(cib);
					plist.add(cib);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getNewData(){
		//提示用户 
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("正在加载数据....");
		// Back can dismiss the dialog, but touching outside cannot. The callback dismisses it
		// whether or not the request succeeds.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		//指定网络操作，加载数据
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Getyczfdm&jtbm="+params.GetJTBM();
		// This is a GET request, with the group code appended to the query string without URL
		// encoding.
		MyNetProcess netp =new MyNetProcess();
		netp.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// when load data complete,cancel the dialog
				pd.dismiss();
				if(isSuccess){
					if(object==null){
						return ;
					}
					Log.v("ycdm--->", ""+object.toString());
					jsonParse1(object.toString());
				}
			}
		}).doGet(url, context);
	}
	/**
	 * MSG entries are split by dmzl. "ycsj" entries go to the period maps and "yclx" entries to
	 * the meal type maps, both keyed by dmbh. Other kinds are ignored, and a repeated dmbh
	 * overwrites the earlier entry.
	 */
	private void jsonParse1(String str){
		try {
			JSONObject json = new JSONObject(str);
			if(json.optBoolean("SUCCESS")){
				JSONObject j;
				JSONArray jarray =json.optJSONArray("MSG");
				for(int i=0;i<jarray.length();i++){
					j =jarray.optJSONObject(i);
					if(j.optString("dmzl").equals("ycsj")){//用餐时间
						ycsj.put(j.optString("dmbh"), (String) j.optString("dmmc"));
						// Each value in bz is cast to String. If bz is missing or holds a
						// non-string value, the exception reaches the generic handler below,
						// parsing stops partway, and values1 and values2 stay null.
						JSONObject jbz =j.optJSONObject("bz");
						Iterator<String> iter = jbz.keys();
						HashMap<String,String> hash =new HashMap<>();
				        while (iter.hasNext()) {
				            String key = iter.next();
				            String value = (String) jbz.opt(key);
				            hash.put(key, value);
				        }
				        yclxdatebz.put(j.optString("dmbh"), hash);
					}
					
					if(j.optString("dmzl").equals("yclx")){//用餐类型
						yclx.put(j.optString("dmbh"), (String) j.optString("dmmc"));
						JSONObject jbz =j.optJSONObject("bz");
						Iterator<String> iter = jbz.keys();
						HashMap<String,String> hash =new HashMap<>();
				        while (iter.hasNext()) {
				            String key = iter.next();
				            String value = (String) jbz.opt(key);
				            hash.put(key, (String) value);
				        }
				        yclxbz.put(j.optString("dmbh"), hash);
					}
				}
				// cdata only carries the maps. Its setters store these same instances, so
				// getHashValue reads the maps built above.
				cdata.setYclx(yclx);
				cdata.setYcsj(ycsj);
				cdata.setYclxbz(yclxbz);
				cdata.setYclxdatebz(yclxdatebz);
				
				// Both arrays are assigned only after the whole MSG array has been parsed without
				// an exception.
				values1 = getHashValue(cdata.getYcsj());
				values2 = getHashValue(cdata.getYclx());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the map's values as an array in HashMap iteration order. It returns null for a null
	 * or empty map, which keeps the search dialog closed. For example, {"1":"A","2":"B"} may come
	 * back as ["A","B"] or ["B","A"].
	 */
	private String[] getHashValue(HashMap<String,String> hash){
		if(hash ==null ||hash.size()==0)
			return null;
		String[] ss =new String[hash.size()];
		  int i=0;  
		  Iterator<String> itone = hash.keySet().iterator() ;
          while(itone.hasNext()){
              String key = itone.next().toString();
              String value = hash.get(key).toString();
              ss[i] = value;
              i++;
          }
          return ss;
	}
	
	/**
	 * Renders clist by position. getItem returns null and getItemId returns 0, so nothing should
	 * rely on them.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return clist.size();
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
			HolderView holder;
			View v=convertView;
			// A row layout is inflated only when no recycled view is given. Its child views are
			// cached in a HolderView stored as the tag, and recycled rows read the holder back.
			if(v==null){
				holder = new HolderView();
				v=LayoutInflater.from(context).inflate(R.layout.canteen_record_item, null);//展开布局
				holder.tv_date=(TextView) v.findViewById(R.id.tv_date);
				holder.tv_num=(TextView) v.findViewById(R.id.tv_num);
				holder.tv_price=(TextView) v.findViewById(R.id.tv_price);
				holder.tv_yclx=(TextView) v.findViewById(R.id.tv_yclx);
				holder.tv_ycsj=(TextView) v.findViewById(R.id.tv_ycsj);
				holder.tv_state=(TextView) v.findViewById(R.id.tv_state);
				holder.tv_tijiao=(TextView) v.findViewById(R.id.tv_tijiao);
				holder.re_price=(RelativeLayout) v.findViewById(R.id.re_price);
				holder.view_price=(View) v.findViewById(R.id.view_price);
				v.setTag(holder);
			}else{
				holder= (HolderView) v.getTag();
			}
			
			// The position comes from the ListView within getCount, so it is valid for clist as
			// long as clist changes only before notifyDataSetChanged.
			CanteenItemBean cib = clist.get(position);
			Log.v("Flag()", ""+cib.getFlag());
			
			holder.tv_date.setText(cib.getDate());
			holder.tv_num.setText(cib.getNum()+"份");
				// Meal records show the price and a valid or expired badge driven by state.
				// Bookings hide the price block, its divider and the badge. tv_tijiao is hidden in
				// both cases.
				if(flag.equals("0")){
					holder.tv_price.setText(cib.getPrice()+"元");
					holder.tv_tijiao.setVisibility(View.GONE);
					Log.v("State()", ""+cib.getState());
					
					if(cib.getState().equals("1")){//有效
						holder.tv_state.setText("有  效");
						holder.tv_state.setBackgroundColor(getResources().getColor(R.color.green_color));
					} else {//过期
						holder.tv_state.setText("过  期");
						holder.tv_state.setBackgroundColor(getResources().getColor(R.color.gray));
					}
				}else if(flag.equals("1")){
					holder.view_price.setVisibility(View.GONE);
					holder.re_price.setVisibility(View.GONE);
					holder.tv_state.setVisibility(View.GONE);
					holder.tv_tijiao.setVisibility(View.GONE);
				}
			
			holder.tv_yclx.setText(cib.getYcmc());
			holder.tv_ycsj.setText(cib.getSjmc());
			return v;
		}
		
	}
	
	/**
	 * Holds a row's child views so recycled rows skip findViewById. The fields are filled once,
	 * when the row is inflated.
	 */
	class HolderView{
		TextView tv_yclx,tv_ycsj,tv_date,tv_num,tv_price,tv_state,tv_tijiao;
		RelativeLayout re_price;
		View view_price;
	}
}
