/*
 * Lets a user order canteen meals by picking a meal period, date and quantity, and shows a paged
 * list of past orders that can be cancelled by tapping them. Every server call builds a GET URL
 * from the GlobalVariable host parts plus the jtbm and phone number from ParamMng, runs it through
 * MyNetProcess, and reads a JSON reply whose SUCCESS flag decides whether MSG is data or an error
 * to show. Ordering runs tv_submit, then getPrice (CaleTprice), then showSubmit with the price,
 * then submit (SaveDd), which refreshes the balance and reloads the records. Shared state links
 * these steps: ycsjhash is filled by getData and read by showYcsj, ycsjlx and ycnum hold the
 * current choice, and index with isFresh drive paging. onCreate must run init before initView,
 * because initView reads width and the listeners use params and datePickerDialog.
 */
package com.ixronix.cateen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.slide.MyScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(11)
public class CanteenNewActivity extends Activity{
	/**
	 * The activity itself, set in init and used for every dialog, toast and inflation.
	 */
	private Context context;
	private ImageView iv_back;
	private RelativeLayout rl_ycsj,rl_date,rl_num;
	private LinearLayout ll_order,ll_record,ll_tab;
	private TextView tv_order,tv_record,tv_date,tv_ycsj,tv_num,tv_fee,tv_submit;
	private MyScrollListView listview;
	/**
	 * Source of the jtbm and phone number put into each request URL; init() is called on it before
	 * any request is built.
	 */
	private ParamMng params;
	private DatePickerDialog datePickerDialog;
	/**
	 * Quantity choices "1" to "100", built in init and shown by showYcNum.
	 */
	private String[] arr_num;
	/**
	 * Maps period code lx to display name lxmc. Because it is a HashMap, the order of the period
	 * picker follows hash iteration, not the server's order.
	 */
	private HashMap<String, String> ycsjhash=new HashMap<String, String>();
	/**
	 * ycnum starts at "1" to match the initial text of tv_num. ycsjlx stays null until a period is
	 * picked, and getPrice and showSubmit refuse to go on while it is empty.
	 */
	private String ycnum="1",ycsjlx;
	/**
	 * index is the start offset sent for the next record page; width is the screen width less 80dp
	 * and is used to size the three choice tiles.
	 */
	private int index=0,width;
	private final int COUNT=30;
	/**
	 * Backs the adapter: adapter row i shows clist element i.
	 */
	private ArrayList<CanteenRecordBean> clist=new ArrayList<CanteenRecordBean>();
	private MyAdapter adapter;
	/**
	 * Guard so only one record request runs at a time. It is set when a request is sent and
	 * cleared at the end of its callback.
	 */
	private boolean isFresh=false;
	/**
	 * Dispatches clicks by view id. The two tab cases swap which panel is visible and invert the
	 * green/white colours, so the active tab is always the green one.
	 */
	private View.OnClickListener onClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_record:
				ll_order.setVisibility(View.GONE);
				ll_record.setVisibility(View.VISIBLE);
				tv_order.setTextColor(getResources().getColor(R.color.green_color));
				tv_order.setBackgroundColor(getResources().getColor(R.color.white));
				tv_record.setTextColor(getResources().getColor(R.color.white));
				tv_record.setBackgroundColor(getResources().getColor(R.color.green_color));
				ll_tab.postInvalidate();
				break;
			case R.id.iv_back:
			finish();
			break;
			case R.id.tv_submit:
				// Ordering starts with a price query; getPrice itself checks that a period has
				// been chosen.
				getPrice();
			break;
			case R.id.rl_ycsj:
				showYcsj();
			break;
			case R.id.rl_date:
				datePickerDialog.show();
			break;
			case R.id.rl_num:
				showYcNum();
			break;
			case R.id.tv_order:
				ll_order.setVisibility(View.VISIBLE);
				ll_record.setVisibility(View.GONE);
				tv_order.setTextColor(getResources().getColor(R.color.white));
				tv_order.setBackgroundColor(getResources().getColor(R.color.green_color));
				tv_record.setTextColor(getResources().getColor(R.color.green_color));
				tv_record.setBackgroundColor(getResources().getColor(R.color.white));
				ll_tab.postInvalidate();
				break;
			}
			
		}

	};
	/**
	 * The balance and record loads start together with the period load, each with its own
	 * asynchronous callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canteen_new_activity);
		init();
		initView();
		getData();
		getFee();
		getRecordData();
	}


	private void init(){
		context=this;
		params= new ParamMng(context);
		params.init();
		arr_num=new String[100];
		// Fills arr_num[0]="1" through arr_num[99]="100".
		for(int i=1;i<(arr_num.length+1);i++){
			arr_num[i-1]=""+i;
		}
		// DatePickerDialog's month argument is zero-based, which the -1 adjusts for.
		datePickerDialog=new DatePickerDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,datesetting, StringUtil.getYear(), StringUtil.getMonth()-1, StringUtil.getDay());
		width=StringUtil.getScreenWidth(context)-StringUtil.dip2px(context, 80);
	}
	private void initView(){
		iv_back=(ImageView) findViewById(R.id.iv_back);
		rl_ycsj=(RelativeLayout) findViewById(R.id.rl_ycsj);
		rl_date=(RelativeLayout) findViewById(R.id.rl_date);
		rl_num=(RelativeLayout) findViewById(R.id.rl_num);
		ll_order=(LinearLayout) findViewById(R.id.ll_order);
		ll_record=(LinearLayout) findViewById(R.id.ll_record);
		tv_fee=(TextView) findViewById(R.id.tv_fee);
		tv_order=(TextView) findViewById(R.id.tv_order);
		tv_record=(TextView) findViewById(R.id.tv_record);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_ycsj=(TextView) findViewById(R.id.tv_ycsj);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_submit=(TextView) findViewById(R.id.tv_submit);
		listview=(MyScrollListView) findViewById(R.id.listview);
		ll_tab=(LinearLayout) findViewById(R.id.ll_tab);
		// The initial texts match the defaults: quantity 1, and today's date in the same
		// yyyy-MM-dd form that onDateSet writes and submit sends.
		tv_num.setText("数量 1 份");
		tv_date.setText(StringUtil.getTime("yyyy-MM-dd"));
		rl_ycsj.setOnClickListener(onClickListener);
		rl_date.setOnClickListener(onClickListener);
		rl_num.setOnClickListener(onClickListener);
		tv_order.setOnClickListener(onClickListener);
		tv_record.setOnClickListener(onClickListener);
		tv_submit.setOnClickListener(onClickListener);
		iv_back.setOnClickListener(onClickListener);
		// Zero width with weight 1 lets the three tiles share the row equally, and their height is
		// half of width. For example, a 1080px screen at 3x density gives 1080-240=840, so each
		// tile is 420px tall. One LayoutParams object is shared by all three tiles.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0, width/2);
		lp.weight=1;
		lp.setMargins(StringUtil.dip2px(context, 3), StringUtil.dip2px(context, 3), StringUtil.dip2px(context, 3),
				StringUtil.dip2px(context, 3));
		rl_date.setLayoutParams(lp);
		rl_num.setLayoutParams(lp);
		rl_ycsj.setLayoutParams(lp);
		adapter= new MyAdapter();
		listview.setAdapter(adapter);
		// Reaching the bottom asks for the next page at the current index; if a load is already
		// running, getRecordData ignores the call.
		listview.setonBottomListener(new MyScrollListView.OnBottomListener() {
			
			@Override
			public void onBottom() {
				// 获取更多的数据
				getRecordData();
			}
		});
		listview.setonRefreshListener(new MyScrollListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(TextView tipsTextview, ProgressBar progressBar, TextView lastUpdatedTextView) {
				// Resetting index to 0 makes the callback clear clist before adding the first
				// page, so a pull-to-refresh replaces the list instead of appending to it.
				index=0;
				getRecordData();
				
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// the list has a header row, so item positions are shifted by one
				final CanteenRecordBean crb=clist.get(position-1);
				// Asks for confirmation before cancelling, showing the period, date, quantity and
				// price of the tapped order.
				new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("是否退订该订单").setMessage(
						"时段:"+crb.getLxmc()+"\n时间:"+crb.getDate()+"\n数量:"+crb.getNum()+"份\n价格:"+crb.getPrice()+"元").setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position-1 is the clist index, which is removed locally if the server
						// accepts the cancel.
						deleteOrder(position-1,crb.getAid());
					}
				}).show();
			}
		});
	}
	/**
	 * Writes the picked date as yyyy-MM-dd, adding zero padding. monthOfYear is zero-based, so
	 * monthOfYear 8 with day 7 gives "-09-07".
	 */
	DatePickerDialog.OnDateSetListener datesetting=new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			int month=(monthOfYear+1);
			// The four branches cover each combination of a month and a day below or at least 10.
			if(month<10&&dayOfMonth<10){
				tv_date.setText(""+year+"-0"+month+"-0"+dayOfMonth);
			}else if(dayOfMonth<10&&month>=10){
				tv_date.setText(""+year+"-"+month+"-0"+dayOfMonth);
			}else if(dayOfMonth>=10&&month<10){
				tv_date.setText(""+year+"-0"+month+"-"+dayOfMonth);
			}else{
				tv_date.setText(""+year+"-"+month+"-"+dayOfMonth);
			}
		}
		
	};
	/**
	 * Cancels order aid on the server; position is its index in clist.
	 */
	private void deleteOrder(final int position,String aid){
		final ProgressDialog pd=new ProgressDialog(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		pd.setTitle("正在加载数据....");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=DeleteDd&aid="+aid;
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pd.dismiss();
				if(isSuccess&&object!=null){
					try {
						JSONObject json= new JSONObject(object.toString());
						if(json.optBoolean("SUCCESS")){
							// The server list is now one shorter, so the next page offset is
							// pulled back by one. With index 30 after one page, a delete makes it
							// 29, so the next page does not skip an order.
							clist.remove(position);
							index--;
							adapter.notifyDataSetChanged();
							// Re-reads the balance, since the server's balance can change after a
							// cancel.
							getFee();
						}else{
							showMsg(""+json.optString("MSG"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, "网络问题", Toast.LENGTH_SHORT).show();
				}
			}
		}).doGet(url, context);
	}
	/**
	 * Loads one page of COUNT orders starting at index. Calls made while isFresh is set do
	 * nothing.
	 */
	private void getRecordData(){
		if(!isFresh){
			isFresh=true;
			final ProgressDialog pd=new ProgressDialog(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pd.setTitle("正在加载数据....");
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=GetDdlist&jtbm="+params.GetJTBM()+"&sjhm="+params.GetPhoneNumber()+"&start="+index+"&limit="+COUNT;
			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
				
				@Override
				public void onComplete(boolean isSuccess, Object object) {
					// Ends the list's refresh state whatever the result, so the pull-to-refresh
					// header does not stay stuck.
					listview.onRefreshComplete();
					pd.dismiss();
					if(isSuccess&&object!=null){
						try {
							JSONObject json= new JSONObject(object.toString());
							if(json.optBoolean("SUCCESS")){
								// A request from offset 0 replaces the list; later pages are
								// appended.
								if(index==0){
									clist.clear();
								}
								// MSG carries the orders as a JSON array string, and each element
								// is parsed again as its own object.
								JSONArray jarray= new JSONArray(json.optString("MSG"));
								for(int i=0;i<jarray.length();i++){
									JSONObject j= new JSONObject(jarray.optString(i));
									CanteenRecordBean crb= new CanteenRecordBean();
									crb.setAid(j.optString("aid"));
									crb.setJtbm(j.optString("jtbm"));
									crb.setSjhm(j.optString("sjhm"));
									crb.setDate(j.optString("date"));
									crb.setLx(j.optString("lx"));
									crb.setNum(j.optString("num"));
									// The server's total price field tprice is stored as the
									// bean's price.
									crb.setPrice(j.optString("tprice"));
									crb.setCzsj(j.optString("czsj"));
									crb.setLxmc(j.optString("lxmc"));
									clist.add(crb);
								}
								// The offset moves on by the full COUNT even when fewer rows come
								// back; 12 rows from offset 0 still leave index at 30.
								index=index+COUNT;
								if(adapter!=null){
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else{
						Toast.makeText(context, "网络问题", Toast.LENGTH_SHORT).show();
					}
					// Reached after success, a failed reply or a parse error, so the guard is
					// always released once the callback runs.
					isFresh=false;
				}
			}).doGet(url, context);
		}
	}
	/**
	 * Fetches the meal periods (GetLx) into ycsjhash. A repeated lx overwrites the earlier name,
	 * and the map is not cleared, so a retry merges with what is already there.
	 */
	private void getData(){
		final ProgressDialog pd=new ProgressDialog(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		pd.setTitle("正在加载数据....");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=GetLx&jtbm="+params.GetJTBM();
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pd.dismiss();
				if(isSuccess&&object!=null){
					try {
						JSONObject json= new JSONObject(object.toString());
						if(json.optBoolean("SUCCESS")){
							JSONArray jarray= new JSONArray(json.optString("MSG"));
							for(int i=0;i<jarray.length();i++){
								JSONObject j= jarray.optJSONObject(i);
								ycsjhash.put(j.optString("lx"), j.optString("lxmc"));
							}
						}else{
							showMsg(""+json.optString("MSG"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, "网络问题", Toast.LENGTH_SHORT).show();
				}
			}
		}).doGet(url, context);
	}
	/**
	 * Fetches the current balance (CurrentYe) without a progress dialog and shows MSG as the
	 * balance text.
	 */
	public void getFee(){
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=CurrentYe&jtbm="+params.GetJTBM()+"&sjhm="+params.GetPhoneNumber();
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if(isSuccess&&object!=null){
					try {
						JSONObject json= new JSONObject(object.toString());
						if(json.optBoolean("SUCCESS")){
							tv_fee.setText("余额:"+json.optString("MSG"));
						}else{
							showMsg(""+json.optString("MSG"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, "网络问题", Toast.LENGTH_SHORT).show();
				}
			}
		}).doGet(url, context);
	}
	/**
	 * Confirms an order at the price returned by getPrice. If no period is chosen, it opens the
	 * period picker instead.
	 */
	private void showSubmit(String price){
		if(StringUtil.isEmpty(ycsjlx)){
			Toast.makeText(context, "请选择用餐时段", Toast.LENGTH_SHORT).show();
			showYcsj();
		}else{
			new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("是否下单").setMessage(
					"时段:"+tv_ycsj.getText()+"\n时间:"+tv_date.getText()+"\n数量:"+ycnum+"份\n价格:"+price+"元").setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submit();
				}
			}).show();
			}
	}
	/**
	 * Same confirmation as above, but the message has no price line.
	 */
	private void showSubmit(){
		if(StringUtil.isEmpty(ycsjlx)){
			Toast.makeText(context, "请选择用餐时段", Toast.LENGTH_SHORT).show();
			showYcsj();
		}else{
			new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("是否下单").setMessage(
					"时段:"+tv_ycsj.getText()+"\n时间:"+tv_date.getText()+"\n数量:"+ycnum+"份").setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submit();
				}
			}).show();
			}
	}
	/**
	 * Places the order (SaveDd) with the date text as shown, the chosen period code and the
	 * quantity.
	 */
	public void submit(){
		final ProgressDialog pd=new ProgressDialog(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		pd.setTitle("正在提交数据....");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=SaveDd&jtbm="+params.GetJTBM()+"&sjhm="+params.GetPhoneNumber()+"&date="+(tv_date.getText().toString())+"&lx="+ycsjlx+"&num="+ycnum;
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pd.dismiss();
				if(isSuccess&&object!=null){
					try {
						JSONObject json= new JSONObject(object.toString());
						if(json.optBoolean("SUCCESS")){
							Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show();
							getFee();
							// Resets paging and forces the guard off so the reload runs from the
							// first page even if another load was marked as running.
							index=0;
							isFresh=false;
							getRecordData();
						}else{
							showMsg(""+json.optString("MSG"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, "网络问题", Toast.LENGTH_SHORT).show();
				}
			}
		}).doGet(url, context);
	}
	/**
	 * Asks the server for the total price of the chosen period and quantity (CaleTprice). A period
	 * must be chosen first, otherwise the picker opens.
	 */
	private void getPrice(){
		if(StringUtil.isEmpty(ycsjlx)){
			Toast.makeText(context, "请选择用餐时段", Toast.LENGTH_SHORT).show();
			showYcsj();
		}else{
			final ProgressDialog pd=new ProgressDialog(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pd.setTitle("正在提交数据....");
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestYC&METHOD=CaleTprice&jtbm="+params.GetJTBM()+"&lx="+ycsjlx+"&num="+ycnum;
			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
				
				@Override
				public void onComplete(boolean isSuccess, Object object) {
					pd.dismiss();
					if(isSuccess&&object!=null){
						try {
							JSONObject json= new JSONObject(object.toString());
							if(json.optBoolean("SUCCESS")){
								// On success MSG is the price, which the confirmation dialog
								// shows.
								showSubmit(json.optString("MSG"));
							}else{
								showMsg(""+json.optString("MSG"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, "网络问题", Toast.LENGTH_SHORT).show();
					}
				}
			}).doGet(url, context);
		}
	}
	
	/**
	 * Shows a server message in a plain dialog with no buttons.
	 */
	private void showMsg(String msg){
		new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提示").setMessage(msg).show();
	}
	private void showYcsj(){//用餐时间
		// An empty map means the period load failed or has not finished yet, so it retries the
		// load and tells the user to try again.
		if(ycsjhash.size()==0){
			Toast.makeText(context, "数据异常，请检查网络后再试", Toast.LENGTH_SHORT).show();
			getData();
		}else{
			// Two parallel arrays are filled in the same iteration order, so the picked index
			// gives both the name shown and the code sent.
			final String[] lxArr = new String[ycsjhash.size()];
			final String[] lxmcArr = new String[ycsjhash.size()];
			Iterator<String> iter = ycsjhash.keySet().iterator();  
			int i=0;
			while(iter.hasNext()){  
				  String key=iter.next();
				  String value=ycsjhash.get(key);  
			      lxArr[i]=key;
			      lxmcArr[i]=value;
			      i++;
		    } 
			// Picking an item sets both the visible label and ycsjlx, the code used by getPrice
			// and submit.
			AlertDialog dialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setItems(lxmcArr, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tv_ycsj.setText(lxmcArr[which]);
					ycsjlx=lxArr[which];
				}
				
			}).create();
			dialog.show();
		}
	}
	/**
	 * Quantity picker: item which (0 to 99) maps to arr_num[which], from "1" to "100", and that
	 * string becomes ycnum.
	 */
	private void showYcNum(){
		AlertDialog dia_date = new AlertDialog.Builder(context)
		.setItems(arr_num,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {							
						tv_num.setText("数量 "+arr_num[which]+" 份");
						ycnum=arr_num[which];
					}
				}).create();
		dia_date.show();
	}
	
	/**
	 * Shows clist rows; each row's data is read straight from clist by position.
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

		/**
		 * Reuses recycled rows through the HolderView stored as the view tag, and fills only the
		 * date, quantity, price and period-name fields.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			HolderView holder;
			if(v==null){
				holder= new HolderView();
				v= LayoutInflater.from(context).inflate(R.layout.canteen_record_item, null);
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
				holder=(HolderView) v.getTag();
			}
			final CanteenRecordBean crb=clist.get(position);
			holder.tv_date.setText(crb.getDate());
			holder.tv_num.setText(crb.getNum()+" 份");
			holder.tv_price.setText(crb.getPrice()+" 元");
			holder.tv_ycsj.setText(crb.getLxmc());
			return v;
		}
		
	}
	/**
	 * Caches the views of one row so getView does not repeat its findViewById lookups.
	 */
	class HolderView{
		TextView tv_date,tv_num,tv_price,tv_yclx,tv_ycsj,tv_state,tv_tijiao;
		RelativeLayout re_price;
		View view_price;
	}
}
