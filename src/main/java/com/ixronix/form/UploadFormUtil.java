package com.ixronix.form;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.netstatus.UpLoading;

import java.util.HashMap;

/**
 * Sends a filled form as multipart/form-data: each entry of params as a text part, then each file
 * of files (part name to local path). execute(url) runs it off the UI thread; onComplete then gets
 * true and the reply text when the server answered 200, else false and null.
 */
public class UploadFormUtil extends AsyncTask<String, Integer, String> {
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
			return UpLoading.post(url[0], params, files, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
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
