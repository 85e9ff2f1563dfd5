/*
 * Builds salted double-hash signatures for request parameters and fetches a token from the server
 * for the stored phone number. getCookievalue hashes either the query part of a URL or a sorted
 * join of the parameter map. getToken issues an asynchronous GET and, when the reply succeeds,
 * applies the same double hash to the returned message and stores it through ParamMng.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;

import com.ixronix.netstatus.MyNetProcess;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {
	private static final Integer Integar = null;
	ParamMng params;
	Context m_context;

	public TokenManager(Context context){
		m_context = context;
	}
	
	// 产生cookie所要提交的值的拼接
	public String getCookievalue(String chk_p_flag, String chk_p_value,Map<String, String> param){
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		String MD5 = "";
		// With flag "1", the text between the first and second '?' of chk_p_value is hashed, so
		// "x?a=1" hashes "a=1"; with no '?' the result is the string "false".
		if(chk_p_flag.equals("1")){

			String[] array = chk_p_value.split("\\?");
			if(array.length > 1){
					MD5 = MD5Encoder.encode("aj@(7N-"+MD5Encoder.encode(array[1]) + "aj@(7N-");

			}else{
					MD5 = "false";
			}
		}else{

		    // Otherwise entries are joined as key=value with ';', split back, sorted and rejoined
		    // with '&', so {B=2, A=1} becomes "A=1&B=2". A null value becomes empty, and an empty
		    // map yields an empty string.
		    if(param.size()>0){
			    for (Iterator<Map.Entry<String, String>> it = param.entrySet().iterator(); it.hasNext();){
			        Map.Entry<String, String> e= it.next();
			        sb.append(e.getKey().toString())
			          .append("=")
			          .append(e.getValue() == null?"":e.getValue().toString())
			          .append(it.hasNext()?";":"");

			    }

			   String [] chk_p_valuegroup=sb.toString().split(";");
			   Arrays.sort(chk_p_valuegroup); 
	
			    if(chk_p_valuegroup.length>0){
				    for (int i=0;i<chk_p_valuegroup.length;i++){
				    	 if(i == chk_p_valuegroup.length-1)
				    		   sb2.append(chk_p_valuegroup[i].toString ());
				    	 else
				    	       sb2.append(chk_p_valuegroup[i].toString ()).append("&");
				    } 
			    }
			   MD5 = MD5Encoder.encode("aj@(7N-"+MD5Encoder.encode(sb2.toString ())+"aj@(7N-");
			}else{
				   MD5 = "";
			}
		}
		return MD5;
	}
	
	public void getToken(){
		params=new ParamMng(m_context);
		params.init();
		params.refresh();
		String sjhm=params.GetPhoneNumber();
		String url = "http://"
				+ GlobalVariable.IP
				+ GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/BaseQuestServ?ACTION=GET_TOKEN&SJHM="
				+ params.GetPhoneNumber();
		// The request is only made when the phone number is non-empty; the token is set later,
		// inside the callback.
		if(sjhm!=null&&!sjhm.equals("")){
		Map<String,String> param=new HashMap<String,String>();
		param.put("SJHM", params.GetPhoneNumber());
		param.put("ACTION", "GET_TOKEN");
		
		MyNetProcess myProcess = new MyNetProcess();

		myProcess.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			public void onComplete(boolean isSuccess, Object object) {
				if (isSuccess && object != null) {
					try {
						JSONObject jsonObject = new JSONObject(object.toString());
						if(jsonObject.getString("SUCCESS").equals("true")){
							String str=jsonObject.getString("MSG");
							String token = MD5Encoder.encode("aj@(7N-"+MD5Encoder.encode(str)+"aj@(7N-");
							params.setToken(token);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					
				}
			}
		});
		
		myProcess.doGet(url, m_context);
		}
	}

}
