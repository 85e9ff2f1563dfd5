package com.ixronix.netstatus;

import android.content.Context;
import android.os.AsyncTask;

import com.ixronix.ContactsPlus.GlobalVariable;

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
 * Uploads one chat attachment to the IM helper as a multipart form (the fields plus the file),
 * reporting progress in percent; onComplete gets the server's reply text, or false and null when
 * the upload failed.
 */
public class UpLoading extends AsyncTask<String, Integer, String> {
	private HashMap<String, String> params;
	private String filePath;
	private OnCompeleteListener compeleteListener;
	private OnProgressUpdateListener progressListener;
	private OnErrorListener errorListener;
	private OnCancelListener cancelListener;
	private int status = 200;

	public UpLoading(HashMap<String, String> params, String filePath, Context context) {
		this.params = params;
		this.filePath = filePath;
	}

	@Override
	protected String doInBackground(String... arg) {
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("file", filePath);
		try {
			return post("http://" + GlobalVariable.IM_IP + "/" + GlobalVariable.IMHELPER + "/servlet/offlinefile_up",
					params, files, new Progress() {
						public void update(int percent) {
							publishProgress(percent);
						}
					});
		} catch (HttpStatus e) {
			status = e.code;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressListener != null) {
			progressListener.onProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (status != 200 && errorListener != null) {
			errorListener.onError(status);
		} else if (compeleteListener != null) {
			compeleteListener.onComplete(result != null, result);
		}
	}

	@Override
	protected void onCancelled() {
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
	}

	public interface Progress {
		void update(int percent);
	}

	/** A reply other than 200. */
	public static class HttpStatus extends Exception {
		public final int code;

		public HttpStatus(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}

	/**
	 * Posts the fields and the files (part name to path) as multipart/form-data and returns the
	 * reply text. Used by every upload of the app.
	 */
	public static String post(String url, Map<String, String> fields, Map<String, String> files, Progress progress)
			throws Exception {
		String boundary = "----upload" + System.currentTimeMillis();
		long total = 1;
		for (String path : files.values()) {
			total += new File(path).length();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		// sent as it is written, so the progress follows the upload and a large file is not held in memory
		conn.setChunkedStreamingMode(8192);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : fields.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		long sent = 0;
		for (Map.Entry<String, String> e : files.entrySet()) {
			File f = new File(e.getValue());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				sent += n;
				if (progress != null) {
					progress.update((int) (sent * 100 / total));
				}
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		if (progress != null) {
			progress.update(100);
		}
		int code = conn.getResponseCode();
		if (code != 200) {
			conn.disconnect();
			throw new HttpStatus(code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return bos.toString("UTF-8");
	}

	public UpLoading setOnCompeleteListener(OnCompeleteListener listener) {
		compeleteListener = listener;
		return this;
	}

	public UpLoading setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		progressListener = listener;
		return this;
	}

	public UpLoading setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
		return this;
	}

	public UpLoading setOnCancelListner(OnCancelListener listener) {
		cancelListener = listener;
		return this;
	}

	public interface OnCompeleteListener {
		void onComplete(boolean isSuccess, Object json);
	}

	public interface OnProgressUpdateListener {
		void onProgressUpdate(int progress);
	}

	public interface OnErrorListener {
		void onError(int errorCode);
	}

	public interface OnCancelListener {
		void onCancel();
	}
}
