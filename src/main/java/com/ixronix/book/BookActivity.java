/*
 * Shows a list of books to read, made of rows already marked downloaded in the local database plus
 * the documents bundled under the "doc" asset folder. On first run those documents are copied to a
 * "dh" folder on external storage. onCreate builds listLocal from BookResponse, then init appends
 * one entry per asset file via CopyAssets, and the adapter shows Name and Describe from each map.
 * Tapping a row passes dataPath plus that row's Name to FBReader as the "BookPath" extra.
 */
package com.ixronix.book;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class BookActivity extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Rows shown by the list; each map holds "id", "Name" and "Describe", and rows from the
	 * database also carry "LocalPath" and "isVisible".
	 */
	List<HashMap<String,String>> listLocal = new ArrayList<HashMap<String,String>>();
	List<HashMap<String,String>> listOnline = new ArrayList<HashMap<String,String>>();
	ListView lvLocal;
	Context context;
	ProgressDialog pDialog;
	/**
	 * Folder the bundled documents are copied into; it ends in a slash so file names can be
	 * appended directly.
	 */
	String dataPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.book_activity);
		context = this;
		dataPath = Environment.getExternalStorageDirectory()  
                + "/dh/"; 
        // mkdir creates only this last folder level, so the external storage root must already
        // exist.
        File file = new File(dataPath);  
        if (!file.exists()) {  
            file.mkdir();  
        }
		lvLocal = (ListView) findViewById(R.id.book_lv_local);
		BookResponse br = new BookResponse(context);
		// This replaces the field's initial list, so init later appends the asset rows after the
		// database rows.
		listLocal = br.getLocalData();
		Log.v("list.size",listLocal.size()+"");
		// The dialog is shown before the asset copying in init and cancelled right after it.
		loading();
		init();
		pDialog.cancel();
		lvLocal.setAdapter(new MyAdapter(listLocal));
		lvLocal.setOnItemClickListener(this);
	}

	
	/**
	 * Descriptions matched to asset files by position: the i-th name returned by CopyAssets gets
	 * chFiles[i].
	 */
	String[] chFiles = {
    		"互联网专线",
    		"集团彩铃",
    		"数据专线",
    		"示例企业政企客户产品说明书-IDC（模板）",
    		"示例企业政企客户产品说明书-IMSv1",
    		"示例企业政企客户产品说明书-集团WLAN"
    };
    
    private void init() {
		
    	
    	// Example: if the asset listing returns two files, they get ids "1" and "2", descriptions
    	// chFiles[0] and chFiles[1], and their file names as Name.
    	String[]strCh = CopyAssets();
    	for(int i = 0;i<strCh.length;i++){
    		HashMap<String,String>item = new HashMap<String,String>();		
    		item.put("id", String.valueOf(i+1));
    		item.put("Describe", chFiles[i]);//描述
    		item.put("Name", strCh[i]); //名称
    		listLocal.add(item);
    	}
	}


	void loading(){
    	pDialog = new ProgressDialog(context);
    	pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pDialog.setTitle("请稍候");
    	pDialog.setMessage("正在加载本地数据文件.......");
    	pDialog.setIcon(R.drawable.ic_contactsplus);
    	pDialog.setIndeterminate(false);
    	pDialog.setCancelable(false);
    	pDialog.show();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context,FBReader.class);
		// The path joins dataPath and Name, so it points to the copied asset file; CLEAR_TOP
		// reuses an FBReader already in the task by closing the activities above it.
		intent.setAction(Intent.ACTION_VIEW).putExtra("BookPath",dataPath+listLocal.get(position).get("Name")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}
	
	/**
	 * Copies each file from the "doc" asset folder into dataPath, skipping any name already
	 * present there so later launches keep the existing copies. It returns the asset names in
	 * listing order for init.
	 */
	private String[] CopyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("doc");
			Log.v("文件长度是：", "+++"+files.length+"");
		} catch (IOException e) {
		}

		for (String filename : files) {
			
			File f = new File(dataPath + filename); 
			InputStream in = null;
			OutputStream out = null;
			try {
				// A failure on one file is logged by the catch below and the loop moves on to the
				// next file.
				boolean isExist = false;
				isExist = new File(dataPath + filename).exists();
				if (!isExist) {
					in = assetManager.open("doc/" + filename);
					Log.v("标记", "标记1");
					Log.v("1", filename);
					out = new FileOutputStream(f);

					Log.v("标记", "标记2");
					copyFile(in, out);
					Log.v("标记", "标记3");
					// Streams are nulled after a normal close so the finally block only closes
					// what an exception left open.
					in.close();
					in = null;
					out.flush();
					out.close();
					out = null;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
				Log.v("异常", "if语句出异常了。");
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
				try {
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}
		}
		return files;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; a
	 * 2500-byte file is written as 1024, 1024 and 452 bytes.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {

		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			Log.v("read的值是:", read+"");
			out.write(buffer, 0, read);
		}
	}
	
	class ViewHolder{
		TextView tvName;//书名
		TextView tvDescribe;//描述
		ImageView ivView;//图标
	}
	
	/**
	 * Holds a reference to the caller's list rather than a copy.
	 */
	class MyAdapter extends BaseAdapter{

		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		
		public MyAdapter(List<HashMap<String, String>> list) {
			super();
			this.list = list;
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
			// Item ids come from the "id" string in each map, so every row needs a numeric "id" or
			// parseLong throws NumberFormatException.
			return Long.parseLong(list.get(position).get("id"));
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse the cached views.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.book_lv_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.book_item_tv_name);
				holder.tvDescribe = (TextView) convertView.findViewById(R.id.book_item_tv_describe);
				holder.ivView = (ImageView) convertView.findViewById(R.id.book_item_iv_view);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvName.setText(list.get(arg0).get("Name"));
			holder.tvDescribe.setText(list.get(arg0).get("Describe"));

			return convertView;
		}
		
	}
}
