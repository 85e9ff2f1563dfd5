/*
 * Reads book rows from the local database through MyDB and sets up a network request object for
 * online books.
 */
package com.ixronix.book;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookResponse {
	MyDB mdb;
	MyNetProcess mnp;
	public BookResponse(Context context) {
		this.mdb = new MyDB(context);
	}
	
	
	/**
	 * Opens the database and turns each row from getIsDwonload into a map of id, Name, Describe
	 * and LocalPath with "isVisible" set to "1". It then closes the cursor and the database. With
	 * no rows it returns an empty list.
	 */
	public List<HashMap<String, String>> getLocalData(){
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		mdb.open();
		Cursor c = mdb.getIsDwonload();
		while(c.moveToNext()){
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("id", c.getString(c.getColumnIndex("id")));
			hm.put("Name", c.getString(c.getColumnIndex("Name")));
			hm.put("Describe", c.getString(c.getColumnIndex("Describe")));
			hm.put("LocalPath", c.getString(c.getColumnIndex("LocalPath")));
			hm.put("isVisible", "1");
			Log.v("downloadbook", c.getString(c.getColumnIndex("Name")));
			list.add(hm);	
		}
		c.close();
		c = null;
		mdb.close();
		return list;
	}
	
	public List<HashMap<String, String>> getOnlineData(){
		final List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		
		// The list is returned as soon as the listeners are set; the completion callback only
		// prints the data and clears mnp, and the error callback prints the code.
		mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean result, Object data) {
				if(result){
					System.out.println("jfk:"+data.toString());
					mnp = null;
				}
			}
		}).setOnErrorListener(new MyNetProcess.OnErrorListener() {
			
			@Override
			public void onError(int ErrorCode) {
				System.out.println("ErrorCode:"+ErrorCode);
			}
		});
		return list;
	}
}
