/*
 * Lists every device folder that holds JPEG or PNG images, then opens a picture picker for the
 * folder the user taps and passes that picker's result back to the caller. onCreate reads the
 * request mode and image limit, then getImageFile queries the media store on a worker thread. For
 * each new folder, that thread counts its .jpg and .png files, notes the first such name, decodes
 * a small thumbnail, and adds a FileBean to alist. It then messages mHandler, which dismisses the
 * progress dialog and binds MyAdapter. Taps start a multi-select or single-select picker with the
 * same request code, and onActivityResult forwards its "imgs" list or "filepath" string.
 */
package com.ixronix.Picture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 图片文件夹
 */
public class PicFileListActivity extends Activity {
	private Context context;
	private ArrayList<FileBean> alist = new ArrayList<PicFileListActivity.FileBean>();
	
	private HashSet<String> hashfile = new HashSet<String>();
	private ListView list;
	private ProgressDialog mProgressDialog;
	private MyAdapter adapter;
	 /**
	  * Shared with the FilenameFilter below: index counts matches in the folder being scanned, so
	  * fname keeps only the first matching name, and index must be reset to 0 before the next
	  * folder.
	  */
	 int index = 0;
	 String fname = "";
	 int FILE = 10;
	 final int FILE1 =10;
	 public static final int PIC = 0x14;
	 private int request = 0x0a;
	 private int countImg = 9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_file_list);
		context = this;
		// The extra key is spelled "requset"; the value becomes the request code for the picker,
		// and PIC selects multi-select while anything else, default 10, selects single-select.
		FILE = getIntent().getIntExtra("requset", FILE);
		countImg = getIntent().getIntExtra("count", 9);
		Log.v("picFile",FILE+"");
		list = (ListView) findViewById(R.id.file_lsit);
		getImageFile();
	}
	

	/**
	 * Shows a progress dialog only when external storage is mounted, and does all scanning and
	 * decoding off the main thread; alist is filled there and is read only after mHandler runs.
	 */
	public void getImageFile(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mProgressDialog = new ProgressDialog(context,0);
			mProgressDialog.setMessage("正在加载。。。");
			mProgressDialog.show();
			new Thread(new Runnable() {
				
					
				public void run() {
					
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = context.getContentResolver();
					Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE+"=? or "+MediaStore.Images.Media.MIME_TYPE+"=?", 
							new String[] {"image/jpeg","image/png"}, null);
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File parentFile = new File(path).getParentFile();
						String dirpath = parentFile.getAbsolutePath();
						// Many cursor rows share one folder, so each directory is scanned once;
						// the first image row seen for it triggers the scan.
						if(hashfile.contains(dirpath)){
							continue;
						}
						hashfile.add(dirpath);
						int picsize = 0;
						try {
							// Counts by extension, so ".jpeg" files or upper-case names are not
							// counted even though the query matched them by MIME type; if listing
							// fails, picsize stays 0 and the folder is skipped.
							picsize = parentFile.list(new FilenameFilter() {
								
								public boolean accept(File dir, String filename) {
									if(filename.endsWith(".jpg")||filename.endsWith(".png")){
										if(index==0){
											fname = filename;
										}
										index ++;
										return true;
									}else{
										return false;
									}
								}
							}).length;
						} catch (Exception e) {
						}
						index = 0;
						FileBean fb = new FileBean();
						fb.count = picsize;
						fb.parentFile = parentFile.getAbsolutePath();
						fb.fielname = fname;
						// A folder with no matching names is dropped; this also keeps a stale
						// fname from a previous folder from being used.
						if(fb.count == 0){
							continue;
						}else{
							BitmapFactory.Options options=new BitmapFactory.Options();  
							options.inJustDecodeBounds=true;  //为true时不会解码出bm对象，仅仅是掌管范围大小
							BitmapFactory.decodeFile(fb.parentFile+"/"+fb.fielname, options);  
							// Bounds-only decode first, then a real decode. For a 400x300 image
							// the ratios are 4 and 3, giving 4, plus 1 = 5; if either side is at
							// most 100 the helper returns 1, so 2 is used.
							options.inSampleSize=calculateInSampleSize(options, 100, 100)+1;  
							options.inJustDecodeBounds=false;  //获取图片  
							File f = new File(fb.parentFile,fb.fielname);
							if(f.length()>50*1024){
								fb.bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
							}else{
								fb.bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
							}
							alist.add(fb);
						}
					}
					mCursor.close();
					hashfile = null;
					// The handler processes this message on the main thread, where touching the
					// ListView is allowed.
					mHandler.sendEmptyMessage(0x110);
				}
				
			}).start();
		} else {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Downscales only when both sides exceed the target, using the larger rounded ratio so both
	 * sides end up near or below it; e.g. 1000x250 against 100x100 gives round(10)=10 and
	 * round(2.5)=3, so 10.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (width > reqWidth && height > reqHeight) {
			int widthRatio = Math.round((float) width / (float) reqWidth);
			int heightRatio = Math.round((float) height / (float) reqHeight);
			inSampleSize = Math.max(widthRatio, heightRatio);
		}
		return inSampleSize;
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there
	 * regardless of which thread sends.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg)
		{
			mProgressDialog.dismiss();
			adapter = new MyAdapter();
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Log.v("picFile__>", FILE+"");
					// Both pickers are started with request code FILE, so onActivityResult can
					// tell which kind of result came back.
					if(FILE == PIC){
						Log.v("picFile1__>", FILE+"");
						Intent i = new Intent(PicFileListActivity.this, MutilePictureChooseActivity.class);
						i.putExtra("count", countImg);
				    	i.putExtra("dir", alist.get(pos).parentFile);
			    		startActivityForResult(i,FILE);
			    		
			    	}else{
			    		Log.v("picFile2__>", FILE+"");
			    		Intent i = new Intent(PicFileListActivity.this, PictureChooseActivity.class);
			    		i.putExtra("dir", alist.get(pos).parentFile);
			    		startActivityForResult(i,FILE);
			    		
			    	}
				}
			});
		}
	};



	class FileBean{
		/**
		 * 图片文件夹路径
		 */
		String parentFile;
		/**
		 * 第一张图片名字
		 */
		String fielname;
		/**
		 * 图片数量
		 */
		int count;
		/**
		 * 图片的bitmap
		 */
		
		Bitmap bmp;
	}
	
	
	class MyAdapter extends BaseAdapter{

		
		public int getCount() {
			return alist.size();
		}

		
		public Object getItem(int pos) {
			return alist.get(pos);
		}

		
		public long getItemId(int arg0) {
			return 0;
		}

		
		public View getView(int pos, View child, ViewGroup arg2) {
			View v = child;
			ViewHolder holder;
			if(v == null){
				v = LayoutInflater.from(context).inflate(R.layout.file_item, null);
				holder = new ViewHolder();
				holder.head = (ImageView) v.findViewById(R.id.iv_item);
				holder.text = (TextView) v.findViewById(R.id.tv_item_name);
				holder.count = (TextView) v.findViewById(R.id.tv_item_count);
				v.setTag(holder);
			}else{
				holder = (ViewHolder) v.getTag();
			}
			
			File file = new File(alist.get(pos).parentFile+"/"+alist.get(pos).fielname);
			// Strips the external storage path (used as a regex) and keeps the last segment, e.g.
			// "/storage/emulated/0/DCIM/Camera" becomes "Camera"; an empty remainder means the
			// folder is the storage root and gets the root label.
			String str =  alist.get(pos).parentFile.replaceAll(Environment.getExternalStorageDirectory()+"", "");
			String str1;
			if(str.length() == 0){
				str1 = "根目录";
			}else{
				String[] ss = str.split("/");
				str1 = ss[ss.length - 1];
			}
			holder.text.setText(str1);
			holder.head.setImageBitmap(alist.get(pos).bmp);
			holder.count.setText(alist.get(pos).count+"张图片");
			return v;
		}
		
	}
	
	class ViewHolder{
		TextView text,count;
		ImageView head;
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Cancelled or failed pickers leave this activity open so another folder can be chosen.
		if(arg1 == RESULT_OK){
			String s = "";
			
			
			
			Intent i = new Intent();
			
			switch (arg0) {
			case PIC:
				ArrayList<String> vlist = arg2.getStringArrayListExtra("imgs");
				i.putStringArrayListExtra("imgs", vlist);
				setResult(RESULT_OK, i);
				finish();
				break;
			// FILE1 equals the default request code 10; a request code other than 20 or 10 falls
			// to default and nothing is returned.
			case FILE1:
				s = arg2.getStringExtra("filepath");
				i.putExtra("filepath", s);
				setResult(RESULT_OK, i);
				finish();
				break;
			default:
				break;
			}
		
		
		}
		
		
	}

}
