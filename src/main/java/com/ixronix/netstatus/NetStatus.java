package com.ixronix.netstatus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetStatus {
	static ParamMng para;

	/**
	 * 同ping
	 */
	public static boolean isConnecting(Context context) {
		para = new ParamMng(context);
		para.init();
		para.refresh();

		String phoneNumber = null;
		String verset = "";
		try {
			phoneNumber = para.GetPhoneNumber();

			// If reading the phone number or the package lookup throws, verset stays empty and the
			// probe still runs.
			PackageInfo packinfo = context.getPackageManager()
					.getPackageInfo("com.ixronix.dhjgjt", 0);
			int version = packinfo.versionCode;

			verset = version + "";

		} catch (Exception ex) {

		}

		String checkurl;
		if (phoneNumber == null || phoneNumber.equals("")) {
			checkurl = "http://" + para.m_ip + ":" + para.m_port;

		} else {

			checkurl = "http://" + para.m_ip + ":" + para.m_port
					+ "/activehit.html?sjhm=" + phoneNumber
					+ "&dev=android&version=" + verset;
		}

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connManager != null) {
			NetworkInfo networkinfo = connManager
					.getActiveNetworkInfo();

			if (networkinfo == null || !networkinfo.isAvailable()) {
				return false;
			}

			else {
				// checkURL always returns true, so this result depends only on an active,
				// available network. The request is still sent so the server receives the hit.
				return checkURL(checkurl);
			}

		} else {
			return false;
		}
	}

	// 发送请求，但不论结果如何都返回true
	public static boolean checkURL(String urlString) {
		try {
			URL url = new URL(urlString);
		
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// With no http.agent property the header is just "wizdom".
			String user_agent = "wizdom ";
			String sua = System.getProperty("http.agent");
			if (sua != null) {
				user_agent = user_agent + sua;
				user_agent = user_agent.trim();
			} else {
				user_agent = user_agent.trim();
			}
			
			conn.setRequestProperty("User-Agent", user_agent);
			 conn.setRequestProperty("Cookie",
			 StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			conn.setRequestMethod("GET");
			// The connect step and the read step each wait at most 2000 ms.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			// getResponseCode is the call that sends the request; the returned code is not used.
			if (conn.getResponseCode() == 200) {
			}
			conn.disconnect();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return true;
	}

}
