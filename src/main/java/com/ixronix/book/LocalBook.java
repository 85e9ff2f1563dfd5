/*
 * Shows the books marked downloaded in the local database as a grid. A tapped book opens in
 * FBReader by its "LocalPath", and a long-pressed one is deleted after confirmation. onResume
 * reloads the list and rebuilds the adapter every time, and the delete handler calls onResume
 * itself, so the grid matches the database after each change. The long-click listener stores the
 * pressed position in index, which the confirm button reads later. The back key finishes the
 * activity and applies a slide-out animation on the parent activity.
 */
package com.ixronix.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.geometerplus.android.fbreader.FBReader;

@SuppressLint("NewApi")
public class LocalBook extends Activity implements AdapterView.OnItemClickListener{

	Context context;
	private ArrayList<HashMap<String, String>> list;
	private GridView gridView;
	private MessageAdapter msgAdapter;
	int width;
	/**
	 * Row count from the last reload; onItemClick ignores positions at or past it.
	 */
	private int listsize;
	MyDB db ;
	String dataPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localbook);
		context = this;
		
		gridView = (GridView) findViewById(R.id.localbook_gridview);
		// Kept for the delete handler, which opens and closes it around each update.
		db = new MyDB(context);
		Toast.makeText(context, "长按图标即可删除所选书籍.", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BookResponse br = new BookResponse(this);
		list = new ArrayList<HashMap<String,String>>();
		// A fresh list replaces the previous one on every resume, and the adapter below is built
		// on it.
		list = (ArrayList<HashMap<String, String>>) br.getLocalData();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		Log.v("1",list.size()+" ");
		listsize = list.size();
		msgAdapter = new MessageAdapter(this, list) ;
		gridView.setAdapter(msgAdapter);
		// A transparent selector drawable, so pressed cells show no default highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(l);
		Log.v("onResume", "1");
	}

	
	AdapterView.OnItemLongClickListener l = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
				// The position goes into the shared index field because the dialog's button runs
				// later, after this method has returned.
				index = arg2;
				
				Dialog alertDialog = new AlertDialog.Builder(context).  
		                setTitle("确定删除？").  
		                setMessage("您确定删除该书籍吗？").  
		                setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the book file, then sets IsDownload to "0" and clears
								// LocalPath on the database row whose Name matches.
								File file = new File(list.get(index).get("LocalPath"));
								if(file.exists()){
									file.delete();
								}
								db.open();
								ContentValues cv = new ContentValues();
								cv.put("IsDownload", "0");
								cv.put("LocalPath","");
								String whereCluase = "Name=?";
								String[] whereArgs = {list.get(index).get("Name")};
								db.updateBook(cv, whereCluase, whereArgs);
								db.close();
								// Reloads the list and adapter from the database so the removed
								// book leaves the grid.
								onResume();
								Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
							}
						}).  
		                setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                    }  
		                }).  
		                create();  
		            alertDialog.show(); 
			return true;
		}
	};
	
	class MessageAdapter extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, String>> list;
		LayoutInflater mInflater;
		int add;

		public MessageAdapter(Context context,
				ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A recycled view without a ViewHolder tag is treated like a new one and inflated
			// again.
			if (v == null || v.getTag() == null) {
				v = mInflater.inflate(R.layout.book_gv_item, null);
				holder = new ViewHolder();
				holder.name_tv = (TextView) v.findViewById(R.id.book_item_gv_name);
				holder.describe_tv = (TextView) v.findViewById(R.id.book_item_gv_describe);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// The description view is always hidden; cells show only the name.
			holder.describe_tv.setVisibility(View.GONE);
			
			// Rows with isVisible "0" are made non-focusable and non-clickable and get no name
			// set; rows from getLocalData always carry "1".
			if (list.get(position).get("isVisible").equals("0")) {
				v.setFocusable(false);
				v.setClickable(false);
			}else {
				
				holder.name_tv.setText(list.get(position).get("Name").toString());
			}

			v.setTag(holder);
			
			return v;
		} 
	}

	class ViewHolder {
		TextView name_tv;
		TextView describe_tv;
	}
	
	int index;
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// Example: with listsize 3, position 2 gives 3 <= 3 and opens the book, while position 3
		// gives 4 > 3 and is ignored.
		if(position+1<=listsize){//判断是否单击到"空"格子
			Log.v("list.size()", list.size()+"");
			String path = list.get(position).get("LocalPath");
			Intent intent = new Intent(context,FBReader.class);
			intent.setAction(Intent.ACTION_VIEW).putExtra("BookPath",path).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Finishes this activity, sets the exit animation on the activity that embeds it, then
		// lets the default key handling run.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			((Activity)context).getParent().overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
