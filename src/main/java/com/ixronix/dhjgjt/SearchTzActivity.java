/*
 * Search screen that needs the full list of notice-type codes before it can show anything.
 * onCreate reads a cached "tzlxall" file; if it is empty, getDMALL posts a request to the server
 * instead. Both paths end in jsonParseAll, which collects the codes into typealls and only then
 * calls initView to build a NoticeClassView in "search" mode. concatAll is a standalone generic
 * array helper.
 */
package com.ixronix.dhjgjt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.NoticeClassView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTzActivity extends Activity {
	private Context context;
	LinearLayout ll_searchmain;
	private NoticeClassView nview;
	private ParamMng param;
	/**
	 * Notice-type codes taken from the "dmbh" field of each MSG entry; it stays null until a parse
	 * succeeds.
	 */
	private String[] typealls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtz);
		context = this;

		param = new ParamMng(context);
		param.init();

		try {
			String str = StringUtil.readFile("tzlxall", context);

			// An empty cache triggers the network fetch. Otherwise the cached text goes straight
			// to the parser.
			if (StringUtil.isEmpty(str)) {
				getDMALL();
			} else {
				jsonParseAll(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		ll_searchmain = (LinearLayout) findViewById(R.id.ll_searchmain);

		nview = new NoticeClassView(context, typealls, "search");
		ll_searchmain.addView(nview.getView());

	}

	// 获取所有通知类型的子类型
	private void getDMALL() {
		// The request goes to BaseQuestServ with the GET_DM_TZLX_ALL action, and the group code
		// from ParamMng is sent as JTBM.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?ACTION=GET_DM_TZLX_ALL";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("JTBM", param.GetJTBM());
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// Any non-null response is handed to the parser whether or not isSuccess is set;
				// only a null object leads to the network toast.
				if (object != null) {
					Log.v("tzlxall objecg-->", object.toString());
					jsonParseAll(object.toString());
				} else {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		}).doPost(url, params, context);
	}

	private void jsonParseAll(String str) {

		// 解析全部通知类型
		try {
			JSONObject json = new JSONObject(str);
			// Nothing is built unless SUCCESS is true and MSG is an array, so a failed response or
			// malformed JSON leaves the screen empty.
			if (json.optBoolean("SUCCESS")) {
				JSONArray jarray = json.optJSONArray("MSG");
				Log.v("jarray", String.valueOf(jarray));
				if (jarray != null) {
					typealls = new String[jarray.length()];
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject j = jarray.optJSONObject(i);
						typealls[i] = j.optString("dmbh");
					}
					initView();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Joins arrays in order into one new array. Arrays.copyOf keeps the first array's element type
	 * and pads it to the full length. For example, lengths 2, 3 and 1 give a total of 6, with the
	 * copies starting at offsets 2 and 5.
	 */
	public static <T> T[] concatAll(T[] first, T[]... rest) {
		int totalLength = first.length;
		for (T[] array : rest) {
			totalLength += array.length;
		}
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
}
