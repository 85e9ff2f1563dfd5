/*
 * Downloads text from a URL on a worker thread while a progress dialog shows the percent done.
 * When the download ends, it reports the result and starts an updateContactsTask with it. The
 * constructor builds the dialog and wires its button, dismiss and cancel listeners. onPreExecute
 * shows the dialog, and doInBackground forwards progress through publishProgress to
 * onProgressUpdate. onPostExecute closes the dialog, notifies the optional listener and hands the
 * text on unless oncancel is set. The context is cast to Activity in several places, so it must be
 * one.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.ixronix.netstatus.MyHttpUrlConnectionUtil;

public class downloadTask extends AsyncTask<String, Integer, String>{
	Context m_cx;
	ProgressDialog pdialog;
	String m_data;
	int percent = 0;
	OnCompeleteTaskListener onCompeleteListener = null;
	/**
	 * Set only when doGetReturnStr returns without throwing; its value is passed to the completion
	 * listener.
	 */
	boolean isSuccess = false;
	/**
	 * The dismiss listener sets this to true and the cancel listener sets it to false;
	 * onPostExecute skips the contact update when it is true.
	 */
	boolean oncancel =false;
	String getdate;
	long p_length;
	
	public downloadTask(Context context)
	{
		m_cx = context;
		 pdialog = new ProgressDialog(m_cx, 5);
		 pdialog.setMessage("开始下载...");
		 pdialog.setIndeterminate(false);
	     
			pdialog.setButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
						// Dismisses only while the activity is alive, because dismissing a dialog
						// whose window is gone can throw IllegalArgumentException, which is caught
						// below.
						Activity activity=(Activity) m_cx;
						boolean bRet= activity!=null;
						if (activity!=null)
						{
							if (activity.isFinishing()) 
							{
								 bRet=false;
							}
							
						}

						if (bRet)
						{
							pdialog.dismiss();
						}

					}
					catch(IllegalArgumentException e)
					{
						e.printStackTrace();
					}

				}
			});
		 pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Calls the onCancelled hook directly; cancel() is never called, so this does not
				// stop doInBackground.
				oncancel = true;
				//取消
				onCancelled();
			}
		});
		 pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					oncancel =false;

				}
			});
		 pdialog.setCancelable(false);
	}

	/**
	 * 調到子線程中
	 */
	@Override
	protected String doInBackground(String... params) {
		String strPrepareResult = null;
		try {
			MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();
			// Progress callbacks arrive on the worker thread and reach onProgressUpdate on the UI
			// thread through publishProgress.
			http.setOnDownloadProgressListener(new MyHttpUrlConnectionUtil.OnDownloadProgressListener() {
				
				@Override
				public void onProgress(int progress) {
					publishProgress(progress);
				}
			});
			strPrepareResult = http.doGetReturnStr(params[0]);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On any exception this returns null and isSuccess stays false.
		return strPrepareResult;
	}
	/**
	 *  可在内部弹出AlertDialog
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	/**
	 * 接受子线程传递的参数
	 */
	@Override
	protected void onPostExecute(String result) {
		// Clicks the dialog's button in code, which runs the same guarded dismiss as a user tap.
		Button bnt = pdialog.getButton(android.app.AlertDialog.BUTTON1);
		bnt.performClick();
		pdialog.setMessage("下载完毕");

		try{
			Activity activity=(Activity) m_cx;
			boolean bRet= activity!=null;
			if (activity!=null)
			{
				if (activity.isFinishing()) 
				{
					 bRet=false;
				}
				
			}

			if (bRet)
			{
				pdialog.dismiss();
			}

		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		Toast.makeText(m_cx, "下载完毕", Toast.LENGTH_SHORT).show();

		if(onCompeleteListener != null){
			onCompeleteListener.onComplete(isSuccess,result);
		}
		if(!oncancel){
			updateContactsTask taskup = new updateContactsTask(m_cx);
			taskup.execute(result);//下载完毕后更新联系人
		}
	}
	/**
	 * 如果在调用这个类的对象的时候，
	 * 需要传递参数。我们应该定义一个类似的接口来传值
	 *
	 */

	public interface OnCompeleteTaskListener
	{
		void onComplete(boolean isSuccess,Object resultData);
	}
	public void setOnCompeleTaskteListener(OnCompeleteTaskListener c)
	{

		onCompeleteListener = c;
	}
	/**
	 * 可在内部更新UI
	 */
	@Override
	protected void onPreExecute() {
		Toast.makeText(m_cx, "开始下载", Toast.LENGTH_SHORT).show();
		Activity activity=(Activity) m_cx;
		boolean bRet= activity!=null;
		if (activity!=null)
		{
			if (activity.isFinishing()) 
			{
				 bRet=false;
			}
		}

		if (bRet)
		{
			pdialog.show();
		}

	}
	/**
	 * 可在内部更新UI
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		pdialog.setProgress(values[0]);
		
		// The bar takes any value, but the text changes only for values up to 100; for example, 42
		// gives a message ending in 42%.
		if (values[0]<=100)
		{
			pdialog.setMessage("已下载了"+values[0]+"%");
		}

		
	}


}
