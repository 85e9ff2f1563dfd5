package com.ixronix.form;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.myspark.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a filled form as multipart/form-data: each entry of params as a text part, then each file
 * of files (part name to local path). execute(url) runs it off the UI thread; onComplete then gets
 * true and the reply text when the server answered 200, else false and null.
 */
public class UploadFormUtil extends AsyncTask<String, Integer, String> {
	private static final String BOUNDARY = "----UploadFormUtilBoundary";
	private final HashMap<String, String> params;
	private final HashMap<String, String> files;
	private OnCompeleteUploadListener compeleteListener;

	public UploadFormUtil(HashMap<String, String> params, HashMap<String, String> files, Context context) {
		this.params = params;
		this.files = files;
	}

	public UploadFormUtil setOnCompeleteListener(OnCompeleteUploadListener listener) {
		this.compeleteListener = listener;
		return this;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url[0]).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cookie", StringUtil.makeCookies(GlobalVariable.PHONE_NUMBER));
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, String> e : files.entrySet()) {
				File f = new File(e.getValue());
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				out.write(read(new FileInputStream(f)));
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	@Override
	protected void onPostExecute(String result) {
		if (compeleteListener != null) {
			compeleteListener.onComplete(result != null, result);
		}
	}

	public interface OnCompeleteUploadListener {
		void onComplete(boolean isSuccess, Object object);
	}
}
