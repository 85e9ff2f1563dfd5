/*
 * Android screen for booking canteen meals and checking in to them. On creation it checks the
 * network on a background thread and loads two things. One is the user's reservation list, shown
 * in a pull-to-refresh list. The other is the code tables for meal periods and meal types, with
 * each period's time window and each type's per-period price, which go into CanteenData. The
 * booking panel posts a reservation once the chosen date and today's time window allow it. Each
 * pending list row can post a check-in inside its period's window, and the cost is added to a
 * total kept by ParamMng.
 */
package com.ixronix.cateen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.newUI.NoticeClassView;
import com.ixronix.slide.MyScrollListView;
import com.ixronix.slide.MyScrollListView.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@SuppressLint("SimpleDateFormat")
public class CanteenActivity extends Activity {
	/**
	 * The activity itself, set first in onCreate; toasts, dialogs, the network thread and every
	 * request callback use it.
	 */
	private Context context;
	private RelativeLayout rl_ycsj,rl_yclx,rl_date,rl_num;
	/**
	 * Holds the parsed code tables; jsonParse hands it the four maps below once a successful
	 * response has been read.
	 */
	private CanteenData cdata=new CanteenData();
	/**
	 * Meal-period code (dmbh) to display name (dmmc), filled by jsonParse.
	 */
	private HashMap<String,String> ycsj=new HashMap<String,String>();
	/**
	 * Meal-type code to display name, filled by jsonParse.
	 */
	private HashMap<String,String> yclx=new HashMap<String,String>();
	/**
	 * Per meal-type code, the entries of its "bz" object; prices are read as
	 * yclxbz.get(typeCode).get(periodCode) and parsed as integers.
	 */
	private HashMap<String,HashMap<String,String>> yclxbz=new HashMap<String,HashMap<String,String>>();
	/**
	 * Per meal-period code, the entries of its "bz" object; the "start" and "end" values are read,
	 * and their first two characters are used as the hour.
	 */
	private HashMap<String,HashMap<String,String>> yclxdatebz=new HashMap<String,HashMap<String,String>>();
	private TextView tv_ycsj,tv_yclx,tv_date, tv_submit, tv_record,tv_num;
	/**
	 * arr_num holds the count choices "1" to "100" for the portion dialog.
	 */
	private String[] strsj,strlx,arr_num;
	private Boolean flag=false;
	/**
	 * Codes picked in the period and type dialogs; they stay unset until chosen, and submit
	 * refuses to continue without both.
	 */
	private String ycsjid,yclxid;
	private String price;
	/**
	 * Screen width minus 80dp; initView uses half of it as the height of each option tile.
	 */
	private int width;
	private String title;
	/**
	 * Portions to book; starts at 1 and is replaced from the count dialog.
	 */
	private int num = 1;
	private DatePickerDialog datePickerDialog;
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout layout,ll_yc,ll_yy;
	private ParamMng params;
	private TextView tv_dc,tv_yy;
	/**
	 * Backing list for the adapter; jsonlistParse clears and refills it on every reload.
	 */
	private ArrayList<CanteenItemBean> clist=new ArrayList<CanteenItemBean>();
	private MyScrollListView listview;
	private MyAdapter adapter;
	/**
	 * True while a list request is running, so that pull-to-refresh does not start a second one;
	 * the request callback clears it.
	 */
	private boolean isFresh=false;
	private NoticeClassView nview;
	private SwitchView sv;
	/**
	 * handler处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "网络不通", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Reloads the reservation list on pull, unless a load is already in flight; the views passed
	 * in are not touched here.
	 */
	private OnRefreshListener onrefresh=new OnRefreshListener() {
		
		@Override
		public void onRefresh(TextView tipsTextview, ProgressBar progressBar,
				TextView lastUpdatedTextView) {
			if(!isFresh)
			{
				getListData();
			}
		}
	};
	
	
	/**
	 * 设置日期
	 */
	DatePickerDialog.OnDateSetListener datesetting=new OnDateSetListener() {  
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// The picker reports months from 0, so one is added. For example, monthOfYear 2 with
			// dayOfMonth 5 yields the text year-03-05 through the first branch.
			int month=monthOfYear+1;
			if(month<10&&dayOfMonth<10){
				tv_date.setText( year+"-"+"0"+month+"-"+"0"+dayOfMonth);
			}else if(dayOfMonth<10 &&month>=10){
				tv_date.setText(year+"-"+month+"-"+"0"+dayOfMonth);
			}else if(dayOfMonth>=10 && month<10){
				tv_date.setText( year+"-"+"0"+month+"-"+dayOfMonth);
			} else {
				tv_date.setText( year+"-"+month+"-"+dayOfMonth);
			}
		}  
	};
	
	/**
	 * Order matters here: context must be set before checkNet's thread uses it, and params must be
	 * initialised before the two requests read the group code and phone number.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canteen_activity);
		
		context=this;
		
		checkNet();
		
		title=getIntent().getStringExtra("title");
		
		params = new ParamMng(context);
		params.init();//初始化参数

		arr_num=new String[100];
		// Fills arr_num[0..99] with "1".."100", so that a dialog index maps to count index+1.
		for(int i=1;i<arr_num.length+1;i++){
			arr_num[i-1]=""+i;
		}
		
		// Must be computed before initView, which sizes the tiles from it.
		width=StringUtil.getScreenWidth(context)-StringUtil.dip2px(context, 80);
		initView();
		getListData();
		getData();
	}
	
	/**
	 * Binds the views, attaches the list adapter and refresh listener, and sets the starting
	 * values: today's date, a count of 1 and square-ish tiles.
	 */
	private void initView(){

		ll_yc=(LinearLayout) findViewById(R.id.ll_yc);
		ll_yy=(LinearLayout) findViewById(R.id.ll_yy);
		listview=(MyScrollListView) findViewById(R.id.list);
		listview.setonRefreshListener(onrefresh);
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
		
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_num=(TextView) findViewById(R.id.tv_num);
		rl_ycsj=(RelativeLayout) findViewById(R.id.rl_ycsj);
		rl_yclx=(RelativeLayout) findViewById(R.id.rl_yclx);
		rl_date=(RelativeLayout) findViewById(R.id.rl_date);
		rl_num=(RelativeLayout) findViewById(R.id.rl_num);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_dc=(TextView) findViewById(R.id.tv_dc);
		tv_yy=(TextView) findViewById(R.id.tv_yy);
		tv_ycsj=(TextView) findViewById(R.id.tv_ycsj);
		tv_yclx=(TextView) findViewById(R.id.tv_yclx);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_submit=(TextView) findViewById(R.id.tv_submit);
		tv_title.setText(title);
		
		tv_date.setText(StringUtil.getTime("yyyy-MM-dd"));
		// The date text itself is disabled; the date changes only through the picker opened by
		// tapping rl_date.
		tv_date.setEnabled(false);
		// The picker opens on today, and one is subtracted because DatePickerDialog takes a
		// 0-based month.
		datePickerDialog=new DatePickerDialog(this,datesetting,StringUtil.getYear(),StringUtil.getMonth()-1,StringUtil.getDay());
		tv_num.setText("数量 "+num+" 份");
		rl_date.setEnabled(true);
		
		// Width 0 with weight 1 makes the tiles share their row equally; the height is half of
		// width. The same params object is given to all four tiles.
		LayoutParams lp = new LayoutParams(0, width/2);
        lp.weight = 1;  
        lp.setMargins(StringUtil.dip2px(context, 3), StringUtil.dip2px(context, 3), StringUtil.dip2px(context, 3), StringUtil.dip2px(context, 3));
		rl_date.setLayoutParams(lp);
		rl_num.setLayoutParams(lp);
		rl_yclx.setLayoutParams(lp);
		rl_ycsj.setLayoutParams(lp);
		
		// One listener, l, serves every clickable view by switching on the view id; it is a field,
		// so it already exists when initView runs.
		tv_dc.setOnClickListener(l);
		tv_yy.setOnClickListener(l);
		rl_ycsj.setOnClickListener(l);
		rl_yclx.setOnClickListener(l);
		rl_date.setOnClickListener(l);
		rl_num.setOnClickListener(l);
		tv_submit.setOnClickListener(l);
		iv_back.setOnClickListener(l);
		tv_record.setOnClickListener(l);
	}
	
	
	/**
	 * Handles navigation, booking submission, the record menu, tab switching and the three option
	 * pickers.
	 */
	private OnClickListener l=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_back:
				finish();
			    break;
			case R.id.tv_submit:
				if(StringUtil.isEmpty(ycsjid)){
					Toast.makeText(context, "请选择用餐时段", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtil.isEmpty(yclxid)){
					Toast.makeText(context, "请选择用餐类型", Toast.LENGTH_SHORT).show();
					return;
				}
				// The whole-day difference between the picked date and today, e.g. tomorrow gives
				// 86400000/86400000 = 1; if parsing fails, days stays 0 and is treated as today.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式 
				long days = 0;
			    try {
					Date d1 =  df.parse(tv_date.getText().toString());
					Date d2 =  df.parse(StringUtil.getTime("yyyy-MM-dd"));
					days=(d1.getTime()-d2.getTime())/(24*60*60*1000);
				} catch (Exception e) {
				}  
			    // A negative difference means a past date, which is refused with an expired
			    // message.
			    if(days>=0) {
			        // The window comes from the chosen period's bz entry; only the first two
			        // characters count, as an hour.
			        String sdate=cdata.getYclxdatebz().get(ycsjid).get("start");
			        
			        String edate=cdata.getYclxdatebz().get(ycsjid).get("end");
			        Log.v("date====", sdate+edate);
			        
			        Calendar cal = Calendar.getInstance();
			        int hour=cal.get(Calendar.HOUR_OF_DAY);
			        int min=cal.get(Calendar.MINUTE);
			        // Current time in minutes since midnight, e.g. 16:45 gives 1005.
			        int now=hour*60+min;
			        int start=0,end=0;

			        // Periods whose name contains 晚 are shifted by 30 minutes, e.g. a start of
			        // "17" becomes 17*60+30 = 1050; other periods start on the hour.
			        if(tv_ycsj.getText().toString().contains("晚")){
			        	start=(Integer.parseInt(sdate.substring(0, 2))*60)+30;
			        	end=(Integer.parseInt(edate.substring(0, 2))*60)+30;
			        }else{
			        	start=(Integer.parseInt(sdate.substring(0, 2))*60);
			        	end=(Integer.parseInt(edate.substring(0, 2))*60);
			        }
			        Log.v("start====end", start+"=="+now+"=="+end);
			        
			        String today=StringUtil.getTime("yyyy-MM-dd");
			        Log.v("now====tv_date.getText().toString()", today+"=="+tv_date.getText().toString());
			        
			        // A booking for today is accepted only if the period has not started yet, i.e.
			        // now ≤ start; any later date is accepted whatever the time.
			        if(now<=start && today.equals(tv_date.getText().toString())) {
				        submitYY();
				    }else if(!today.equals(tv_date.getText().toString())){
				        submitYY();
				    }else{
    			        Toast.makeText(context, "您预约的"+tv_ycsj.getText().toString()+"已超出预约时限", Toast.LENGTH_SHORT).show();
    			    }
			    }else{
    			    Log.v("tv_date.getText().toString()", tv_date.getText().toString());
    			    Toast.makeText(context, "您预约的时间已过期", Toast.LENGTH_SHORT).show();
    			}
			    
				break;
			case R.id.tv_record:
				// The chosen index, "0" or "1", is passed as the "flag" extra so the record screen
				// knows which list to show.
				String[] records={"用餐记录","预约记录"};
				new AlertDialog.Builder(context).setItems(records, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i=new Intent(context,CanteenRecordActivity.class);
						i.putExtra("flag", ""+which);
						startActivity(i);
					}
				}).create().show();
				break;
			case R.id.tv_yy:
				// Shows the booking panel, hides the other one, and swaps the tab colours to mark
				// booking as active.
				ll_yy.setVisibility(View.VISIBLE);
				ll_yc.setVisibility(View.GONE);
				tv_yy.setTextColor(getResources().getColor(R.color.white));
				tv_yy.setBackgroundColor(getResources().getColor(R.color.green_color));
				tv_dc.setTextColor(getResources().getColor(R.color.green_color));
				tv_dc.setBackgroundColor(getResources().getColor(R.color.white));
				rl_date.setEnabled(true);
				break;
			case R.id.tv_dc:
				// Reverses the tab switch, making the other panel visible and its tab active.
				tv_dc.setTextColor(getResources().getColor(R.color.white));
				tv_dc.setBackgroundColor(getResources().getColor(R.color.green_color));
				tv_yy.setTextColor(getResources().getColor(R.color.green_color));
				tv_yy.setBackgroundColor(getResources().getColor(R.color.white));
				ll_yy.setVisibility(View.GONE);
				ll_yc.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_ycsj:
				// Keys and names come from two passes over the same unmodified HashMap, which
				// iterates in the same order each time, so index which matches in both arrays.
				final String[] keys=getHashKey(cdata.getYcsj());
				final String[] values=getHashValue(cdata.getYcsj());
				AlertDialog dialog=new AlertDialog.Builder(context).setItems(values,new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                 ycsjid=keys[which];
		                 tv_ycsj.setText(values[which]);
		            }
		        }).create();
				// Both arrays are null when the table is empty or not loaded yet; the dialog is
				// only shown when names exist.
				if(values==null||values.length==0){
					Toast.makeText(context, "数据异常，请退出后检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.show();
				
				break;
			case R.id.rl_yclx:
				// Same pairing of keys and names as the period picker, but over the meal-type
				// table.
				final String[] keys_=getHashKey(cdata.getYclx());
				final String[] values_=getHashValue(cdata.getYclx());
				AlertDialog dialog_=new AlertDialog.Builder(context).setItems(values_,new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                yclxid=keys_[which];
		                tv_yclx.setText(values_[which]);
		            }
		        }).create();
				if(values_==null||values_.length==0){
					Toast.makeText(context, "数据异常，请退出后检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog_.show();
				break;
			case R.id.rl_date:
				datePickerDialog.show();
				break;
			case R.id.rl_num:
				// Stores both the label shown and the parsed count, e.g. index 2 gives "3" and num
				// = 3.
				new AlertDialog.Builder(context).setItems(arr_num, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_num.setText("数量 "+arr_num[which]+" 份");
						num=Integer.parseInt(arr_num[which]);
					}
				}).create().show();
				break;
			}
		}
	};
	
	/**
	 * 检查网络
	 */
	private void checkNet(){
		new Thread() {
			public void run() {
				super.run();
				// 网络不可用
				if (!NetStatus.isConnecting(context)) {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}
	
	
	/**
	 * Posts the group code and phone number to fetch the user's reservations.
	 */
	private void getListData(){
		isFresh=true;
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+
				"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Getycackbytime";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("SJHM", params.GetPhoneNumber());
		
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// The refresh indicator is stopped and isFresh cleared whether or not the request
				// succeeded; the list is rebuilt only on success.
				listview.onRefreshComplete();
				if(isSuccess&&object!=null){
					Log.v("record--->", object.toString());
					jsonlistParse(object.toString());
					if(adapter!=null)
						adapter.notifyDataSetChanged();
				}
				isFresh=false;
			}
		}).doPost(url, param, context);
	}
	
	/**
	 * Rebuilds clist from the response. Because it clears first, a failed or unparsable response
	 * leaves the list empty.
	 */
	private void jsonlistParse(String str){
		clist.clear();
		try {
			JSONObject json=new JSONObject(str);
			if(json.optBoolean("SUCCESS")){
				Log.v("json======", json.toString());
				JSONArray jarray=json.optJSONArray("MSG");
				for(int i=0;i<jarray.length();i++){
					CanteenItemBean cib=new CanteenItemBean();
					JSONObject j=(JSONObject) jarray.opt(i);
					cib.setAid(j.optString("aid"));
					cib.setCzsj(j.optString("czsj"));
					cib.setDate(j.optString("date"));
					cib.setSjhm(j.optString("sjhm"));
					cib.setSjlx(j.optString("sjlx"));
					cib.setSjmc(j.optString("sjmc"));
					cib.setXm(j.optString("xm"));
					cib.setYclx(j.optString("yclx"));
					cib.setYcmc(j.optString("ycmc"));
					cib.setNum(j.optString("yysl"));
					// The "yysl" field becomes the row's count, and "dqzt" becomes the flag that
					// getView reads: "0" is pending and "1" is done.
					cib.setYysj(j.optString("yysj"));
					cib.setFlag(j.optString("dqzt"));
					clist.add(cib);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the period and type code tables with a GET; the progress dialog can be cancelled with
	 * back but not by touching outside.
	 */
	private void getData(){
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("正在加载数据....");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Getyczfdm&jtbm="+params.GetJTBM();
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pd.dismiss();
				if(isSuccess&&object!=null){
					Log.v("ycdm--->", ""+object.toString());
					jsonParse(object.toString());
				}
			}
		}).doGet(url, context);
	}
	
	/**
	 * Returns the map's keys in iteration order, or null for a null or empty map.
	 */
	private String[] getHashKey(HashMap<String,String> hash){
    	String[] ss;
    	Iterator<String> iter;  
    	if(hash==null || hash.size()==0) return null;
        ss=new String[hash.size()];
        int i=0;
        iter = hash.keySet().iterator();    
        while (iter.hasNext()){    
            ss[i]=iter.next();
            i++;
        }    
        return ss;
	}
	
	/**
	 * Returns the map's values in the same key order as getHashKey, so the two arrays line up by
	 * index; null for a null or empty map.
	 */
	private String[] getHashValue(HashMap<String,String> hash){
    	String[] ss;
    	Iterator<String> iter;  
    	if(hash==null || hash.size()==0) return null;
        ss=new String[hash.size()];
        int i=0;
        iter = hash.keySet().iterator();    
        String key;
        while (iter.hasNext()){    
            key=iter.next();
            ss[i]=hash.get(key).toString();
            i++;
        }
		return ss;
	}
	
	/**
	 * parse the json
	 * @param str
	 */
	private void jsonParse(String str){
		try {
			JSONObject json=new JSONObject(str);
			if(json.optBoolean("SUCCESS")){
				JSONArray jarray=json.optJSONArray("MSG");
				for(int i=0;i<jarray.length();i++){
					JSONObject j=jarray.optJSONObject(i);
					if(j.optString("dmzl").equals("ycsj")){
						ycsj.put(j.optString("dmbh"),j.optString("dmmc"));
						
						JSONObject jbz=j.optJSONObject("bz");
						Iterator<String> iter = jbz.keys(); 
						HashMap<String, String> hash=new HashMap<String, String>();
						while(iter.hasNext()) {
							String key=iter.next();
							// A bz value that is not a JSON string makes this cast throw; the
							// generic catch then ends parsing before cdata is updated.
							String value=(String) jbz.opt(key);
							hash.put(key, value);
						}
						yclxdatebz.put(j.optString("dmbh"), hash);
					}
					if(j.optString("dmzl").equals("yclx")){
						yclx.put(j.optString("dmbh"),j.optString("dmmc"));
						
						JSONObject jbz=j.optJSONObject("bz");
						Iterator<String> iter = jbz.keys(); 
						HashMap<String, String> hash=new HashMap<String, String>();
						while(iter.hasNext()) {
							String key=iter.next();
							String value=(String) jbz.opt(key);
							hash.put(key, value);
						}
						yclxbz.put(j.optString("dmbh"), hash);
					}
				}
				// cdata gets the maps only after the whole array has been read, and only when
				// SUCCESS is true.
				cdata.setYclx(yclx);
				cdata.setYclxbz(yclxbz);
				cdata.setYclxdatebz(yclxdatebz);
				cdata.setYcsj(ycsj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * upload yy
	 */
	private void submitYY(){
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("正在提交数据....");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Setycyuyue";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("jgbm", params.GetJGBM());
		param.put("jtbm", params.GetJTBM());
		param.put("date", tv_date.getText().toString());
		param.put("sjhm", params.GetPhoneNumber());
		param.put("xm", params.GetXM());
		param.put("sjlx", ycsjid);
		param.put("sjmc", tv_ycsj.getText().toString());
		param.put("yclx", yclxid);
		param.put("ycmc", tv_yclx.getText().toString());
		param.put("yysl", ""+num);
		param.put("yysj", tv_date.getText().toString());
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pd.dismiss();
				if(isSuccess&&object!=null){
					Log.v("yy object-->", object.toString());
					try {
						JSONObject json=new JSONObject(object.toString());
						if(json.optBoolean("SUCCESS")){
							// On success a toast and a sound confirm; otherwise the server's MSG
							// text is shown.
							Toast.makeText(context, "预约申请提交成功", Toast.LENGTH_SHORT).show();
							StringUtil.playMusic(context);
						}else{
							Toast.makeText(context, json.optString("MSG"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).doPost(url, param, context);
	}
	
	/**
	 * Posts an immediate meal check-in for the booking panel's selections, sending ycsl instead of
	 * yysl and an empty price.
	 */
	private void submitYC(){
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("正在提交数据....");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Setycack";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("jgbm", params.GetJGBM());
		param.put("jtbm", params.GetJTBM());
		param.put("date", tv_date.getText().toString());
		param.put("sjhm", params.GetPhoneNumber());
		param.put("xm", params.GetXM());
		param.put("sjlx", ycsjid);
		param.put("sjmc", tv_ycsj.getText().toString());
		param.put("yclx", yclxid);
		param.put("ycmc", tv_yclx.getText().toString());
		param.put("ycsl", ""+num);
		param.put("price", "");
		Log.v("param==========", param.toString());
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pd.dismiss();
				if(isSuccess&&object!=null){
					Log.v("yc object-->", object.toString());
					try {
						JSONObject json=new JSONObject(object.toString());
						if(json.optBoolean("SUCCESS")){
							StringUtil.playMusic(context);
							// The price is looked up as yclxbz[type][period] and multiplied by
							// num, e.g. "12" × 3 = 36; it is added to the stored total and passed
							// on to the receipt screen.
							String price=cdata.getYclxbz().get(yclxid).get(ycsjid);
							int p=Integer.parseInt(price)*num;
							Toast.makeText(context, "用餐成功   "+p+"元", Toast.LENGTH_SHORT).show();
							//计算消费总额，存放本地
							params.setJine(params.getJine()+p);
							
							Intent i=new Intent(context,CanteenPaperActivity.class);
							i.putExtra("yclx", tv_yclx.getText().toString());
							i.putExtra("ycsj", tv_ycsj.getText().toString());
							i.putExtra("date", tv_date.getText().toString());
							i.putExtra("num", ""+num);
							i.putExtra("price", ""+p);
							startActivity(i);
						}else{
							Toast.makeText(context, json.optString("MSG"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).doPost(url, param, context);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows clist rows; getItem and getItemId are placeholders, and rows are built straight from
	 * clist.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			View v=convertView;
			
			// New rows are inflated once and their child views cached in a HolderView tag;
			// recycled rows reuse that tag.
			if(v==null){
				holder=new HolderView();
				v=LayoutInflater.from(context).inflate(R.layout.canteen_record_item, null);
				holder.tv_date=(TextView) v.findViewById(R.id.tv_date);
				holder.tv_num=(TextView) v.findViewById(R.id.tv_num);
				holder.tv_price=(TextView) v.findViewById(R.id.tv_price);
				holder.tv_yclx=(TextView) v.findViewById(R.id.tv_yclx);
				holder.tv_ycsj=(TextView) v.findViewById(R.id.tv_ycsj);
				holder.tv_state=(TextView) v.findViewById(R.id.tv_state);
				holder.tv_tijiao=(TextView) v.findViewById(R.id.tv_tijiao);
				holder.re_price=(RelativeLayout) v.findViewById(R.id.re_price);
				holder.view_price=v.findViewById(R.id.view_price);
				
				v.setTag(holder);
			}else
				holder=(HolderView) v.getTag();
			
			final CanteenItemBean cib=clist.get(position);
			Log.v("Flag()", ""+cib.getFlag());
			holder.tv_date.setText(cib.getDate());
			holder.tv_num.setText(cib.getNum()+"份");
			// Price and state views are hidden on every bind, so a recycled row shows none of
			// them.
			holder.view_price.setVisibility(View.GONE);
			holder.re_price.setVisibility(View.GONE);
			holder.tv_state.setVisibility(View.GONE);
			// Pending rows ("0") get an enabled check-in button; done rows ("1") get a grey
			// disabled one.
			if(cib.getFlag().equals("0")){
				Log.v("cib.getFlag()========", ""+cib.getFlag());
				holder.tv_tijiao.setText("用餐提交");
				holder.tv_tijiao.setBackgroundColor(getResources().getColor(R.color.green_color));
				holder.tv_tijiao.setEnabled(true);
				final HolderView view=holder;
				holder.tv_tijiao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

				        // Looks up the time window by the row's period code; it is null if the
				        // code tables failed to load or lack that period.
				        Map<String,String> bz=cdata.getYclxdatebz()==null?null:cdata.getYclxdatebz().get(cib.getSjlx());
				        if(bz==null){
				        	Toast.makeText(context, "数据异常，请退出后检查网络", Toast.LENGTH_SHORT).show();
				        	return;
				        }
				        String sdate=bz.get("start");
				        String edate=bz.get("end");
				        Log.v("date====", sdate+edate);
				        
				        Calendar cal = Calendar.getInstance();
				        int hour=cal.get(Calendar.HOUR_OF_DAY);
				        int min=cal.get(Calendar.MINUTE);
				        int now=hour*60+min;
				        int start=0,end=0;

				        // Same hour-plus-30 rule as booking, but here the current minute must fall
				        // inside [start, end]; e.g. "11" to "13" gives 660..780, so 12:10 (730)
				        // passes.
				        if(cib.getSjmc().toString().contains("晚")){
				        	start=(Integer.parseInt(sdate.substring(0, 2))*60)+30;
				        	end=(Integer.parseInt(edate.substring(0, 2))*60)+30;
				        }else{
				        	start=(Integer.parseInt(sdate.substring(0, 2))*60);
				        	end=(Integer.parseInt(edate.substring(0, 2))*60);
				        }				        
				        if(now>=start && now<=end){
				        	final ProgressDialog pd = new ProgressDialog(context);
							pd.setTitle("正在提交数据....");
							pd.setCancelable(true);
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=Setycack";
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("jgbm", params.GetJGBM());
							param.put("jtbm", params.GetJTBM());
							param.put("date", cib.getDate().toString());
							param.put("sjhm", params.GetPhoneNumber());
							param.put("xm", params.GetXM());
							param.put("sjlx", cib.getSjlx());
							param.put("sjmc", cib.getSjmc());
							param.put("yclx", cib.getYclx());
							param.put("ycmc", cib.getYcmc());
							param.put("ycsl", ""+cib.getNum());
							param.put("price", "");
							// Links the check-in to this reservation through its aid, upper-cased.
							param.put("yyaid", cib.getAid().toUpperCase());
							Log.v("param==========", param.toString());
							new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
								
								@Override
								public void onComplete(boolean isSuccess, Object object) {
									pd.dismiss();
									if(isSuccess&&object!=null){
										Log.v("yc object-->", object.toString());
										try {
											JSONObject json=new JSONObject(object.toString());
											if(json.optBoolean("SUCCESS")){
												StringUtil.playMusic(context);
												// Cost is the price at [row type][row period] times
												// the row count, and it is added to the stored
												// total.
												int p=Integer.parseInt(cdata.getYclxbz().get(cib.getYclx()).get(cib.getSjlx()))*Integer.parseInt(cib.getNum());
												Toast.makeText(context, "用餐成功   "+p+"元", Toast.LENGTH_SHORT).show();
												//计算消费总额，存放本地
												params.setJine(params.getJine()+p);
												
												// Updates the visible button at once and sets the
												// flag to "1", so later binds of this item show the
												// done state.
												view.tv_tijiao.setText("已用餐");
												view.tv_tijiao.setBackgroundColor(getResources().getColor(R.color.gray));
												view.tv_tijiao.setEnabled(false);
												cib.setFlag("1");
												MyAdapter.this.notifyDataSetChanged();
											}else{
												Toast.makeText(context, json.optString("MSG"), Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}).doPost(url, param, context);
				        }else{
				        	Toast.makeText(context, "您提交的"+cib.getSjmc().toString()+" "+cib.getYcmc().toString()+"不在用餐时间范围内", Toast.LENGTH_SHORT).show();
				        }
					}
				});
				
			}else if(cib.getFlag().equals("1")){
				holder.tv_tijiao.setText("已用餐");
				holder.tv_tijiao.setEnabled(false);
				holder.tv_tijiao.setBackgroundColor(getResources().getColor(R.color.gray));
			}
			holder.tv_yclx.setText(cib.getYcmc());
			holder.tv_ycsj.setText(cib.getSjmc());
			return v;
		}
	}
	
	/**
	 * Caches a row's child views so each bind skips the findViewById lookups.
	 */
	class HolderView{
		TextView tv_date,tv_num,tv_yclx,tv_ycsj,tv_price,tv_state,tv_tijiao;
		RelativeLayout re_price;
		View view_price;
	}
}
