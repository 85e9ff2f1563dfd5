/*
 * Replaces the stored contact image rows with those in a JSON reply, in the background, behind a
 * progress dialog. When SUCCESS is true, the old rows are deleted and one row per MSG entry is
 * inserted, all inside one transaction. onPostExecute then shows a toast and passes the result to
 * the context cast to MyResponseHandle, so that context must be an Activity implementing it.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateImageHeadTask extends AsyncTask<String, Integer, String> {

	private MyDB myDB;
	private ProgressDialog pdialog;
	private String imagePath = "";
	private String isHead = "";

	@SuppressWarnings("static-access")
	public UpdateImageHeadTask(Context c) {
		super();
		myDB = new MyDB(c);
		pdialog = new ProgressDialog(c);
		this.context = c;
		pdialog.setTitle("提示");
		pdialog.setMessage("正在更新数据库");
		pdialog.setCancelable(false);
		Activity activity = (Activity)this.context;
		// The dialog is shown only while the activity is still alive; otherwise the task runs
		// without it.
		if(activity!=null&&!activity.isFinishing()) pdialog.show();
         
}
private Context context; 
	@SuppressWarnings("static-access")
	@Override
	protected String doInBackground(String... arg0) {
		try {
			myDB.open();
			JSONObject jsonAll = new JSONObject(arg0[0]);
			if(jsonAll.getBoolean("SUCCESS")==false){
				
			}else{
                myDB.beginTransaction();
				myDB.deleteConstantImage();
				Log.v("All head", arg0[0]);
				JSONArray jsonImage = new JSONArray(jsonAll.getString("MSG"));
				ContentValues cValues=new ContentValues();
				for (int i = 0; i < jsonImage.length(); i++) {
					// The same ContentValues is reused, so it is cleared to keep one entry's keys
					// from carrying into the next.
					cValues.clear();
					JSONObject oj=new JSONObject(jsonImage.getString(i));
					Iterator<String> iterator=oj.keys();
					while(iterator.hasNext()){
						String key=iterator.next();
						// Every value is copied as a string whatever its JSON type; after the
						// loop, an entry whose ishavehead is "0" has userhead forced to "0".
						String value=oj.getString(key);
						cValues.put(key, value);
					}
					//ishavehead:1是有照片 0为照片默认
					if( cValues.getAsString("ishavehead").equals("0"))
						cValues.put("userhead", "0");

					myDB.insertConstantImage(cValues);
				    // Percent is taken before the current entry counts: with 4 entries it reports
				    // 0, 25, 50 and 75, never 100.
				    publishProgress((int)(((float)i/jsonImage.length())*100));
				}
				myDB.setTransactionSuccessful();
			}
			pdialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			pdialog.dismiss();
		}finally{
			try {
				myDB.endTransaction();
				myDB.close();
			} catch (NullPointerException e) {

				e.printStackTrace();
			} catch (Exception e2) {

				e2.printStackTrace();
			}
		}
		// Always null, so the response handler gets only the signal that the update ended.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		pdialog.dismiss();
		//成功刷新,提示
		Toast.makeText(context,  "更新完毕",  Toast.LENGTH_SHORT).show();
		MyResponseHandle  myResponseHandle=(MyResponseHandle)context;
		myResponseHandle.ProcessResponse(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		pdialog.setMessage("更新了" + values[0] + "%");
	}

}
