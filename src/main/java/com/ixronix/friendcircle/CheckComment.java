/*
 * Requests new comment and @-mention notices from the server and turns the JSON reply into two
 * static lists of CheckCommentBean. getComment sends the user's phone number and a time stamp kept
 * in ParamMng. On a non-null reply, its callback fills cmtlist from MSG and atlist from MSGAT,
 * then notifies the registered listener. Because both lists are static, every CheckComment
 * instance and caller reads and replaces the same data.
 */
package com.ixronix.friendcircle;

import android.content.Context;
import android.util.Log;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.netstatus.MyNetProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckComment {

	private ParamMng params;
	private Context context;
	private CompleteCMTListener cmtlistener;

	/**
	 * Static, so the lists outlive any single instance. getCmtList and getATList hand out these
	 * same list objects, which later parses clear and refill.
	 */
	public static ArrayList<CheckCommentBean> cmtlist=new ArrayList<CheckCommentBean>();
	public static ArrayList<CheckCommentBean> atlist=new ArrayList<CheckCommentBean>();

	public CheckComment(Context context) {
		super();
		this.context = context;
		params = new ParamMng(context);
		params.init();
	}

	/**
	 * Returns this, so a call can be chained after setCompleteCMTListener.
	 */
	public CheckComment getComment() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/AddNewStatus?ACTION=GETCMT_NEWINFO";

		HashMap<String, String> param = new HashMap<String, String>();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		// A stored comment time of "0" is treated as unset. The current time is then both sent and
		// saved, so later calls send that saved time.
		if (params.getCommentTime().equals("0")) {
			param.put("TIME", sdf.format(date));
			params.setCommentTime(sdf.format(date));
		} else {
			param.put("TIME", params.getCommentTime());
		}

		param.put("CH", GlobalVariable.PHONE_NUMBER);

		MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						// Both parsers read the same reply text. The no-argument complete() runs
						// after both have finished, and only when a reply object was delivered.
						if (object != null) {

							jsonParse(object.toString());
							jsonATParse(object.toString());

							if (cmtlistener != null) {
								cmtlistener.complete();
							}
						}
					}
				});
		mnp.doPost(url, param, context);

		return this;
	}

	private void jsonParse(String str) {

		Log.v("cmt object", str + "_");

		try {
			JSONObject json = new JSONObject(str);

			// The list is cleared only when SUCCESS is true. On any other reply, or on a
			// JSONException from unparsable text, the previous contents remain.
			if (json.optBoolean("SUCCESS")) {
				cmtlist.clear();
				JSONArray jarray = json.optJSONArray("MSG");

				for (int i = 0; i < jarray.length(); i++) {
					CheckCommentBean cb = new CheckCommentBean();
					JSONObject j = jarray.optJSONObject(i);
					cb.setAid(j.optString("aid"));
					cb.setBmmc(j.optString("bmmc"));
					cb.setCh(j.optString("ch"));
					cb.setCmtjson(j.optString("cmtjson"));
					cb.setCount(j.optString("count"));
					cb.setFhch(j.optString("fhch"));
					cb.setFhid(j.optString("fhid"));
					cb.setFhxm(j.optString("fhxm"));
					cb.setJgbm(j.optString("jgbm"));
					cb.setJgmc(j.optString("jgmc"));
					cb.setJtmc(j.optString("jtmc"));
					cb.setNr(j.optString("nr"));
					cb.setPyqid(j.optString("pyqid"));
					cb.setQymc(j.optString("qymc"));
					cb.setTpsl(j.optString("tpsl"));
					cb.setTplist(getTPlist(j.optJSONArray("tp")));
					cb.setXm(j.optString("xm"));
					cb.setCmttime(j.optString("cmttime"));
					cmtlist.add(cb);
				}

				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void jsonATParse(String str) {

		

		try {
			JSONObject json = new JSONObject(str);

			if (json.optBoolean("SUCCESSAT")) {
				atlist.clear();
				JSONArray jarray = json.optJSONArray("MSGAT");

				for (int i = 0; i < jarray.length(); i++) {
					CheckCommentBean cb = new CheckCommentBean();
					JSONObject j = jarray.optJSONObject(i);
					cb.setAid(j.optString("aid"));
					cb.setBmmc(j.optString("bmmc"));
					cb.setCh(j.optString("ch"));
					// For mention entries, cmtjson holds generated text, the xm value followed by
					// a fixed suffix, and pyqid is filled from aid.
					cb.setCmtjson(j.optString("xm") + "提到了您");
					cb.setCount(j.optString("count"));
					cb.setFhch(j.optString("fhch"));
					cb.setFhid(j.optString("fhid"));
					cb.setFhxm(j.optString("fhxm"));
					cb.setJgbm(j.optString("jgbm"));
					cb.setJgmc(j.optString("jgmc"));
					cb.setJtmc(j.optString("jtmc"));
					cb.setNr(j.optString("nr"));
					cb.setPyqid(j.optString("aid"));
					cb.setQymc(j.optString("qymc"));
					cb.setTpsl(j.optString("tpsl"));
					cb.setTplist(getTPlist(j.optJSONArray("tp")));
					cb.setXm(j.optString("xm"));
					cb.setCmttime(j.optString("cmttime"));
					Log.v("at object", cb.getXm()+"__"+cb.getCmtjson());
					atlist.add(cb);
				}
				
				Log.v("at object size", atlist.size()+"个");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<String> getTPlist(JSONArray jarray) {

		ArrayList<String> list = new ArrayList<String>();
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				list.add("http://" + GlobalVariable.IP + GlobalVariable.PORT
						+ jarray.optString(i));
			}
		}
		return list;
	}

	public ArrayList<CheckCommentBean> getCmtList() {
		return cmtlist;
	}
	public ArrayList<CheckCommentBean> getATList() {
		return atlist;
	}

	/**
	 * Only the no-argument complete() is called in this class.
	 */
	public interface CompleteCMTListener {
		void complete(String msg);

		void complete();
	}

	/**
	 * cmtlistener is read only inside the reply callback, so a listener set after that callback
	 * has run is not told about that request.
	 */
	public CheckComment setCompleteCMTListener(CompleteCMTListener listener) {
		this.cmtlistener = listener;
		return this;
	}

}
