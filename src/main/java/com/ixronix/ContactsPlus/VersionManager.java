/*
 * Checks a server for a newer app version and starts the update flow. versionChech builds a query
 * URL from ParamMng and GlobalVariable values and runs GetRemoteInfoTask, which hands any non-null
 * reply to ProcessResponse. HeadResponse fills the shared fields err_code, zip and others from the
 * caret-separated header. Only when err_code is 0 and zip is not 1 does bodyResponse parse the URL
 * and version, then start UpdateManager or toast that the app is current.
 */
package com.ixronix.ContactsPlus;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixronix.download.DownloadService;
import com.ixronix.netstatus.MyHttpUrlConnectionUtil;

import java.util.StringTokenizer;

public class VersionManager {
	int err_code;
	String err_msg;
	String RemoteURL;
	int RemoteVerCode;
	int size_head;
	int size_body;
	int zip;
	private String desc = "";
	UpdateManager mUpdateManager;
	Context m_context;
	ParamMng param;

    public VersionManager(Context context){
    	
    	this.m_context=context;
    
    }

	/**
	 * Always returns -1; the parsed remote code is kept in RemoteVerCode instead.
	 */
	public int getRemoteVerCode() {
		int verCode = -1;
		return verCode;
	}

	public String getRemoteRUL(Context context) {
		String verName = null;
		return verName;
	}
     
	public void versionChech() {
		param = new ParamMng(m_context);
		param.init();
		param.refresh();
		String url = "https://www.update-server.example/dhtxl_client/itf?czdm=bbxxapp&app="
				+ GlobalVariable.PACKAGE_NAME
				+ "&charset=UTF-8&SJHM="
				+ param.GetPhoneNumber()
				+ "&JGBM="
				+ param.GetJGBM()
				+ "&JTBM="
				+ param.GetJTBM() + "&bbh=" + GlobalVariable.PACKAGE_CODE;

		GetRemoteInfoTask task = new GetRemoteInfoTask(m_context);
		task.execute(new String[] { url });
	}

	@SuppressWarnings("unused")
	public void ProcessResponse(String resp) {
		Log.e("bbxxapp", "result:" + resp);

		if (resp.contains("^OK^")) {
			HeadResponse(resp);
			// 如果返回码为0且zip字段非1，则继续解析body
			if (err_code == 0) {
				if (zip != 1) {
					bodyResponse(resp);
				}
			}

		}

	}

	public void HeadResponse(String resp) {
		// 先判空，空直接给返回码99
		if (resp.equals("") || resp == null || resp.equals("null")
				|| resp == "null") {
			err_code = 99;
		} else {
			StringTokenizer strT = new StringTokenizer(resp, "^");

			strT.countTokens();
			try {
				// Tokens are mapped by position: "120^0^ok^0^..." gives size_body 120, err_code 0,
				// err_msg "ok" and zip 0, and later tokens are ignored. StringTokenizer skips
				// empty tokens, so an empty field shifts the rest left; a parse failure ends the
				// loop, keeping fields already set.
				for (int i = 0; strT.hasMoreTokens(); i++) {
					String str = strT.nextToken();
					if (str != null) {
						switch (i) {
						case 0:
							 size_body=Integer.parseInt(str);
							 break;
						case 1:
							 err_code=Integer.parseInt(str);
							 break;
						case 2:
							//错误信息
								err_msg=str;
							break;
						case 3:
							 zip=Integer.parseInt(str);
							 break;
						}
					}
				}

			} catch (Exception e) {
				Log.v("bbxxapp异常：", ""+e);
			}
		}
	}

	public void bodyResponse(String resp) {
		String bodystr = new String();
		int index = resp.lastIndexOf("^");
		bodystr = resp.substring(index + 1);
		Log.v("body", bodystr);
		if (bodystr.equals("") || bodystr == null) {
		}
		else {
			// The body after the last caret is split on a literal backslash followed by "a": part
			// 0 is the URL with its first four characters dropped, part 1 the version code, part 2
			// the description.
			String[] array = bodystr.split("\\\\a");
			if (array[0] != null) {
				RemoteURL = array[0].substring(4);
			}
			if (array.length > 1 && array[1] != null) {
				try {
					RemoteVerCode = Integer.parseInt(array[1]);
				} catch (Exception e) {
					Log.v("bbxxapp版本号异常：", ""+e);
				}
			}

			// A missing third part throws here and is caught, leaving desc empty.
			try {
				if (array[2] != null) {
					try {
						desc = array[2];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 如果有更新
		if (RemoteVerCode > Integer.parseInt(GlobalVariable.PACKAGE_CODE)) {
			mUpdateManager = new UpdateManager(m_context, desc,RemoteVerCode);
			Log.v("version check", RemoteURL);
			// No update check starts while DownloadService reports a download in progress.
			if (!DownloadService.isDownlaod) {
				if (RemoteURL.startsWith("http")) {
					Log.v("version http-->", RemoteURL);
					mUpdateManager.checkUpdateInfo(RemoteURL);
				} else {
					Log.v("version", "http://" + RemoteURL);
					mUpdateManager.checkUpdateInfo("http://" + RemoteURL);
				}
			}
		} else {
			Toast.makeText(m_context,
					"当前是最新版本,版本号:" + GlobalVariable.PACKAGE_CODE, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public class GetRemoteInfoTask extends AsyncTask<String, Integer, String> {
		Context m_cx;
		String m_data;
		ProgressDialog pdialog;

		public GetRemoteInfoTask(Context context) {
			m_context = context;
		}

		@Override
		protected String doInBackground(String... arg0) {
			MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();
			return http.doGetReturnStr(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply is dropped without any message to the user.
			if (result != null) {
				ProcessResponse(result);
			}
		}
	}
}
