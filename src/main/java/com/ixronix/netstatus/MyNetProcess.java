package com.ixronix.netstatus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Runs one MyHttpUrlConnectionUtil request on its own thread and reports back on the main thread,
 * so the listeners may touch views. It may be created on a thread without a Looper.
 * <p>
 * On success onComplete gets true and the reply text (for doDownload, the written File). On
 * failure onError gets an error code and onComplete then gets false and null.
 */
public class MyNetProcess
{
	/** The connection failed or was cut (IOException, bad URL, size mismatch on a download). */
	public static final int ERROR_IO = -1;
	/** The server answered, but not with status 200. */
	public static final int ERROR_NO_REPLY = -2;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnCompeleteListener compeleteListener;
	private OnErrorListener errorListener;
	private OnProgressUpdateListener progressListener;

	public MyNetProcess setOnCompeleteListener(OnCompeleteListener listener)
	{
		this.compeleteListener = listener;
		return this;
	}

	public MyNetProcess setOnErrorListener(OnErrorListener listener)
	{
		this.errorListener = listener;
		return this;
	}

	public MyNetProcess setOnProgressUpdateListener(OnProgressUpdateListener listener)
	{
		this.progressListener = listener;
		return this;
	}

	/** GET with the timestamp and key code appended. */
	public MyNetProcess doGet(final String url, Context context)
	{
		start(new Request() {
			public void run(MyHttpUrlConnectionUtil http) {
				http.doGet(url);
			}
		}, null);
		return this;
	}

	/** GET of a URL that already carries its own signature: nothing is appended. */
	public void doGetWithoutCheck(final String url, Context context)
	{
		start(new Request() {
			public void run(MyHttpUrlConnectionUtil http) {
				http.doGetReturnStrWithoutKeyCode(url);
			}
		}, null);
	}

	/** Form POST; the timestamp and key code are added to the parameters. */
	public MyNetProcess doPost(final String url, Map<String, String> params, Context context)
	{
		final HashMap<String, String> param = params instanceof HashMap
				? (HashMap<String, String>) params
				: new HashMap<String, String>(params);
		start(new Request() {
			public void run(MyHttpUrlConnectionUtil http) {
				http.doPost(url, param);
			}
		}, null);
		return this;
	}

	/** Downloads url into output; onComplete then gets the File. */
	public void doDownload(final String url, final File output)
	{
		start(new Request() {
			public void run(MyHttpUrlConnectionUtil http) {
				http.doDownload(url, output);
			}
		}, output);
	}

	private interface Request
	{
		void run(MyHttpUrlConnectionUtil http);
	}

	private void start(final Request request, final File output)
	{
		new Thread() {
			@Override
			public void run() {
				// Exactly one outcome is reported: the first of reply, error or silence.
				final boolean[] done = new boolean[1];
				MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();
				http.setOnHttpUrlConnectionListener(new MyHttpUrlConnectionUtil.OnHttpUrlConnectionListener() {
					public void onComplete(Object obj) {
						if (!done[0]) {
							done[0] = true;
							complete(true, output != null ? output : obj);
						}
					}
				});
				http.setOnHttpUrlErroListener(new MyHttpUrlConnectionUtil.OnHttpUrlErroListener() {
					public void onErro(Exception e) {
						if (!done[0]) {
							done[0] = true;
							fail(ERROR_IO);
						}
					}
				});
				http.setOnDownloadProgressListener(new MyHttpUrlConnectionUtil.OnDownloadProgressListener() {
					public void onProgress(final int progress) {
						mainHandler.post(new Runnable() {
							public void run() {
								if (progressListener != null) progressListener.onProgressUpdate(progress);
							}
						});
					}
				});
				try {
					request.run(http);
				} catch (NoSuchElementException e) {
					// status 200 with an empty body: the util's Scanner finds no token
					if (!done[0]) {
						done[0] = true;
						complete(true, "");
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					if (!done[0]) {
						done[0] = true;
						fail(ERROR_IO);
					}
				}
				if (!done[0]) {
					fail(ERROR_NO_REPLY);
				}
			}
		}.start();
	}

	private void complete(final boolean isSuccess, final Object result)
	{
		mainHandler.post(new Runnable() {
			public void run() {
				if (compeleteListener != null) compeleteListener.onComplete(isSuccess, result);
			}
		});
	}

	private void fail(final int code)
	{
		mainHandler.post(new Runnable() {
			public void run() {
				if (errorListener != null) errorListener.onError(code);
				if (compeleteListener != null) compeleteListener.onComplete(false, null);
			}
		});
	}

	public interface OnCompeleteListener
	{
		/**
		 * result is the reply text (null on failure); after doDownload it is the written File.
		 */
		void onComplete(boolean isSuccess, Object result);
	}

	public interface OnErrorListener
	{
		void onError(int errorCode);
	}

	public interface OnProgressUpdateListener
	{
		void onProgressUpdate(int progress);
	}
}
