/*
 * Shows the signed-in user's profile (organisation, group, phone, name, last update time) from
 * ParamMng, lets the user change the avatar and signature, and starts a contacts download.
 * updateByitself checks the network and phone number, fetches the region list with a GET, shows a
 * multi-select dialog, stores the chosen regions and then runs downloadTask on the contacts URL.
 * HeadResponse, bodyResponse and InsertRecd parse a '^'-separated reply into the t_ryxx table, and
 * ProcessResponse ends the screen. onActivityResult handles the login, logout, camera and album
 * results; a chosen picture is re-encoded to a temp file, uploaded with UpHeadLoading and recorded
 * in the local image row. The shared dba field is opened and closed around each database use.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.MyDialogView;
import com.ixronix.Picture.PicFileListActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.netstatus.UpHeadLoading;
import com.ixronix.netstatus.UpHeadLoading.OnErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProcessResponse is the MyResponseHandle override; it decides where the screen goes once a
 * download finishes.
 */
public class ContactsUpdate2Activity extends Activity implements MyResponseHandle {
/**
 * Request codes for the camera and album pickers; onActivityResult also handles 1 for login and 2
 * for switching account.
 */
private static final int SEND_TO_CAMERA = 87;
private static final int SEND_TO_PHOTO = 88;
private ImageLoader imageloader;
private ImageView ivHead;
private TextView tvDescription;
TextView versionText;//版本号
static int max_count=2000;
/**
 * Ends with "sjhm=" so the phone number can be appended directly; updateByitself builds the
 * contacts download URL from it.
 */
String url="/" + GlobalVariable.COM +"/itf?czdm=ryxx&sjlx=android&charset=UTF-8&sjhm=";
public final int LOGIN=1;//用来判断登陆 
Notification2Activity notify;
Context m_cx;
String response=new String();
/**
 * Shared by onCreate, bodyResponse, InsertRecd and the upload and signature callbacks; each caller
 * opens it before use and closes it afterwards.
 */
MyDB dba=new MyDB(this);
/**
 * Filled by HeadResponse from the reply header.
 */
int size_body;
int size_head;
int err_code;
String err_msg;
int zip;
ParamMng param;//参数管理
 	
String jgmc;
String jtmc;
String phoneNumber;
String xm;
String time;
String count;
String webcount;
/*
 * 以下是控件定义
 */
TextView jgmcText;
TextView jtmcText;
TextView phoneText;
TextView xmText;
Button bt_ok;
Button bt_clear;
ImageView iv_cancel;
TextView tv_login;
TextView timeText;
static private boolean isFromCamera=false;
Intent intent;
public int flag;//用来标识是否已经登录
/**
 * Read from the "islogin" intent extra only while still false. Once true it stays true, so the
 * automatic update runs on the first resume only and ProcessResponse opens the contacts screen
 * instead of returning a result.
 */
boolean isLogin=false;
/**
 * Holds one entry under key "0": the temp file path that UpHeadLoading uploads.
 */
private HashMap<String,String> pathNames=new HashMap<String,String>();
ListView listview=null;
private String photoName;
//1：返回成功并关闭，2：返回取消并关闭
public Handler mHandler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1:{
			Intent i = getIntent();
			// Both cases hand the launching intent back as the result data.
			setResult(RESULT_OK, i);
			finish();
			break;
		}
		case 2:{
			Intent i = getIntent();
			setResult(RESULT_CANCELED, i);
			finish();
			break;
		}
		default:
			break;
		}
		super.handleMessage(msg);
	}
};
private String app="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//抓取异常信息
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		setContentView(R.layout.contacts_update_activity);
		m_cx = this;
		app=m_cx.getPackageName();
		imageloader=ImageLoader.getInstance();
		param=new ParamMng(this);
		// init must precede refresh; the getters used in initData and updateByitself read the
		// refreshed values.
		param.init();
		param.refresh();
		/*--控件定义--*/
		ivHead=(ImageView)findViewById(R.id.add_friend);//添加或修改头像
		jgmcText=(TextView)findViewById(R.id.jgmcText);//显示机构名称
		jtmcText=(TextView)findViewById(R.id.jtmcText);//显示集团名称
		phoneText=(TextView)findViewById(R.id.TextPhone);//显示手机号
		xmText=(TextView)findViewById(R.id.xmText);//显示姓名
		timeText=(TextView)findViewById(R.id.timeText);//显示最近一次更新时间
		versionText=(TextView)findViewById(R.id.version);//显示版本号 
		tvDescription=(TextView)findViewById(R.id.description);
		
		try {
			// Looked up by a fixed package name rather than getPackageName(); if that name is
			// missing the label keeps its layout text.
			versionText.setText(this.getPackageManager().getPackageInfo("com.ixronix.dhjgjt", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try{
			//添加或修改头像 
			dba.open();
			// Only the first matching row is used; with no row the signature falls back to the
			// placeholder text.
			Cursor cursor=dba.queryConstantImage("userid = '" + GlobalVariable.PHONE_NUMBER+"'");
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				String ishavehead=cursor.getString(cursor.getColumnIndex("ishavehead"));
				String strImg=cursor.getString(cursor.getColumnIndex("userhead"));
				String strImg_small="";
				try {
					// Builds the server thumbnail URL from the stored path: the last path segment,
					// with any ".jpg" removed, is appended to the headfile folder. For
					// "x/y/1700.jpg" this gives ".../upload/headfile/1700". A null path throws
					// here and leaves the URL as "".
					String[] strImg_array=strImg.split("/");
					strImg_small=strImg_array[strImg_array.length-1];
					strImg_small=strImg_small.replaceAll(".jpg", "");
					strImg_small="http://"+GlobalVariable.IM_IP+"/" + GlobalVariable.IMHELPER
					+ "/upload/headfile/"+strImg_small;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The default picture is set first so it shows until the loader supplies the real
				// one.
				ivHead.setImageResource(R.drawable.default_group_head);
				imageloader.loadImage(strImg_small, ivHead);
				String description=cursor.getString(cursor.getColumnIndex("userdescription"));
				tvDescription.setText(description==null?"":description.trim());
				if(tvDescription.getText().equals("")){
					tvDescription.setText("个性签名");
				}
			}else{
				tvDescription.setText("个性签名");
			}
			cursor.close();
			dba.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		bt_ok=(Button)findViewById(R.id.button_ok);
		bt_clear=(Button)findViewById(R.id.button_clear);
		iv_cancel=(ImageView)findViewById(R.id.xiaohei_iv_back);
		tv_login=(TextView)findViewById(R.id.xiaohei_tv_login);
		/*--切换账号--*/
		bt_clear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ContactsUpdate2Activity.this,ExitFromSettings.class);
				// Request code 2; a RESULT_OK reply makes this screen finish with RESULT_OK as
				// well.
				startActivityForResult(intent,2);
				}
		});
		/*--登录--*/
		tv_login.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			// Request code 1; a RESULT_OK reply triggers updateByitself.
			flag=LOGIN;  
			Intent intent=new Intent(ContactsUpdate2Activity.this,Login_message.class);
			startActivityForResult(intent, 1);
			}
		});
		/*--X标志，返回--*/
		iv_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		/*--取通讯录--*/
		bt_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				updateByitself();
			}
		});
		//选择更换图片来源
		ivHead.setOnClickListener(new OnClickListener() {//选择图片来源
			@Override
			public void onClick(View v) {
				CharSequence[] items = {"相册", "相机"};
				new AlertDialog.Builder(m_cx).setTitle("选择图片来源").setCancelable(true)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The timestamp gives each capture its own file name. photoName is
								// kept in a field so onActivityResult can rebuild the same path.
								String time = DateFormat.format("yyyyMMddkkmmss", (new Date()).getTime()).toString();
								if (which == 0) {
									Intent i2 = new Intent(m_cx,PicFileListActivity.class);
									startActivityForResult(i2, SEND_TO_PHOTO);
								} else {
									photoName="image_" + time + ".jpg";
									intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes the full-size image to the dh folder on
									// external storage under photoName.
									Uri imageUri = Uri.fromFile(new File((Environment.getExternalStorageDirectory() + "/dh/"), photoName));
									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(intent, SEND_TO_CAMERA);
								}
							}
						})
						.create().show();
				}
		});
		tvDescription.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				final EditText inputServer = new EditText(m_cx);
				// The placeholder is not copied into the editor, so a user without a signature
				// starts with an empty field.
				if(!tvDescription.getText().toString().equals("个性签名")){
					inputServer.setText(tvDescription.getText().toString());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(m_cx);
				builder.setTitle("个性签名")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputServer)
				.setNegativeButton("取消",null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label is not changed here; setMyDescription updates it only after
						// the server reports success.
						setMyDescription(inputServer.getText().toString());
						/*
						 * 提交服务器成功后再修改文字描述
						 */
					}
				});
				builder.show();
			}
		});
		Toast.makeText(m_cx, "点击头像可以更改", Toast.LENGTH_SHORT).show();//输出结果
	}
	/**
	 * Needs a network connection and a stored phone number; otherwise it only shows a toast. On
	 * success it runs the region request, the selection dialog and then the download, each started
	 * from the previous step's callback.
	 */
	public void updateByitself(){
		// 检测网络是否连接
		if (NetStatus.isConnecting(this)) {
			Log.i("通知", "当前的网络连接可用");
		} else {
			Toast.makeText(this, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		
		phoneNumber=param.GetPhoneNumber();
		if(phoneNumber==null || "".equals(phoneNumber)){
			Toast.makeText(this, "请先登陆", Toast.LENGTH_SHORT).show();
		}else{
			// The global copies are what the avatar and signature code read later.
			param.SetPhoneNumber(phoneNumber);
			GlobalVariable.PHONE_NUMBER=phoneNumber;
			GlobalVariable.JTBM=param.GetJTBM();
			
	 	final downloadTask task=new downloadTask(m_cx);
		//查询通讯录url组装
		String newFeed="http://" + param.m_ip + ":" + param.m_port+ url +phoneNumber+"&app="+app;
		// Set before the region request is answered, so it stays set even if that request fails.
		param.setIsLogin(true);
		//==========修改参数qy==================
		final ProgressDialog pdialog=new ProgressDialog(m_cx);
		pdialog.setTitle("提示");
		pdialog.setMessage("正在获取区域...");
		pdialog.setCancelable(false);
		pdialog.show();
		String url="http://"+param.m_ip+":"+param.m_port+"/"+GlobalVariable.COM+"/servlet/BaseQuestServ?ACTION=GET_DEPARTMENT&SJHM="+param.GetPhoneNumber()+"&app="+app;
		new MyNetProcess()
		.setOnCompeleteListener(new OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				pdialog.dismiss();
				// On failure or a null reply nothing more is shown once the progress dialog
				// closes.
				if(isSuccess&&object!=null){
					// The raw reply is stored before parsing, even if parsing then fails.
					param.setQY(object.toString());
					final ArrayList<String> qylist=new ArrayList<String>();
					try {
						JSONObject json=new JSONObject(object.toString());
						// If SUCCESS is false, the list is empty and the dialog offers only
						// select-all, which then leads to the "choose a region" toast.
						if(json.optBoolean("SUCCESS")){
							JSONArray jarray=json.optJSONArray("MSG");
							for(int i=0;i<jarray.length();i++){
								qylist.add(jarray.optJSONObject(i).optString("qy"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(m_cx,"获取区域失败",Toast.LENGTH_SHORT).show();
						return;
					}
					// Index 0 is the select-all entry and index i holds region i-1. With regions A
					// and B: items = [select-all, A, B], selected = [true, true, true].
					final String [] items = new String[qylist.size()+1];
					final boolean [] selected=new boolean [qylist.size()+1];
					items[0]="全选";
					selected[0]=true;
					for(int i=1;i<=qylist.size();i++){
						items[i]=qylist.get(i-1);
						selected[i]=true;
					}
					final MyDialogView mdialog=new MyDialogView(m_cx);
					mdialog.setTitle("请选择你所要下载的区域")
	                .setListItemListener(items,selected,new MyDialogView.OnListItemListener(){
						@Override
						public void itemClickListener(AdapterView<?> arg0,
								View v, int position, long arg3) {
							// The checkbox is read before any change and every entry, including
							// select-all, is set to the opposite. The adapter is then refreshed to
							// redraw all boxes. Example: all checked gives all cleared.
							if(position==0){
								CheckBox checkBox=(CheckBox) v.findViewById(R.id.cb);
								Boolean checked=checkBox.isChecked();
								for(int i=0;i<selected.length;i++){
									selected[i]=!checked;
								}
								mdialog.notifyAdapterDataChange();
							}
							else{
								// Toggles only this row and mirrors the new state into selected;
								// the select-all entry is not updated to match.
								CheckBox checkBox=(CheckBox) v.findViewById(R.id.cb);
								Boolean checked=checkBox.isChecked();
								checkBox.setChecked(!checked);
								selected[position]=checked==false;
							}
						}
					}).setOnPositiveListener(new MyDialogView.OnPositiveListener(){
						@Override
						public void click() {
							// Starts at 1 so the select-all entry is never sent; each chosen
							// region becomes {"qy": name}.
							JSONArray jarray=new JSONArray();
							for(int i=1;i<items.length;i++){
								if(selected[i]){
								JSONObject j=new JSONObject();
								Log.v("put json", selected[i]+"  "+i+"  "+items[i]);
									try {
										j.put("qy", items[i]);
										jarray.put(j);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// The chosen list is saved before the task starts. With no region
							// chosen only a toast is shown and the dialog still closes.
							if(jarray.length()!=0){
								param.setDefualtQY(jarray.toString());//从参数管理中置区域名称
								task.execute(newFeed);
							}
							else{
								Toast.makeText(m_cx,"请选择你要下载的区域",2000).show();
							}
							mdialog.dismiss();
						}
					}).setOnNegativeListener(new MyDialogView.OnNegativeListener(){
							@Override
							public void click() {
								mdialog.dismiss();
							}
					}).show();
				}
			}
		}).doGet(url,m_cx);//开始获取区域
		}
		//==========修改参数qy==================
	}
	
	/**
	 * Runs on every onResume. When the launching intent carries islogin=true, the first resume
	 * starts an update.
	 */
	private void initData(){
		// Re-read on every resume so values changed by the login or logout screens show up.
		param.refresh();//刷新value值
		phoneNumber=param.GetPhoneNumber();
		jgmc=param.GetJGMC();
		jtmc=param.GetJTMC();
		xm=param.GetXM();
		time=param.GetTIME();
		count=param.GetCOUNT();
		webcount=param.GetWEBCOUNT();

		jgmcText.setText(jgmc);//显示机构名称
		jtmcText.setText(jtmc);//显示集团名称
		phoneText.setText(phoneNumber);//显示手机号
		xmText.setText(xm);//显示姓名
		// An empty time keeps whatever the label already shows.
		if(time!=null&&!time.equals("")){
		timeText.setText(time);//显示时间
		}
		// The switch-account button is shown only when a phone number is stored.
		if(phoneNumber!=null&&!"".equals(phoneNumber)){
			bt_clear.setVisibility(Button.VISIBLE);

		}
		else{
			bt_clear.setVisibility(Button.GONE);
		}
		{
			Bundle bundle=getIntent().getExtras();
			// Once isLogin is true the extra is not read again, which stops repeated automatic
			// updates.
			if(bundle!=null&&!isLogin){
					isLogin=bundle.getBoolean("islogin");
					if(isLogin){
						updateByitself();
					}
			}
		}
	}
	
	/*
	 * 下载完成后跳转或返回结果
	 * @see com.ixronix.ContactsPlus.MyResponseHandle#ProcessResponse(java.lang.String)
	 */
	@Override
	public void ProcessResponse(String Str) {
		// Automatic-login flow goes on to the contacts screen; a manual update returns RESULT_OK
		// with the launching intent. Both paths finish this screen.
		if(isLogin){//自动登录区域下载完后
			Intent intent=new Intent();
			intent.setClass(this, ContactsPlusActivity.class);
			startActivity(intent);
		}
		else{//手动更新后
			intent = getIntent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	/**
	 * Looks up the contact whose CH equals Str and copies JGBM, JTBM and JTMC into a fresh
	 * ParamMng. Str goes into the selection as is, so it must already be a valid SQL value, such
	 * as a number. Nothing is saved unless JGBM and JTBM are both non-null. This replaces the
	 * shared dba instance.
	 */
	public void SetUserCode(String Str){
		
		String[] columns={
				"JGBM",
		   		"JTBM",
		   		"JTMC"
			};
   	String selection="CH ="+Str;
   	dba=new MyDB(this);
   	try{
   		dba.open();
   		Cursor c=dba.getContacts(columns,selection,null,null);
   		if(c.moveToFirst()){
   			String jgbm=c.getString(c.getColumnIndex("JGBM"));
   			String jtbm=c.getString(c.getColumnIndex("JTBM"));
   			String jtmc=c.getString(c.getColumnIndex("JTMC"));
   			if(jgbm!=null&&jtbm!=null){
   				ParamMng param=new ParamMng(this);
   				param.init();
   				param.SetJGBM(jgbm);
		   		param.SetJTBM(jtbm);
		   		param.SetJTMC(jtmc);
		   		}
   			}
   		c.close();
   		dba.close();
   		}
   	catch(SQLiteException ex){
   		// Only SQLiteException is caught; anything else propagates to the caller.
   		Log.v("getContacts caught",ex.getMessage());
   	}
}
	public void HeadResponse(String Str){
		String substr;
		int count=0;
		final String st="^";
		StringTokenizer strT = new StringTokenizer(Str,st);
		count=strT.countTokens();
		//获取 MP_Head的各字段数据
		count=0;
		// Positions 0 to 3 map to body size, error code, error message and zip flag, and later
		// tokens are ignored. "120^0^ok^1" gives 120, 0, "ok", 1. StringTokenizer skips empty
		// fields, so "120^^ok" shifts "ok" into position 1, where parseInt throws
		// NumberFormatException.
		while(strT.hasMoreTokens()){
			substr =strT.nextToken();
			if(substr!=null){
				switch(count){
					case 0:
						size_body=Integer.parseInt(substr);
						break;
					case 1:
						err_code=Integer.parseInt(substr);
						break;
					case 2:
						err_msg=substr;
						break;
					case 3:
						zip=Integer.parseInt(substr);
						break;
				}
			}
			count++;
		}
	}
	public void InsertRecd(String Str){
		ContactInfo ci= new ContactInfo();
		// As a regex this matches a literal backslash followed by 'a', not a control character.
		String strDelim="\\\\a"; 
		// With a limit of 15 the last field keeps any further separators. A record with fewer than
		// 15 fields is skipped without notice. The caller must have dba open.
		String[] temp =Str.split(strDelim,15);
		if(temp.length>=15){
			if(temp[0]!=null) ci.C_JGBM=temp[0];
			else ci.C_JGBM="";
			if(temp[1]!=null) ci.C_JTBM=temp[1];
			else ci.C_JTBM="";
			if(temp[2]!=null) ci.C_DH=temp[2];
			else ci.C_DH="";
			if(temp[3]!=null) ci.C_JTMC=temp[3];
			else ci.C_JTMC="";
			if(temp[4]!=null) ci.C_QY=temp[4];
			else ci.C_QY="";
			if(temp[5]!=null) ci.C_BMMC=temp[5];
			else ci.C_BMMC="";
			if(temp[6]!=null) ci.C_XM=temp[6];
			else ci.C_XM="";
			if(temp[7]!=null) ci.C_QP=temp[7];
			else ci.C_QP="";
			if(temp[8]!=null) ci.C_JP=temp[8];
			else ci.C_JP="";
			if(temp[9]!=null) ci.C_CH=temp[9];
			else ci.C_CH="";
			if(temp[10]!=null) ci.C_SJLX=temp[10];
			else ci.C_SJLX="";
			if(temp[11]!=null) ci.C_ZJ=temp[11];
			else ci.C_ZJ="";
			if(temp[12]!=null) ci.C_CZ=temp[12];
			else ci.C_CZ="";
			if(temp[13]!=null) ci.C_EMAIL=temp[13];
			else ci.C_EMAIL="";
			if(temp[14]!=null) ci.C_QQ=temp[14];
			else ci.C_QQ="";
			dba.insertContact(ci);
		}
		
		
	}
	//获取bodyResponse
	public void bodyResponse(String Str){
		int index;
		String[] body;
		// Matches the literal four characters backslash, r, backslash, n rather than a real line
		// break.
		String strDelim="\\\\r\\\\n";
		String substr;
		String temp=new String();
		// Takes everything after the last '^'. With no '^', lastIndexOf gives -1 and the whole
		// string is used. Example: "120^0^ok^1^A\r\nB" gives body [A, B].
		index=Str.lastIndexOf("^");
		substr=Str.substring(index+1);
		if(substr==null){
			Intent i = getIntent();
    		setResult(RESULT_CANCELED, i);
			finish();
		}
		body=substr.split(strDelim);
		int count=body.length;
		// At least two records are needed; a reply with a single record is reported as "number not
		// found".
		if(count>=2){
			dba.open();
			if(count > 0){
				// The table is emptied first, so afterwards it holds only this reply's well-formed
				// records.
				dba.clearAll("t_ryxx");
				for(int i=0;i<count;i++){
					temp=body[i];
					InsertRecd(temp);
				}
			}
		
		
			dba.close();
		}
		else
		{
			AlertDialog alert = new AlertDialog.Builder(this).
	    	setTitle("更新异常").
	        setMessage("没有找到此号码").
	        setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialoginterface, int i) {
	   
	            }
	        }).show();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume so the fields and labels are set before the screen resumes.
		initData();
		super.onResume();
	}
	//解析登陆，注销
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filepath="";
		// Results other than RESULT_OK are ignored for every request code.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
	    	// Login and logout leave filepath empty, so they stop at the empty-path check below
	    	// instead of uploading.
	    	case 1:
	    		/*
	    		 * login_message登陆后初始化通讯录
	    		 */
	    		updateByitself();//登陆成功后获取通讯录，设置本地参数
	    		break;
	    	case 2:
	    		/*
	    		 * 主界面退出登录
	    		 */
	    		//设置返回值，并销毁子类
	    		
	    		setResult(RESULT_OK);
	    		finish();
	    		break;
	    	case SEND_TO_CAMERA:
	    		// Rebuilt from photoName, matching the output file given to the camera intent.
	    		filepath = Environment.getExternalStorageDirectory()+ "/dh/"+photoName;
	    		isFromCamera=true;
	    		break;
	    	case SEND_TO_PHOTO:
	    		Log.v("photo","选择了相册");
	    		// The album activity returns the chosen path in the "filepath" extra.
	    		filepath=data.getStringExtra("filepath");
	    		Log.v("file path",filepath+"___");
	    		break;
			}
			// An upload needs both a picture path and a known phone number.
			if(filepath.equals("") || GlobalVariable.PHONE_NUMBER.equals("")){
				return;
			}
			File file=new File(filepath);
			Bitmap bm=BitmapUtil.readBitmapByPath(m_cx, filepath, 1000, 1000);
			// A millisecond timestamp names the re-encoded copy (quality 90) in the .temp folder.
			// The same path is used for the preview, the upload and the stored userhead.
			final String pname=""+System.currentTimeMillis();
			BitmapUtil.saveBmpToSd2(bm, pname, ".temp", 90);
			pathNames.put("0", Environment.getExternalStorageDirectory()+ "/dh/.temp/"+pname);
			// This local map hides the ParamMng field. The phone number serves as both user id and
			// nickname, and the current label text, which may be the placeholder, is sent as the
			// description.
			HashMap<String, String> param=new HashMap<String, String>();
			param.put("USERID",GlobalVariable.PHONE_NUMBER);
			param.put("USERNICKNAME",GlobalVariable.PHONE_NUMBER);
			param.put("USERDESCRIPTION",tvDescription.getText().toString());
			param.put("TYPE","file");
			// The preview is shown at 240 by 240 before the upload finishes, so it stays even if
			// the upload fails.
			ivHead.setImageBitmap(BitmapUtil.readBitmapByPath(m_cx, Environment.getExternalStorageDirectory()+ "/dh/.temp/"+pname, 240, 240));

			final ProgressDialog progressDialog=ProgressDialog.show(m_cx, "提示", "正在上传...");
			
			new UpHeadLoading(param, pathNames, m_cx).setOnCompeleteListener(new UpHeadLoading.OnCompeleteUploadListener() {
				@Override
				public void onComplete(boolean isSuccess, Object object) {
					// The stored path and ishavehead flag are what onCreate reads next time to
					// build the thumbnail URL.
					if(isSuccess){
						dba.open();
						ContentValues cValues=new ContentValues();
						cValues.put("userhead", Environment.getExternalStorageDirectory()+ "/dh/.temp/"+pname);
						cValues.put("ishavehead", 1);
						dba.updateConstantImage(cValues, "userid = '" + GlobalVariable.PHONE_NUMBER+"'");
						dba.close();
					}
					else{
						Toast.makeText(m_cx, "上传失败", Toast.LENGTH_SHORT).show();
					}
					progressDialog.dismiss();
					// The screen closes only after a successful upload; on failure it stays open.
					if(isSuccess){
						setResult(RESULT_OK);
						finish();
					}
				}
			}).setOnErrorListener(new OnErrorListener() {
				@Override
				public void onError(int ErrorCode) {

				}
			}).execute("");
		}
	}
	/**
	 * Posts the new signature to the IM server. Only a reply with SUCCESS true updates the local
	 * image row and the label. Any exception, including a missing reply, is printed, and dba is
	 * closed in finally.
	 */
	public void setMyDescription(final String str){
		String sMyDescription = "http://"+GlobalVariable.IM_IP+"/" + GlobalVariable.IMHELPER
				+ "/servlet/ImQuestServ?ACTION=SET_MYUSERDESCRIPTION";
		HashMap< String, String> params = new HashMap< String, String>();
		params.put("USERDESCRIPTION", str);
		params.put("SJHM", GlobalVariable.PHONE_NUMBER);
		new MyNetProcess()
		.setOnCompeleteListener(new OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				try{
					JSONObject json;
					dba.open();
					json=new JSONObject(object.toString());
					if(json.getBoolean("SUCCESS")){
						ContentValues cValues=new ContentValues();
						cValues.put("userdescription",str);
						dba.updateConstantImage(cValues, "userid = "+GlobalVariable.PHONE_NUMBER);
						tvDescription.setText(str);
						}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					dba.close();
				}
				}
		}).doPost(sMyDescription, params, m_cx);
		}
	/**
	 * Resolves a content URI to the file path in the media DATA column of its first row.
	 * managedQuery ties the cursor to the activity lifecycle, and the URI must match at least one
	 * row or getString fails.
	 */
	public String getPath(Uri uri) {  
        Log.v("uri path",uri.toString());  
        String[] projection = { MediaStore.Images.Media.DATA };  
        Cursor cursor = managedQuery(uri, projection, null, null, null);  
        startManagingCursor(cursor);  
        int column_index = cursor  
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
        cursor.moveToFirst();  
        return cursor.getString(column_index);  
    }
}
