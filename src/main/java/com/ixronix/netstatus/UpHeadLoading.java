package com.ixronix.netstatus;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.ContactsPlus.GlobalVariable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Uploads the user's head picture to the IM helper as a multipart form: the text params, then
 * each file of files (form field name to local path). onComplete gets true and the reply text when
 * the server answers 200 with SUCCESS, else false; a failed connection also reports onError.
 */
public class UpHeadLoading extends AsyncTask<String, Integer, String> {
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
			return UpLoading.post(url, params, files, null);
		} catch (UpLoading.HttpStatus e) {
			errorCode = e.code;
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -1;
		}
		return null;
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
