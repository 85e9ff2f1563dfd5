/*
 * Sends an HTTP GET to the URL given as the first argument on a worker thread. When the JSON reply
 * has SUCCESS true, it deletes from the local database every notification whose AId appears in the
 * MSG array. doInBackground fetches and processes the reply. onPostExecute then calls the listener
 * registered through SetDeleteTaskCompleteListener on the UI thread. HeadResponse, bodyResponse
 * and InsertRecd handle a separate ^-separated format and are not called by doInBackground.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixronix.netstatus.MyHttpUrlConnectionUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelTZDataTask extends AsyncTask<String, Void, String> {
	String aId;
	
    // 数据处理任务完成后的回调
    public interface DeleteTaskComplete {
		void OnComplete();
	}; 

    private DeleteTaskComplete dtc;

	     
	/**
	 * These fields are filled by HeadResponse.
	 */
	int size_head;
	int size_body;
	int err_code; 
	String err_msg;
	int zip;

    Context m_context;  
    ParamMng param ;
    MyDB dba ;

    public DelTZDataTask (Context _context) {
    	m_context = _context;  
    	param = new ParamMng(_context);
    	dba = new MyDB(_context);
    	param.init();
    	param.refresh();
    }

    @Override
	protected String doInBackground(String... params) {
    	// params[0] must hold the full request URL; calling with no argument throws here.
    	Log.v("delete url--->",params[0]+"__");
    	String s;
    	MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();//实例化
    	s = http.doGetReturnStr(params[0]);
    	// Parsing and deletion finish on the worker thread before onPostExecute, so the listener
    	// sees the database already updated.
    	ProcessResponse(s);
		return s;
	}

    @Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dtc != null) {
			dtc.OnComplete();
		}
		
	}
    
    public void ProcessResponse(String resp)
    {
    	Log.v("DelTZDataTask", "result:"+resp);
    	// A null reply skips parsing, so nothing is deleted, but the listener still runs.
    	if (resp != null ) {
    		jsonParse(resp);
    	}
    }

    // 解析以 ^ 分隔的头部：body大小^错误码^错误信息^压缩标志
    public void HeadResponse(String resp)
    {
    	// Reads the header "12^0^ok^1" as size_body 12, err_code 0, err_msg "ok" and zip 1, and
    	// ignores any further tokens. StringTokenizer skips empty tokens, so "12^^ok" puts "ok"
    	// into err_msg. A non-number in a numeric slot throws NumberFormatException.
    	if (resp!="null"&& resp!=null&&!resp.equals("")&&!resp.equals("null")){ 
	        StringTokenizer strT = new StringTokenizer(resp,"^");
	        int i=0;
	        while (strT.hasMoreTokens()) { 
	        	String str = strT.nextToken();
	        	if (str != null) {
	        		switch (i)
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
    	} else {
    		err_code = 99;
    	}
    }

    // 删除返回的 MSG 数组中列出的通知
    private void jsonParse(String str){
        JSONObject json = null;
        try {
            json = new JSONObject(str);
            // optBoolean yields false when SUCCESS is missing, so nothing is deleted. For example,
            // MSG ["a1","a2"] deletes a1 and then a2 over one open connection.
            if(json.optBoolean("SUCCESS")){
                JSONArray jarray = new JSONArray(json.optString("MSG"));
                dba.open();
                for (int i=0; i<jarray.length(); i++){
                    dba.delTZByAId(jarray.optString(i));
                }
                dba.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
	public void bodyResponse(String resp)
    {
        String bodystr=new String();
		// The body is everything after the last ^. Records inside it are split on the literal
		// characters backslash-r backslash-n, not on real line breaks.
		int i = resp.lastIndexOf("^");
		bodystr=resp.substring(i+1);

	    dba.open();

	    String[] recd = bodystr.split("\\\\r\\\\n");
	    for (int r=0; r< recd.length; r++) {
	                  InsertRecd(recd[r]);
	    }
		
	    // After the deletes, the current time is stored as the delete date in yyyy-MM-dd HH:mm:ss
	    // form.
	    SimpleDateFormat   sf   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.sql.Date now = new Date(System.currentTimeMillis());  
        param.setTZDelDate(sf.format(now));
        
  	    dba.close();
		
    }
    
    public void InsertRecd (String Recd) {
		NotificationInfo tzxx = new NotificationInfo();  //实例化
		// Fields are split on the literal text \a, into at most five parts. Records with fewer
		// than five parts are skipped, and the first part is the AId that gets deleted.
		String [] recddata = Recd.split("(\\\\a)",5); 
		if ( recddata.length>=5) {
				tzxx.AID = recddata[0] ;
   							if(tzxx.AID==null) tzxx.AID = "";
                            dba.delTZByAId(tzxx.AID);    //删除 
                }
			}
     
    /**
     * A null argument keeps the previous listener. The method returns this so execute can be
     * chained after it.
     */
    public DelTZDataTask SetDeleteTaskCompleteListener(DeleteTaskComplete dtc) {
        if (dtc != null)
        		this.dtc= dtc;
        return this;
    }	
}
