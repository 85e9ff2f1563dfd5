package com.ixronix.netstatus;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.ContactsPlus.GlobalVariable;

import org.json.JSONException;
import org.json.JSONObject;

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
 * Uploads the user's head picture to the IM helper as a multipart form: the text params, then
 * each file of files (form field name to local path). onComplete gets true and the reply text when
 * the server answers 200 with SUCCESS, else false; a failed connection also reports onError.
 */
public class UpHeadLoading extends AsyncTask<String, Integer, String> {
	private static final String BOUNDARY = "----UpHeadLoadingBoundary";
	private final HashMap<String, String> params;
	private final HashMap<String, String> files;
	private OnCompeleteUploadListener compeleteListener;
	private OnErrorListener errorListener;
	private int errorCode;

	public UpHeadLoading(HashMap<String, String> params, HashMap<String, String> files, Context context) {
		this.params = params;
		this.files = files;
	}

	public UpHeadLoading setOnCompeleteListener(OnCompeleteUploadListener listener) {
		this.compeleteListener = listener;
		return this;
	}

	public UpHeadLoading setOnErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
		return this;
	}

	@Override
	protected String doInBackground(String... arg) {
		String url = "http://" + GlobalVariable.IM_IP + "/" + GlobalVariable.IMHELPER
				+ "/servlet/ImQuestServ?ACTION=SET_MYHEAD";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, String> e : files.entrySet()) {
				File f = new File(e.getValue());
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + f.getName() + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
						.getBytes("UTF-8"));
				out.write(read(new FileInputStream(f)));
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				errorCode = conn.getResponseCode();
				return null;
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -1;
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
		if (result == null && errorListener != null) {
			errorListener.onError(errorCode);
		}
		boolean success = false;
		try {
			success = result != null && new JSONObject(result).optBoolean("SUCCESS");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (compeleteListener != null) {
			compeleteListener.onComplete(success, result);
		}
	}

	public interface OnCompeleteUploadListener {
		void onComplete(boolean isSuccess, Object result);
	}

	public interface OnErrorListener {
		void onError(int errorCode);
	}
}
