/*
 * Opens a notification identified by the AID and tzlx extras, first checking whether it is already
 * stored locally. onCreate looks the AID up in MyDB and reads the largest stored aid. If the
 * record exists, it goes straight to the screen for its type. Otherwise newfresh requests newer
 * notices from the server and routes the same way when the task completes. ProcessResponse,
 * HeadResponse, bodyResponse and InsertRecd turn a ^-delimited reply into NotificationInfo rows,
 * sharing the header values through the err_code, zip and size_body fields. Each route that starts
 * another screen also finishes this activity.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.StringTokenizer;

public class GetDataActivity extends Activity {
    private MyDB dba;
    boolean isExist=false;
    String aid;//该aid是传过来的 用于在数据库中查看是否存在
    String aId;//该aId是数据库中最大的aid  用户查看服务器上有无更新的消息
    TextView text;
    Context context;
    Activity activity;
    int err_code;
    String err_msg;
    int zip;
    int size_body;
    String tzlx;
    
    MyNetProcess mnp;
    ProgressDialog pdialog;
    
    ParamMng params ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getdata_activity);
		context = this;
		activity =(Activity)context;
		
		params = new ParamMng(context);
		params.init();
		params.refresh();
		params.GetJGBM();
		params.GetPhoneNumber();
		
		dba = new MyDB(context);
		
		pdialog = new ProgressDialog(context,ProgressDialog.STYLE_SPINNER);
		pdialog.setTitle("提示");
		pdialog.setMessage("正在载入...");
		
		Intent i = this.getIntent();
		aid = i.getStringExtra("AID");
		tzlx = i.getStringExtra("tzlx");
		
		// The label doubles as a retry button: refresh writes its failure message here, and a tap
		// runs newfresh again.
		text = (TextView) findViewById(R.id.tv_data_refresh);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newfresh();
			}
		});
		// Both lookups finish before the branch below, because aId becomes the aid parameter of
		// the server request. If open or a query throws, isExist stays false and the activity
		// fetches from the server.
		try {
			dba.open();
			isExist = dba.isExistAID(aid);
		
			aId = dba.getMaxaId("all");
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dba.close();
		}
		
		if(!isExist){
			Toast.makeText(context, "不存在", Toast.LENGTH_SHORT).show();
			newfresh();
			
		}else{
			Toast.makeText(context, "已存在", Toast.LENGTH_SHORT).show();
			
			 i = null;
			// Only an exact ACK0 matches here, whereas the completion callback in newfresh matches
			// any type containing ACK.
			if(tzlx.equals("ACK0")){
				i = new Intent(GetDataActivity.this,meetingInfoActivity.class);
			}else if (tzlx.equals("CMT0")) {
				i = new Intent(GetDataActivity.this,CommentActivity.class);
				i.putExtra("tzlx", tzlx);
			}else{
				i = new Intent(GetDataActivity.this,notifyInfoActivity.class);
			}
			i.putExtra("tzlx", tzlx);
			i.putExtra("AID", aid);
			startActivity(i);
			this.finish();
		  }
		}
	
    private void newfresh(){
		// Passes aId, the largest stored aid, rather than the aid being opened, and always asks
		// for index 0, count 100 and every type.
		String cUrl = "http://" + params.m_ip + ":" + params.m_port + "/" 
		+ GlobalVariable.COM
		+ "/servlet/BaseQuestServ?ACTION=GET_TZGG&sjhm="
		+ GlobalVariable.PHONE_NUMBER + "&jtbm=" + GlobalVariable.JTBM +
				"&jgbm=" + params.GetJGBM()+ "&aid=" + aId + "&index=0&count=100&tzlx=all";
		Log.v("getdata url--->", cUrl);
		// Routing waits for the task's completion callback, so the next screen opens only once the
		// fetch has ended.
		new GetCommunicateDataTask(context).setOnCommunicateCompleteListener(new GetCommunicateDataTask.GetCommunitcateComplete() {
			@Override
			public void OnComplete() {
				if(activity!=null&&!activity.isFinishing()&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				 Intent i = null;
				 // Any tzlx containing "ACK" opens the meeting screen, CMT0 the comment screen, and
				 // every other type the notice screen.
				 if(tzlx.contains("ACK")){
					 i = new Intent(GetDataActivity.this,meetingInfoActivity.class);
				}else if (tzlx.equals("CMT0")) {
					i = new Intent(GetDataActivity.this,CommentActivity.class);
				}else{
					i = new Intent(GetDataActivity.this,notifyInfoActivity.class);
				}
				i.putExtra("tzlx", tzlx);
				i.putExtra("AID", aid);
				startActivity(i);
				GetDataActivity.this.finish();
			}
		}).execute(cUrl);
	}
    /**
     * Shows the spinner, then runs a GET through MyNetProcess, and parses and stores the reply
     * before starting the next screen. Without a connection it shows the retry text and a toast
     * instead. This path sends ACK0 to the meeting screen and every other type, CMT0 included, to
     * the notice screen.
     */
    private synchronized void refresh(){
		String url = "http://" + params.m_ip + ":" + params.m_port + "/" + GlobalVariable.COM + "/itf?";
		url +="czdm=newtzggwithsjhm" +
		    		"&index=0&" +
		    		"charset=UTF-8&count=100&" +
		    		"jgbm=" + params.m_jgbm + 
	    			"&tzlx=all&" +
	    			"jtbm=" + params.m_jtbm + 
	    			"&aid=" + aId + 
	    			"&sjhm=" + params.m_phoneNumber;
		Log.v("getDataUrl",url);
		if(activity!=null&&!activity.isFinishing()){//activity被回收的进程被回收属性则显示对话框后会奔溃
			pdialog.show();
	    }
		if (NetStatus.isConnecting(context)) {
			mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
				@Override
				public void onComplete(boolean isSuccess, Object object) {
					if(activity!=null&&!activity.isFinishing()&&pdialog.isShowing()){
						pdialog.dismiss();
					}
					if(object.toString()!=null){
						ProcessResponse(object.toString());
						Intent i = null;
						if(tzlx.equals("ACK0")){
						i = new Intent(GetDataActivity.this,meetingInfoActivity.class);
						}else{
							i = new Intent(GetDataActivity.this,notifyInfoActivity.class);
						}
						i.putExtra("tzlx", tzlx);
						i.putExtra("AID", aid);
						startActivity(i);
						GetDataActivity.this.finish();
					}
				}
			}).doGet(url, context);
			
		} else {
			if(activity!=null&&!activity.isFinishing()&&pdialog.isShowing()){
				pdialog.dismiss();
			}
			text.setText("加载失败,点击刷新");
			Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * The body is stored only when the header reports err_code 0 and zip is not 1.
     */
    public void ProcessResponse(String resp)
    {
    	Log.v("GetDataTask", "result:" + resp);
    	HeadResponse(resp);
    	if (err_code == 0 && zip !=1) {
    		bodyResponse(resp);
    	}  
    }
    
    
    /**
     * Assigns the ^-separated tokens by position: body size, error code, message and zip flag,
     * with later tokens ignored. For "52^0^ok^0^..." this gives size_body 52, err_code 0, err_msg
     * ok and zip 0. StringTokenizer skips empty tokens, so an empty field shifts the later ones,
     * and a non-number in a numeric slot throws NumberFormatException.
     */
    public void HeadResponse(String resp)
    {
        StringTokenizer strT	= new StringTokenizer(resp, "^");
        int i = 0;
        while (strT.hasMoreTokens()) {
            String str = strT.nextToken();
            if (str != null) {
	            switch(i)
	            {
	            case 0:
	                size_body = Integer.parseInt(str);
	                break;
	            case 1:
	                err_code = Integer.parseInt(str);
	                break;
	            case 2:
	                err_msg = str;
	                break;
	            case 3:
	                zip = Integer.parseInt(str);
	                break;
	            }
            }
            i++;
        }
    }
    
    public void bodyResponse(String resp){

        String bodystr = new String();
        int index = resp.lastIndexOf("^");

        // Everything after the last ^ is taken as the body, so a ^ inside the body would cut it
        // short.
        bodystr = resp.substring(index + 1);
        Log.v("bodystr", bodystr);
        
        dba = new MyDB(this);
        try {
        	dba.open();
            // The pattern matches the literal text backslash-r-backslash-n, not real line breaks,
            // and each segment is one record. Any exception stops the remaining records and is not
            // rethrown, and the database is still closed.
            String[] array = bodystr.split("\\\\r\\\\n");
            for(int i=0;i<array.length;i++){
            	InsertRecd(array[i]);
            }
        } catch (Exception e) {
            return;
        }finally{
        	dba.close();
        }
    }
    
    public void InsertRecd(String recd){
    	NotificationInfo ni = new NotificationInfo();
    	// The limit of 5 keeps any further separators inside the last field; the separator is a
    	// literal backslash followed by a. Parts map as AID, BT, CZSJ, TZLX and NR, and a record
    	// with fewer than five parts is skipped. Each stored notice starts with DQZT 0.
    	String[] array = recd.split("\\\\a", 5);
    	if(array.length>=5){
    	ni.AID = (array[0] != null)?array[0]:"";
    	ni.TZLX = (array[3] != null)?array[3]:"";
    	ni.BT = (array[1] != null)?array[1]:"";
    	ni.NR = (array[4] != null)?array[4]:"";
    	ni.CZSJ = (array[2] != null)?array[2]:"";
    	ni.DQZT = "0";
    	dba.insertNotification(ni);
    	}
    }
}
