/*
 * Fetches the cloud contact count for a phone number and compares it with the local contact table,
 * offering an update when they differ. webcountChech builds the request URL and runs
 * GetRemoteInfoTask; its result arrives on the main thread in ProcessResponse. HeadResponse parses
 * the '^'-separated header into shared fields, and bodyResponse stores the body values through
 * ParamMng and counts local rows through MyDB. The context must be an Activity, since the notice
 * dialog and its update launch cast it.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.ixronix.netstatus.MyHttpUrlConnectionUtil;

import java.util.StringTokenizer;

public class countManager {

	MyDB dba;
	int size_head;
	int size_body;
	int err_code;
	String err_msg;
	int zip;
	private static final String TAG = "countManager";
	Context m_context;
	private Dialog noticeDialog;
	private static final String PACKAGE = "com.ixronix.ContactsPlus";
	private String app = "";
	int RemoteVerCode;
	String RemoteURL;
	ParamMng param;
	UpdateManager mUpdateManager;
	private static final Integer Integar = null;

	public countManager(Context context) {

		m_context = context;
		app = m_context.getPackageName();
	}

	public String getRemoteRUL(Context cc) {
		return null;

	}

	public void webcountChech(String phonenumber) {
		param = new ParamMng(m_context);
		param.init();
		param.refresh();
		// Query parameters: czdm=rycount, sjhm is the phone number and app the package name.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/itf?czdm=rycount&charset=UTF-8&sjhm="
		+ phonenumber + "&app="+app;
		GetRemoteInfoTask task = new GetRemoteInfoTask(m_context);
		task.execute(url);
	}

	public void ProcessResponse(String resp) {
		Log.v("rycount", "result:" + resp);

		// Body is parsed only for a response containing "^OK^" whose error code is 0 and zip flag
		// is not 1; bodyResponse relies on param, which only webcountChech assigns.
		if (resp.contains("^OK^")) {
			HeadResponse(resp);
			if (err_code == 0 && zip != 1) {
				bodyResponse(resp);
			}
		}
	}

	public void HeadResponse(String resp) {
		if (!(resp.equals("") || resp == null || resp.equals("null") || resp == null)) {

			try {
				// Example: "35^0^OK^0^abcdname\a42" gives size_body 35, err_code 0, err_msg "OK",
				// zip 0; later tokens are ignored. A parse failure is logged and earlier fields
				// keep their values.
				StringTokenizer strT = new StringTokenizer(resp, "^");
				strT.countTokens();
				int i = 0;
				while (strT.hasMoreTokens()) {
					String str = strT.nextToken();
					if (str != null) {
						switch (i) {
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
						default:
							break;
						}

					}
					i++;
				}
			} catch (Exception e) {
				Log.v("rycount异常：", "" + e);
			}
		} else {
			// 99 marks an empty or "null" response.
			err_code = 99;
		}
	}

	public void bodyResponse(String resp) {
		String body = new String();
		// Body is the text after the last '^'.
		int index = resp.lastIndexOf("^");
		body = resp.substring(index + 1);
		// Splits on a literal backslash followed by 'a'; for "abcdname\a42", the first part minus
		// its first four characters is "name" and the second part 42 is the remote count.
		String stra[] = body.split("\\\\a");

		if (stra[0] != null) {
			param.SetJGMC(stra[0].substring(4));
			RemoteURL =stra[0].substring(4);
		}
		if (stra.length > 1 && stra[1] != null) {

			try {
				RemoteVerCode = Integer.parseInt(stra[1]);
				param.SetWEBCOUNT(stra[1]);
				
			} catch (Exception e) {

				Log.v("rycount数量异常：", "" + e);

			}

		}
		try {
			dba = new MyDB(m_context);
			dba.open();
			Cursor c = dba.getName();
			int count = c.getCount();
			c.close();
			// Only compared when more than one local row exists; a mismatch with the remote count
			// shows the notice.
			if(count>1){
			String localcount = String.valueOf(count);
			param.SetCOUNT(localcount);
			int lc = Integer.parseInt(localcount);
			if (RemoteVerCode != lc) {
				showNoticeDialog(lc, RemoteVerCode);
			}}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
	}

	private void showNoticeDialog(int local, int web) {

		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle("云端通讯录有变化请及时更新");
		builder.setMessage("云端:" + web + "个联系人,本地" + local + "个联系人");
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		
				((Activity) m_context).startActivityForResult(new Intent(m_context, ContactUpdateActivity.class),88 );
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		Activity activity = (Activity) m_context;
		// Not shown once the activity is finishing.
		if (activity != null) {
			if (!activity.isFinishing()) {

				noticeDialog.show();
			}
		}

	}

	public class GetRemoteInfoTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pdialog;
		String m_data;
		Context m_cx;

		public GetRemoteInfoTask(Context cx) {
			// Sets the enclosing countManager's m_context, which the dialog and database code use.
			m_context = cx;

		}

		@Override
		protected String doInBackground(String... params) {
			MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();
			
			
			return http.doGetReturnStr(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			// A null HTTP result is dropped without touching the parsed fields.
			if (result != null) {
				Log.v("countManager-->", "" + result);
				ProcessResponse(result);
			}
		}
	}

}
