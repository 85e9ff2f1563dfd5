package com.ixronix.friendcircle;

import android.os.AsyncTask;

import com.ixronix.netstatus.UpLoading;

import java.util.HashMap;

/**
 * Posts a friend circle entry: the fields and the pictures (part name to path) as one multipart
 * form to the URL given to execute. onComplete gets the server's reply, or false and null.
 */
public class UploadUtil extends AsyncTask<String, Integer, String> {
	private HashMap<String, String> fields;
	private HashMap<String, String> pics;
	private OnCompeleteUploadListener listener;

	public UploadUtil(HashMap<String, String> fields, HashMap<String, String> pics) {
		this.fields = fields;
		this.pics = pics;
	}

	public UploadUtil setOnCompeleteListener(OnCompeleteUploadListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			return UpLoading.post(url[0], fields, pics, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onComplete(result != null, result);
		}
	}

	public interface OnCompeleteUploadListener {
		void onComplete(boolean isSuccess, Object object);
	}
}
