/*
 * Shows the settings screen: the user's head image, name and department from the local database,
 * today's step count, and rows that open contact update, recommendation, feedback, sharing, skin
 * and version-check screens or clear chat history. onCreate builds the helpers, binds views and
 * click handlers, fills the header from MyDB, then starts a background thread that reads today's
 * count from a stored JSON file and posts message 0 to the main-thread handler to show it. The
 * flag field is set true in onStart and onResume and false in onPause and onDestroy, and the
 * reader posts only while it is true. onResume starts a fresh reader whenever the previous one has
 * ended. Contact updates started from here report back through onTabActivityResult, which
 * refreshes the header.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.ContactUpdateActivity;
import com.ixronix.ContactsPlus.ContactsNewActivity;
import com.ixronix.ContactsPlus.ContactsUpdate2Activity;
import com.ixronix.ContactsPlus.FeedBackActivity;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.RecommendActivity;
import com.ixronix.ContactsPlus.SharedActivity;
import com.ixronix.ContactsPlus.VersionManager;
import com.ixronix.Interface.OnTabActivityResultListener;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.DateUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.skin.SkinActivity;
import com.ixronix.skin.SkinPackageManager;
import com.ixronix.slide.MyDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends Activity implements OnTabActivityResultListener{

	private LinearLayout ll_update_contact,ll_update_app,ll_feedback,ll_clear,ll_share,ll_setting,ll_skin,ll_step;
	private LinearLayout ll_set;
	private ImageView iv_back,iv_head,iv_share;
	private RelativeLayout rl_head;
	private TextView tv_title,tv_update_contact,tv_update_app,tv_feedback,tv_clear,tv_share,tv_setting,tv_skin,tv_step;
	private TextView tv_name,tv_bmmc;
	private Context context;

	/**
	 * Written by the reader thread and read by the handler on the main thread; it stays 0 until a
	 * read succeeds, and a failed read keeps the previous value.
	 */
	private int stepCount = 0;
	private ImageLoader imageloader;
	private MyDB myDB;
	private ParamMng params;
	
	private Thread thread;
	private MyDialog mDialog;
    /**
     * Request code shared by the contact-update row and the header; onTabActivityResult matches on
     * it to refresh the header.
     */
    static final int START_DOWNLOAD_CONTACTS           		   = 1010;
    private static Boolean isExit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		// Kept so the anonymous listeners below can build intents, dialogs and toasts without
		// naming the outer class.
		this.context=this;
		imageloader = ImageLoader.getInstance();
		myDB = new MyDB(context);
		mDialog = new MyDialog(context);
		params = new ParamMng(context);
		params.init();
		// initView must run before initData, because the handler started by initData writes
		// tv_step, and initView's setHeadImage needs myDB created above.
		initView();
		initData();
	}
	
	
	private void initData(){
		thread = new Thread(run);
		thread.start();
		
	}
	
	/**
	 * Reads today's step count off the main thread and hands the result to the handler, because
	 * views may only be touched on the main thread.
	 */
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			// The stored file is a JSON object keyed by dates in this same yyyyMMdd form, so the
			// key lines up with how counts are saved per day.
			String time = StringUtil.getTime("yyyyMMdd");
			// flag is false once the activity has paused or been destroyed, so a late thread skips
			// both the read and the post.
			if(flag){
				try {
					// optInt returns 0 when today's key is absent, so a new day shows 0 steps; a
					// missing or malformed file throws instead and is only logged.
					stepCount = new JSONObject(StringUtil.readFile("stepCount", context)).optInt(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted even after a failed read, so the label then shows whatever stepCount
				// already held.
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	private void changeInit(){
		if(SkinPackageManager.getInstance(SettingActivity.this).mResources != null){
        	// 获取到外部主题的Resource
        	Resources mResource = SkinPackageManager.getInstance(SettingActivity.this).mResources;
        	 int color_setting_ll_set = mResource.getIdentifier("setting_ll_set", "color", "com.ixronix.skin_res");
        	 if (color_setting_ll_set == 0) {
        		 ll_set.setBackgroundColor(getResources().getColor(R.color.setting_bg));;
        	 }else{
        		 ll_set.setBackgroundColor(mResource.getColor(color_setting_ll_set));
        	 }
        	 
        	 int icon_setting_img_ll_set = mResource.getIdentifier("main_img", "drawable", "com.ixronix.skin_res");
        	 if (icon_setting_img_ll_set != 0) {
        		 ll_set.setBackgroundDrawable(mResource.getDrawable(icon_setting_img_ll_set));
        	 }
        	
        	int color_setting_tv_title = mResource.getIdentifier("setting_tv_title", "color", "com.ixronix.skin_res");
       	 if (color_setting_tv_title == 0) {
       		tv_title.setTextColor(getResources().getColor(R.color.white));;
       	 }else{
       		tv_title.setTextColor(mResource.getColor(color_setting_tv_title));
       	 }
       	

       	int color_setting_tv_title_bg = mResource.getIdentifier("setting_tv_title_bg", "color", "com.ixronix.skin_res");
       	 if (color_setting_tv_title_bg == 0) {
       		tv_title.setBackgroundColor(getResources().getColor(R.color.weixin));;
       	 }else{
       		tv_title.setBackgroundColor(mResource.getColor(color_setting_tv_title_bg));
       	 }
       	 
       	int color_setting_ll_bg = mResource.getIdentifier("setting_ll_bg", "color", "com.ixronix.skin_res");
      	 if (color_setting_ll_bg == 0) {
      		rl_head.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_update_contact.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_update_app.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_clear.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_feedback.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_share.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_setting.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_skin.setBackgroundColor(getResources().getColor(R.color.white));
      		ll_step.setBackgroundColor(getResources().getColor(R.color.white));
      	 }else{
      		rl_head.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_update_contact.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_update_app.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_clear.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_feedback.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_share.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_setting.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_skin.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      		ll_step.setBackgroundColor(mResource.getColor(color_setting_ll_bg));
      	 }
      	 
      	int color_setting_text = mResource.getIdentifier("setting_text", "color", "com.ixronix.skin_res");
     	 if (color_setting_text == 0) {
     		tv_update_contact.setTextColor(getResources().getColor(R.color.black));
     		tv_update_app.setTextColor(getResources().getColor(R.color.black));
     		tv_clear.setTextColor(getResources().getColor(R.color.black));
     		tv_feedback.setTextColor(getResources().getColor(R.color.black));
     		tv_share.setTextColor(getResources().getColor(R.color.black));
     		tv_setting.setTextColor(getResources().getColor(R.color.black));
     		tv_name.setTextColor(getResources().getColor(R.color.black));
     		tv_skin.setTextColor(getResources().getColor(R.color.black));
     		tv_step.setTextColor(getResources().getColor(R.color.black));
     	 }else{
    		 tv_update_contact.setTextColor(mResource.getColor(color_setting_text));
     		tv_update_app.setTextColor(mResource.getColor(color_setting_text));
     		tv_clear.setTextColor(mResource.getColor(color_setting_text));
     		tv_feedback.setTextColor(mResource.getColor(color_setting_text));
     		tv_share.setTextColor(mResource.getColor(color_setting_text));
     		tv_setting.setTextColor(mResource.getColor(color_setting_text));
     		tv_name.setTextColor(mResource.getColor(color_setting_text));
     		tv_skin.setTextColor(mResource.getColor(color_setting_text));
     		tv_step.setTextColor(mResource.getColor(color_setting_text));
     	 }
     	 
     	int color_setting_tv_bmmc = mResource.getIdentifier("setting_tv_bmmc", "color", "com.ixronix.skin_res");
    	 if (color_setting_tv_bmmc == 0) {
    		tv_bmmc.setTextColor(getResources().getColor(R.color.gray_down));
    	 }else{
    		tv_bmmc.setTextColor(mResource.getColor(color_setting_tv_bmmc));
    	 }
       	 
        }else{
        	ll_set.setBackgroundColor(getResources().getColor(R.color.setting_bg));
        	tv_title.setTextColor(getResources().getColor(R.color.white));
        	tv_title.setBackgroundColor(getResources().getColor(R.color.weixin));
        	rl_head.setBackgroundColor(getResources().getColor(R.color.white));
    		ll_update_contact.setBackgroundColor(getResources().getColor(R.color.white));
    		ll_update_app.setBackgroundColor(getResources().getColor(R.color.white));
    		ll_clear.setBackgroundColor(getResources().getColor(R.color.white));
    		ll_feedback.setBackgroundColor(getResources().getColor(R.color.white));
    		ll_share.setBackgroundColor(getResources().getColor(R.color.white));
    		ll_setting.setBackgroundColor(getResources().getColor(R.color.white));
    		ll_skin.setBackgroundColor(getResources().getColor(R.color.white));
    		
    		tv_update_contact.setTextColor(getResources().getColor(R.color.black));
    		tv_update_app.setTextColor(getResources().getColor(R.color.black));
    		tv_clear.setTextColor(getResources().getColor(R.color.black));
    		tv_feedback.setTextColor(getResources().getColor(R.color.black));
    		tv_share.setTextColor(getResources().getColor(R.color.black));
    		tv_setting.setTextColor(getResources().getColor(R.color.black));
    		tv_name.setTextColor(getResources().getColor(R.color.black));
    		tv_skin.setTextColor(getResources().getColor(R.color.black));
    		tv_bmmc.setTextColor(getResources().getColor(R.color.gray_down));
    		
    		tv_step.setTextColor(getResources().getColor(R.color.black));
    	
    	}
		
	}
	
	
	private void initView(){
		tv_update_contact=(TextView)findViewById(R.id.tv_update_contact);
		tv_update_app=(TextView)findViewById(R.id.tv_update_app);
		tv_clear=(TextView)findViewById(R.id.tv_clear);
		tv_feedback=(TextView)findViewById(R.id.tv_feedback);
		tv_share=(TextView)findViewById(R.id.tv_share);
		tv_setting=(TextView)findViewById(R.id.tv_setting);
		tv_skin=(TextView)findViewById(R.id.tv_skin);
		iv_back=(ImageView)findViewById(R.id.siv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0,R.anim.umeng_fb_slide_out_from_right);
			}
		});
		ll_step = (LinearLayout)findViewById(R.id.ll_step);//计步器 
		ll_skin=(LinearLayout)findViewById(R.id.ll_skin);
		ll_set =(LinearLayout)findViewById(R.id.ll_set);
		tv_title =(TextView)findViewById(R.id.tv_title);
		tv_step=(TextView)findViewById(R.id.tv_step);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_bmmc=(TextView)findViewById(R.id.tv_bmmc);
		iv_head=(ImageView)findViewById(R.id.iv_head);
		rl_head=(RelativeLayout)findViewById(R.id.rl_head);
		ll_update_contact=(LinearLayout)findViewById(R.id.ll_update_contact);
		ll_update_app=(LinearLayout)findViewById(R.id.ll_update_app);
		ll_clear=(LinearLayout)findViewById(R.id.ll_clear);
		ll_feedback=(LinearLayout)findViewById(R.id.ll_feedback);
		ll_share=(LinearLayout)findViewById(R.id.ll_share);
		ll_setting=(LinearLayout)findViewById(R.id.ll_setting);
		iv_share=(ImageView)findViewById(R.id.iv_share);
		rl_head.setOnClickListener(clickListener);
		ll_update_app.setOnClickListener(clickListener);
		ll_clear.setOnClickListener(clickListener);
		ll_feedback.setOnClickListener(clickListener);
		ll_setting.setOnClickListener(clickListener);
		ll_share.setOnClickListener(clickListener);
		ll_update_contact.setOnClickListener(clickListener);
		iv_share.setOnClickListener(clickListener);
		ll_skin.setOnClickListener(clickListener);
		ll_step.setOnClickListener(clickListener);
		setHeadImage();
	}
	
	/**
	 * Opens the database and closes it in finally, so each call, including the one from
	 * onTabActivityResult, gets its own open/close pair.
	 */
	private void setHeadImage(){
		try {
			myDB.open();
			String strImg = "";
			// Both queries filter on the logged-in user's phone number from GlobalVariable.
			String whereString = "userid ='" + GlobalVariable.PHONE_NUMBER
					+ "' ";
			Cursor c = myDB.queryConstantImage(whereString);
			// With no stored row strImg stays empty, so the path below ends in "/upload/headfile/"
			// with no file name.
			if (c.moveToFirst()) {
				strImg = c.getString(c.getColumnIndex("userhead"));
			}
			c.close();
			String path = "";
			try {
				// Keeps only the last path segment and strips the .jpg suffix, e.g.
				// "a/b/photo.jpg" gives "photo", which is appended to the head-file upload folder
				// on the IM server.
				String[] ss = strImg.split("/");
				String name = ss[ss.length - 1].replaceAll(".jpg", "");
				path = "http://" + GlobalVariable.IM_IP + "/"
						+ GlobalVariable.IMHELPER + "/upload/headfile/" + name;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The default head is set first so the view shows it unless the loader later supplies
			// the remote image.
			iv_head
					.setImageResource(R.drawable.default_group_head);
			imageloader.loadImage(path, iv_head);
			
			//设置用户名和部门
			String name="",qy="",bmmc="";
			// Reads the XM, QY and BMMC columns of the contact whose CH matches the phone number;
			// if no row matches, both text views keep their layout text.
			Cursor c_name = myDB.getContacts(null, "CH ='" + GlobalVariable.PHONE_NUMBER + "'", null, null);
			if(c_name.moveToFirst()){
				name=c_name.getString(c_name.getColumnIndex("XM"));
				qy=c_name.getString(c_name.getColumnIndex("QY"));
				bmmc=c_name.getString(c_name.getColumnIndex("BMMC"));
				tv_name.setText(""+name);
				// The department line joins QY and BMMC with a space.
				tv_bmmc.setText(qy+" "+bmmc);
			}
			c_name.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDB.close();
		}
	}

	/**
	 * One listener serves every clickable row and picks the action by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_update_contact:
				// Started for a result so the header can be reloaded once contacts are downloaded.
				startActivityForResult(new Intent(context, ContactUpdateActivity.class),START_DOWNLOAD_CONTACTS);
				break;
			case R.id.ll_setting:
				startActivity(new Intent(context, RecommendActivity.class));
				break;
			case R.id.iv_share:
				// Hides the share image after it has been made visible.
				iv_share.setVisibility(View.GONE);
				break;
			case R.id.rl_head:
				startActivityForResult(new Intent(context, ContactsUpdate2Activity.class),START_DOWNLOAD_CONTACTS);
				break;
			case R.id.ll_update_app:
				VersionManager mUpdateManager = new VersionManager(context);
				// VersionManager does the update check and any prompting itself.
				mUpdateManager.versionChech();
				break;
			case R.id.ll_clear:
				// The dialog is shown first and its button callbacks are attached afterwards; they
				// are set again on every click of this row.
				mDialog.show();
				mDialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {
		            public void onClick() {
		            	//数据库中删除
		            	myDB.open();	
		            	// Called with an empty argument to clear both the single and the group
		            	// chat records.
		            	myDB.deleteChatRecord("");
		            	myDB.deleteChatGroupRecord("");
		            	myDB.close();
		            	//本地文件删除
		            	File file = new File(Environment.getExternalStorageDirectory()+"/dh/");
		            	File[] files = file.listFiles();
		            	if(files!=null){
		            		for (File f:files) {
								f.delete();
							}
		            	}
		            	
		            	// The clear time becomes the new group update date, both in memory in
		            	// GlobalVariable and persisted through ParamMng, so later syncs count from
		            	// this moment.
		            	String date = DateUtil.getDate("yyyy-MM-dd  HH:mm:ss");
		            	//设置上次文本上传记录的时间(本地)
						GlobalVariable.GROUP_UPDATE_DATE = date;
						ParamMng paramMng = new ParamMng(context);
						paramMng.init();
						//设置上次文本上传记录的时间(数据库)
						paramMng.setGroupUpdateDate(date);
						// The toast text says the chat records have been cleared.
						Toast.makeText(context,"聊天记录已清除！", Toast.LENGTH_SHORT).show();
		            	mDialog.dismiss();
		            }
		        });
				
		        // The negative button only closes the dialog and deletes nothing.
		        mDialog.setOnNativeClick(new MyDialog.OnNativeClick() {
		            public void onClick() {
		            	mDialog.dismiss();
		            }
		        });
				break;
			case R.id.ll_feedback:
				startActivity(new Intent(context, FeedBackActivity.class));
				break;
			case R.id.ll_share:
				String[] items = new String[] { "短信分享", "二维码分享", "分享到其他平台" };
				AlertDialog alert_modify = new AlertDialog.Builder(context)
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									startActivity(new Intent(context,
											SharedActivity.class));
								} else if (which == 1) {
									iv_share.setVisibility(View.VISIBLE);
								} else if (which == 2) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_SEND);
									intent.putExtra(Intent.EXTRA_TEXT,
											"示例集团下载地址：http://www.download.example");
									intent.setType("text/plain");
									startActivity(Intent.createChooser(intent,
											"分享到"));
								}
							}
						}).create();
				
				startActivity(new Intent(context, ShareWebActivity.class));
				break;
			// Opens the skin picker screen.
			case R.id.ll_skin:
				startActivity(new Intent(context, SkinActivity.class));
				break;
			}

		}
	};
	/**
	 * Gate for the step reader; see the lifecycle methods below for when it flips.
	 */
	private boolean flag = true;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * tv_step.
	 */
	private Handler handler = new Handler(){  
    	public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch(msg.what){  
    		case 0 :  
    			// Shows the count followed by the character for steps, e.g. 1234 becomes "1234步".
    			tv_step.setText(stepCount+"步");
    			break;  
		        
            }  
         }  
    };
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-enabled before the check below, so a newly started reader will post its result.
		flag = true;
		Log.v("onResume", flag+"---thread:"+thread.isAlive());
		// The reader started in onCreate usually ends quickly, so returning to this screen
		// normally starts a new read and refreshes the count.
		if(!thread.isAlive()){
			thread = new Thread(run);
			thread.start();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		flag = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any reader still running after this point does not post.
		flag = false;
		Log.v("onPause", flag+"---thread:"+thread.isAlive());
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.flag=false;
		
		Log.v("onDestroy", flag+"---thread:"+thread.isAlive());
	}
	
	 private void  exitBy2Click() {    
	        final Timer tExit;    
	        if (isExit == false) {    
	            isExit = true; // 准备退出    
	        	Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();    
	            tExit = new Timer();    
	            tExit.schedule(new TimerTask() {    
	                @Override    
	                public void run() {    
	                    isExit = false; // 取消退出
	                    tExit.cancel();
	                }    
	            }, 2000);// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
	        } else { 
	            finish();    
	        }    
	    } 

	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only successful results for START_DOWNLOAD_CONTACTS are handled; other codes and
		// canceled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START_DOWNLOAD_CONTACTS:
				// Message 0 is sent to the contacts screen's handler only when its isLoad flag is
				// true.
				if(ContactsNewActivity.isLoad){
	            	 ContactsNewActivity.handler.sendEmptyMessage(0);
				}
				// Reloads the head image, name and department, since the user's own contact row
				// may have changed.
				setHeadImage();
				break;
			}
		}
		
	}
}
