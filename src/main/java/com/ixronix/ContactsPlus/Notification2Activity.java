/*
 * Shows a cached, pull-to-refresh list of notifications of one type, passed in as the "tzlx"
 * extra, and opens the matching detail screen for a tapped row. onCreate loads rows from the local
 * MyDB table through GetLocalNotify. A pull starts GetDataTask, which fetches records newer than
 * the cached maximum AID. ProcessResponse, HeadResponse, bodyResponse and InsertRecd parse those
 * records and store them, then the list reloads from the database. The fields dba, aList, aId and
 * miniaid are shared across these steps, so GetLocalNotify must run before any click or refresh
 * can use them.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.PullToRefreshListView.OnRefreshListener;
import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyHttpUrlConnectionUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification2Activity extends ListActivity{

	/**
	 * Holds the rows shown on screen. The adapter receives this same list object through Set, so
	 * clearing and refilling it here changes what the adapter shows.
	 */
	private ArrayList<MyNotifications> aList;
	private ContactsAdapter mContactsAdapter;
	/**
	 * Reassigned by GetLocalNotify, GetNotifyInfo and bodyResponse. The click handlers open
	 * whichever instance was assigned last.
	 */
	MyDB dba;
	String name;
	
	private String tzlx;
	private ListActivity m_ListActivity;  
	
	Context context;
	GeneratorContactCountIcon generator;
	
	//头部
	ImageView ivBack;
	
	/*添加会议*/
	ImageView iv_add;
	final int ADD_MEETING = 10;
	
	int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Replaces the default handler for uncaught exceptions on every thread of the process, not
		// only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));  		
		
		setContentView(R.layout.pull_to_refresh);
		
		m_ListActivity = this;
		context = this;
		
		generator = new GeneratorContactCountIcon(this);
		
		//头部
		ivBack = (ImageView)findViewById(R.id.refresh_iv_back);
		TextView tvTitle = (TextView)findViewById(R.id.refresh_tv_title);
		iv_add = (ImageView)findViewById(R.id.iv_addmeeting);
		
		param = new ParamMng(this); 
		param.init();
		param.refresh();
		
		phoneNumber = param.GetPhoneNumber();
		
		mContactsAdapter = new ContactsAdapter(m_ListActivity); 
		
		// Defaults to 0 when the extra is absent.
		id = getIntent().getIntExtra("id", 0);
		
		aList = new ArrayList<MyNotifications>();
		
		// A missing "tzlx" extra makes tzlx null, so tzlx.equals throws. The catch then returns
		// early, which skips loading the list and attaching every listener.
		try{
		tzlx = getIntent().getStringExtra("tzlx");
		
		name = getIntent().getStringExtra("name");
		
		//通知类型为会议时，显示添加按钮
		if(tzlx.equals("ACK0"))
		{
			// Asks the server whether the current phone number may add meetings for its JTBM/JGBM.
			// The answer only sets the add button's visibility.
			String path = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM +
					"/servlet/BaseQuestServ?ACTION=IS_CONFERENCE&JTBM=" +
					param.GetJTBM() + "&JGBM=" + param.GetJGBM() + "&SJHM=" + param.GetPhoneNumber();
			//返回值判断显示隐藏
			MyNetProcess process = new MyNetProcess();
			process.setOnCompeleteListener(new OnCompeleteListener() {
				
				public void onComplete(boolean isSuccess, Object object) {
					// A failed request or a null reply leaves the button at its layout default,
					// and only a parsed "SUCCESS" flag changes it.
					if(isSuccess && object != null)
					{
						try {
							if(new JSONObject(object.toString()).optBoolean("SUCCESS"))
							{ 
								iv_add.setVisibility(View.VISIBLE);
							}
							else
							{
								iv_add.setVisibility(View.GONE);
							}
						} catch (JSONException e) { 
							e.printStackTrace();
						}
					}
				}
			});
			process.doGet(path, context);
			
		}
		else
		{
			iv_add.setVisibility(View.GONE);
		}
		Log.v("通知类型",tzlx);
		
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			return;
		}
		// Fills aList, aId and miniaid from the database. The refresh URL below uses aId, and the
		// DelTZDataTask URL uses miniaid.
		GetLocalNotify(tzlx);
		
		tvTitle.setText(name);
		
		((PullToRefreshListView) getListView()).setOnRefreshListener(new OnRefreshListener() 
		{
			public void onRefresh() 
			{
				if(NetStatus.isConnecting(Notification2Activity.this))
				{
					Log.i("通知", "当前的网络连接可用");
														
					// 获取数据
					String path = "http://" + GlobalVariable.IP+GlobalVariable.PORT + "/" + GlobalVariable.COM + "/itf?czdm=newtzggwithsjhm&index=0" +
							"&charset=UTF-8&count=100"+
							"&jgbm=" + param.m_jgbm + "&sjhm=" + param.m_phoneNumber + 
							"&tzlx=" + tzlx + 
							"&jtbm=" + param.m_jtbm + "&aid=" + aId;
					
					System.out.println(path);
					new GetDataTask().execute(path);
					
					// 获取已删除消息id
					// 拼接url
					String path2 = "http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/itf?czdm=newtzggls" +
							"&jgbm=" + param.m_jgbm + "&jtbm=" + param.m_jtbm + "&charset=UTF-8" +
							"&time=" + param.getTZDelDate();
					String path3 = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/BaseQuestServ?" +
							"CLASS=com.ixronix.basequest.QuestTZGG&METHOD=GetTzggLs" +
							"&jgbm=" + param.GetJGBM() + "&jtbm=" + param.GetJTBM() + "&sjhm=" + param.GetPhoneNumber() + "&miniaid=" + miniaid;
					// Spaces cannot appear raw in a URL, so any spaces in the parameter values are
					// encoded as %20.
					path3 = path3.replaceAll(" ", "%20");
					new DelTZDataTask(Notification2Activity.this).execute(path3);
					
				}
				else
				{
					Toast.makeText(Notification2Activity.this, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ListView lv = getListView(); 
		lv.setTextFilterEnabled(true); 

		// set listener for Item Click
        lv.setOnItemClickListener(new OnItemClickListener() {

    		/**
    		 * This method will be triggered if any item on the list is clicked
    		 * 
    		 */
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {

    			Log.i("点击","list");
    			
    			// Subtracts one from the position because the adapter view counts one extra row
    			// before the first notification. For example, the first notification arrives as
    			// position 1 and maps to aList index 0.
    			MyNotifications contact = (MyNotifications) aList.get(position-1);

    			Intent launchCall;
    			// Types containing "ACK" open the meeting view and types containing "CMT" open the
    			// comment view. Every other type opens the plain notification view.
    			if(tzlx.contains("ACK"))
    			{
    				Log.v("contact.type",contact.type+"");
    				launchCall = new Intent(m_ListActivity,meetingInfoActivity.class);
    			}
    			else if(tzlx.contains("CMT"))
    			{
    				launchCall = new Intent(m_ListActivity,CommentActivity.class);
    			}    			
    			else
    				launchCall = new Intent(m_ListActivity,notifyInfoActivity.class);   	
       			
    			launchCall.putExtra("tzlx",tzlx);
    			launchCall.putExtra("AID", contact.aid);
    			  
    			// Marks the row read both in the database and in memory. The unread dot then
    			// disappears when onResume calls notifyDataSetChanged after the detail screen
    			// returns.
    			dba.open();
    			dba.updateNotificationIsRead(contact.aid);
    			dba.close();
    			
    			aList.get(position-1).isread = true;
    			
    			startActivity(launchCall);
    		}
		});		
        
        initListener();
	}
	
	/**
	 * 初始化监听器
	 */
	void initListener() {
		// 头部
		// 返回
		ivBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
				Activity context = (Activity) Notification2Activity.this.context;
				overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
			}
		});

		iv_add.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(context,AddMeetingActivity.class);
				// The result code ADD_MEETING (10) identifies this request when the started screen
				// returns.
				startActivityForResult(i, ADD_MEETING);				
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	  
	      // Finishes with the slide-out animation, then still passes the event to the superclass.
	      if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	  
	    	  finish();
		      overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
		  }
	      
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		
		super.onResume();

		// Redraws the rows so that read flags changed by a click show when the user comes back.
		mContactsAdapter.notifyDataSetChanged();
	}

	//获取本地通知列表信息
	public void GetLocalNotify(String tzlx) {		
		String[] columns = new String[]{"AID","BT","CZSJ","TZLX","IsRead","NR"};
		// sqlEscapeString quotes the type value before it goes into the WHERE clause, for example
		// ACK0 becomes 'ACK0'.
		String whr = "TZLX = " + DatabaseUtils.sqlEscapeString(tzlx);   
		dba = new MyDB(this);  
		
		try {
			    
			dba.open(); 
			 
			// Clears the shared list first, so repeated calls replace the rows instead of
			// appending duplicates.
			aList.clear();
			System.out.println(tzlx);
			String type = tzlx;
			Cursor cur = dba.getNotification(columns, whr, null, null);
			// With zero matching rows the loop is skipped and the list stays empty. aId and
			// miniaid are still read from the database.
			if(cur.getCount() != 0)	
			{
				cur.moveToFirst();
				do {
					String iad = cur.getString(cur.getColumnIndex("AID"));
					String name = cur.getString(cur.getColumnIndex("BT"));
					String time = cur.getString(cur.getColumnIndex("CZSJ"));
					int isRead = cur.getInt(cur.getColumnIndex("IsRead"));
					String nr = cur.getString(cur.getColumnIndex("NR"));
						
					// Every row gets the requested type rather than its stored TZLX column, and an
					// IsRead value of 1 means read.
					MyNotifications tmp = new MyNotifications(iad, type, name, time,(isRead==1),nr);
					aList.add(tmp);	   

				} while (cur.moveToNext());	
			}
		    // These bounds drive the next refresh. aId is the newest cached AID and miniaid is the
		    // oldest.
		    aId = dba.getMaxaId(tzlx);  
			miniaid = dba.getMinAid(tzlx);
			
			cur.close();	
			dba.close();
			
			// setListAdapter runs on every call, which also re-attaches the adapter after each
			// refresh.
			mContactsAdapter.Set(aList);

			this.m_ListActivity.setListAdapter(mContactsAdapter); 
					 
		} catch (SQLiteException e) {
			// If the database fails, the list keeps whatever rows were added before the error.
			Log.v("GetLocalNotify caught", e.getMessage());
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
// row
	public class MyNotifications {
		
		public MyNotifications(String naid, String ntype, String nname, String ntime,boolean nisread, String nr) {
			super();
			aid = naid;
			type = ntype;
			name = nname;
			time = ntime;
			isread = nisread;
			this.nr = nr;
		}

		public String aid;
		public String type;
		public String name;
		public String time;
		public boolean isread;
		public String nr;
		
	}

	/**
	 * Renders aList rows. Set must be called before the list asks for getCount, because conList
	 * starts out null.
	 */
	class ContactsAdapter extends BaseAdapter { 
		 
		private ArrayList<MyNotifications> conList;
		private LayoutInflater mInflater; 
		/**
		 * Stored by setSelectItem, but getView does not read it.
		 */
		private int selectItem = -1; 

		public ContactsAdapter(Context _context) { 
			super(); 
			mInflater = (LayoutInflater) Notification2Activity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 		
		} 
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void Set(ArrayList<MyNotifications> list) { 
			conList = list; 
		} 

		public int getCount() { 
			return conList.size(); 
		 } 
 
		public MyNotifications getItem(int position) { 
			return conList.get(position); 
		} 
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) { 

			View v = convertView; 
			ViewHolder holder;
			// Reuses a recycled row only if it carries a ViewHolder tag. Otherwise it inflates
			// notify_row and caches the child views in a new holder.
			if (v ==null || v.getTag()==null){ 
				v = mInflater.inflate(R.layout.notify_row,null );
				holder = new ViewHolder();
				
				holder.tviewname = (TextView) v.findViewById(R.id.tv_nt_name);
				holder.tviewtime = (TextView) v.findViewById(R.id.tv_nt_time);
				holder.tviewtype = (TextView) v.findViewById(R.id.tv_nt_type);
				holder.imageView = (ImageView)v.findViewById(R.id.iv_nt_icon);
				holder.ll = (LinearLayout)v.findViewById(R.id.ll);
				holder.tviewcontent = (TextView) v.findViewById(R.id.tv_nt_content);
				holder.iv_unread = (ImageView)v.findViewById(R.id.iv_unread);
				v.setTag(holder);
			} else {
		      holder = (ViewHolder)v.getTag();
		     }
			
			holder.mMyNotifications = getItem(position);
			
			
			holder.tviewname.setText(holder.mMyNotifications.name);
			holder.tviewtime.setText(holder.mMyNotifications.time);
			holder.tviewtype.setText(holder.mMyNotifications.type);
			// Strips tags, "&nbsp;" and line breaks for the one-line preview, e.g.
			// "<p>Hi&nbsp;there</p>\n" becomes "Hithere".
			holder.tviewcontent.setText(holder.mMyNotifications.nr.replaceAll("</?[^<>]*>", "").replaceAll("&nbsp;", "").replaceAll("\n", ""));
			Log.v("nr",holder.mMyNotifications.nr.replaceAll("</?[^<>]*>", "").replaceAll("&nbsp;", ""));
			v.setTag(holder);	
				
			holder.imageView.setVisibility(View.VISIBLE);
			
			holder.imageView.setImageResource(R.drawable.new_notice_icon);
			
			// Shows the unread marker only for rows not yet opened.
			if(holder.mMyNotifications.isread == true)
			{
				holder.iv_unread.setVisibility(View.GONE);
			}
			else
			{
				holder.iv_unread.setVisibility(View.VISIBLE);
			}

		return v; 
		 }
	}
	
	public class ViewHolder
	{
		MyNotifications mMyNotifications;
		TextView tviewname;
		TextView tviewtime;
		TextView tviewtype;
		TextView tviewcontent;
		LinearLayout ll;
		ImageView imageView;
		ImageView iv_unread;
	}
	
	/**
	 * Reads the notification with the given AID from the database. If several rows match, the last
	 * one read wins. If none match, an empty NotificationInfo is returned with all fields null.
	 */
	public NotificationInfo GetNotifyInfo(String id)
	{
		NotificationInfo currnotify = new NotificationInfo();
		dba = new MyDB(this);  
		
		try {
			    
			dba.open();		
			
			// The id is placed into the clause as given, with no quoting.
			String sql = " AID = " + id;
			Cursor cur = dba.getNotification(null, sql, null, null);
			
			if(cur.moveToFirst())
			{
				do {
						currnotify.AID = cur.getString(cur.getColumnIndex("AID"));
						currnotify.BT = cur.getString(cur.getColumnIndex("BT"));
						currnotify.CZSJ = cur.getString(cur.getColumnIndex("CZSJ"));
						currnotify.TZLX = cur.getString(cur.getColumnIndex("TZLX"));
						currnotify.NR = cur.getString(cur.getColumnIndex("NR"));
						
				} while (cur.moveToNext());								
			}
			
			cur.close();
		} catch (SQLiteException e) {
				Log.v("GetLocalNotify caught", e.getMessage());
		} finally {
			dba.close();
		}
		
		return currnotify;
	}
 
	String aId;
	String miniaid;
	String phoneNumber;
	int id;
	
	private class GetDataTask extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{

			// Stays null if the request throws, which ProcessResponse treats as nothing to parse.
			String str = null;
			try {
				MyHttpUrlConnectionUtil util = new MyHttpUrlConnectionUtil();
				str = util.doGetReturnStr(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) 
		{		
			// Stores any new records first, then reloads aList from the database, so the list
			// shows the merged result.
			ProcessResponse(result);
			GetLocalNotify(tzlx);
			
			// Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshListView) getListView()).onRefreshComplete();

			((PullToRefreshListView) getListView()).setOnItemClickListener(new OnItemClickListener() {

				/**
				 * This method will be triggered if any item on the list is
				 * clicked
				 * 
				 */
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Log.i("点击", "list");

					MyNotifications contact;
					try {
						contact = (MyNotifications) aList.get(position-1);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						return;
					}

					Intent launchCall;
					
					if(tzlx.contains("ACK"))
					{
						Log.v("contact.type",contact.type+"");
						launchCall = new Intent(m_ListActivity,meetingInfoActivity.class);
					}
					else if(tzlx.contains("CMT"))
					{
						launchCall = new Intent(m_ListActivity,CommentActivity.class);
					}					
					else
						launchCall = new Intent(m_ListActivity,notifyInfoActivity.class);   	
					
					launchCall.putExtra("tzlx",tzlx);
					launchCall.putExtra("AID", contact.aid);
					
					dba.open();
					dba.updateNotificationIsRead(contact.aid);
					dba.close();
					
					aList.get(position-1).isread = true;

					startActivity(launchCall);
				}
			});		
				
			super.onPostExecute(result);
		}
	}//GetDataTask
	
	/**
	 * Parses a '^'-separated reply such as "120^0^ok^0^body". HeadResponse sets size_body=120,
	 * err_code=0, err_msg="ok" and zip=0. Because err_code is 0 and zip is not 1, the text after
	 * the last '^' is stored.
	 */
	public void ProcessResponse(String result)
	{
		Log.v("GetDataTask","result:" + result);
		
		// request failed, nothing to parse
		if(result == null)
			return;
		
		try {
			// A non-numeric size, error or zip field throws NumberFormatException and abandons the
			// whole reply.
			HeadResponse(result);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		if(err_code!=0)
			return;
		if(zip!=1)
			bodyResponse(result);
	}
	
	
	/**
	 * Assigns the first four tokens by position. StringTokenizer skips empty tokens, so "5^^x"
	 * gives err_code the token "x" and fails to parse. Fields missing from a short reply keep
	 * their values from the previous call.
	 */
	public void HeadResponse(String result)
	{
		StringTokenizer st = new StringTokenizer(result,"^");
		int i=0;
		
		while (st.hasMoreTokens())
		{
			String tempstr = st.nextToken();
	    	if(tempstr!=null)	    		
		    	switch(i){
		    	case 0:				   
		    		size_body = Integer.parseInt(tempstr);
		    		break;
		    	case 1:
		    		err_code= Integer.parseInt(tempstr);
		    		break;
		    	case 2:
		    		err_msg = tempstr;
		    		break;
		    	case 3:
		    		zip= Integer.parseInt(tempstr);
		    		break;
		    	default:
		    		break;
		    	}	
	    	i++;
		}
	}
	
	int err_code;
	String err_msg;
	
	/**
	 * A value of 1 makes ProcessResponse skip storing the body.
	 */
	int zip;
	public void bodyResponse(String result)
	{
		String valStr = new String();	
		// The body is everything after the last '^', so a '^' inside the body would cut off its
		// start.
		int index = result.lastIndexOf("^");
		String bodystr = result.substring(index + 1);
		
		dba = new MyDB(this);  
			
		dba.open();
		// The regex matches the literal four characters backslash, r, backslash, n rather than a
		// real line break. For example, "a\r\nb" written out as text gives the records "a" and
		// "b".
		String[] new_recds = bodystr.split("\\\\r\\\\n");
		for(String temp:new_recds){
			InsertRecd(temp);
		}
		dba.close();
	}
	
	public void  InsertRecd(String recd){
		NotificationInfo new_n_info = new NotificationInfo();	
		// Splits on the literal two characters backslash and 'a', with a limit of 5. Any further
		// separators stay inside the fifth field, the content.
		String[] values = recd.split("\\\\a",5);	
		// Records with fewer than five fields are dropped silently. The field order is AID, title,
		// time, type, content.
		if(values.length >=5)
		{
			new_n_info.AID = values[0]!= null?values[0]:"";
			new_n_info.TZLX = values[3]!= null?values[3]:"";
			new_n_info.BT = values[1]!= null?values[1]:"";
			new_n_info.NR = values[4]!= null?values[4]:"";
			new_n_info.CZSJ = values[2]!= null?values[2]:"";
			// New records are stored as unread.
			new_n_info.DQZT = "0";//未读

			dba.insertNotification(new_n_info);		
		}
		
	}
	int size_head,size_body;
	ParamMng param; 
}
