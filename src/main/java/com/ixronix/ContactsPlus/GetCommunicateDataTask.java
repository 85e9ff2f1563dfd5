/*
 * Fetches notification records from a URL on a background thread and stores them through MyDB. The
 * caller passes the URL as the first execute argument and may chain a completion listener
 * beforehand. doInBackground returns the response string, or null if the request throws.
 * onPostExecute then inserts every entry of the MSG array inside one transaction. The listener is
 * notified afterwards even when the fetch or parse failed, so it cannot tell success from failure.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixronix.netstatus.MyHttpUrlConnectionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台获取通知数据并存入数据库
 */
public class GetCommunicateDataTask extends AsyncTask<String, Void, String> {
	int flag = 0;
	Context context;
	MyDB dba;

	/** 表明获取数据回调接口 */
	GetCommunitcateComplete cListener;

	public GetCommunicateDataTask(Context context) {
		super();
		this.context = context;
		dba = new MyDB(context);
		flag = 0;
	}

	@Override
	protected String doInBackground(String... params) {
		// Staying null on failure makes onPostExecute skip insertion while still notifying the
		// listener.
		String s = null;
		try {
			MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();
			s = http.doGetReturnStr(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			insertCommunicate(result);
		}
		if (cListener != null) {
			cListener.OnComplete();
		}
		super.onPostExecute(result);
	}

	private void insertCommunicate(String str) {
		Log.e("GetCommunicate Json--->", "" + str);
		JSONObject json;
		try {
			json = new JSONObject(str);
			// optBoolean accepts either a JSON true or the string "true", in any letter case.
			if (json.optBoolean("SUCCESS")) {
				Log.v("getCommunication", str);
				dba.open();
				dba.beginTransaction(); 
				// setTransactionSuccessful is reached only after every record is inserted. The
				// finally block ends the transaction and closes the database on every path,
				// including a thrown insert.
				try {
				// A missing MSG key yields null, so length() throws. The finally block still runs
				// before the outer catch logs the error.
				JSONArray jarray = json.optJSONArray("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject j = jarray.optJSONObject(i);
					InsertRecd(j);

				}
				dba.setTransactionSuccessful(); 
				} finally {
				dba.endTransaction(); 
				dba.close();
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void InsertRecd(JSONObject j) {
		Log.v("getData json", j.toString());
		NotificationInfo ni = new NotificationInfo();
		ni.AID = j.optString("aid");
		ni.TZLX = j.optString("tzlx");
		ni.BT = j.optString("bt");
		ni.CZY = j.optString("czy");
		// A non-null, non-empty fm other than "0" is put in front of the body as a mate tag
		// carrying the image value.
		if (!j.isNull("fm") && !"0".equals(j.optString("fm")) && !"".equals(j.optString("fm"))) {
			ni.NR = "<mate WZIMG=" + j.optString("fm") + " >  "
					+ j.optString("nr");
		} else {
			ni.NR = j.optString("nr");
		}
		ni.CZSJ = j.optString("czsj");
		// Every stored record starts with DQZT set to "0".
		ni.DQZT = "0";
		dba.insertNotification(ni);
	}

	/**
	 * 设置通讯录获取完成的监听器
	 * 
	 * @param gc
	 * @return
	 */
	public GetCommunicateDataTask setOnCommunicateCompleteListener(
			GetCommunitcateComplete gc) {
		// A null argument is ignored, leaving any earlier listener in place.
		if (gc != null) {
			cListener = gc;
		}
		return this;
	}

	/**
	 * 获取通讯录的完成回调接口
	 */
	public interface GetCommunitcateComplete {
		/** 完成回调 */
		void OnComplete();

	}

}
