/*
 * Lets the user pick up to "count" images (default 9) among the .jpg and .png files of the
 * directory in the "dir" extra, and returns their full paths. onCreate posts a message to
 * mHandler, which lists the directory on the main thread, reverses the order and puts a
 * PictureAdapter on the grid. A tap toggles the cell's checkbox, its position in set and the
 * item's isSelect flag together. The select button maps the positions in set back to names and
 * returns them under "imgs" with RESULT_OK. getImages scans MediaStore on a worker thread for the
 * directory holding the most .jpg files, then posts the same message.
 */
package com.ixronix.Picture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 选择图片
 * 
 */
public class MutilePictureChooseActivity extends Activity{
	private ArrayList<String> plist = new ArrayList<String>();
	private Context context = this;
	private GridView mGirdView;//展示相册
	private List<String> mImgs;
	/**
	 * Holds grid positions, which index mImgs, so they stay meaningful only while mImgs keeps the
	 * order built in the handler.
	 */
	HashSet<Integer> set = new HashSet<Integer>();
     private int countImg; //最多可选择的图片数量
     private TextView tv_selsect ;
     private PictureAdapter mAdapter;
     private final int CROP = 11;
     private ImageView mImageView;
     private ProgressDialog mProgressDialog; //对话框
     private File mImgDir; //目录
     /**
      * Largest .jpg count seen so far by getImages; it starts at 0, so the first directory with at
      * least one .jpg is taken.
      */
     private int mPicsSize; //图片最多的目录中的图片数量
     private HashSet<String> mDirPaths = new HashSet<String>();
     private ImageView iv_back;
     private String filePath = "";
     private String parentFiles; //图片所在目录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_choose);
		mGirdView = (GridView)findViewById(R.id.id_gridView);
		tv_selsect = (TextView) findViewById(R.id.tv_select);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		parentFiles = getIntent().getStringExtra("dir");		
	    countImg = getIntent().getIntExtra("count", 9); //最多可选择的图片数量
		mGirdView.setOnItemClickListener(new OnItemClickListener() { //响应事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on PictureAdapter storing a ViewHolder as the tag of each cell view.
				PictureAdapter.ViewHolder holder = (PictureAdapter.ViewHolder) view.getTag(); //获取viewholder
				if(holder.cb.isChecked()){//如果之前编辑已经设置为选择中
					holder.cb.setChecked(false);
					set.remove(position);//从set中移除当前当前的id,设置为未选择
					mAdapter.mData.get(position).isSelect = false;
					Log.v("select stauts", "取消选择");
				}
				else{
					// The limit is checked only when adding; deselecting always works. With
					// countImg 9 and 9 chosen, a tenth tap leaves that cell unchecked and shows
					// the toast.
					if(set.size() >= countImg){ //当前选中的数量达到最大数量则提示
						holder.cb.setChecked(false);
						mAdapter.mData.get(position).isSelect = false;
						Toast.makeText(context, "最多只能选择"+countImg+"张图片   ", Toast.LENGTH_SHORT).show();
						Log.v("select stauts", "选择，数量超标");
					}else{
						holder.cb.setChecked(true);
						set.add(position); //选择了就添加到集合中
						mAdapter.mData.get(position).isSelect = true;
						Log.v("select stauts", "选择，数量未超标");
					}
							
				}
			}
		});
		// The directory is listed when the main-thread Handler takes the message, after onCreate
		// returns, so the grid starts empty.
		mHandler.sendEmptyMessage(272);//加载目录中的图片
		//返回
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_selsect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  if(set == null || set.size() == 0){
				  Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show();
				  return;	
			  }
			  // A second guard that repeats the limit kept by the grid click handler.
			  if(set.size() > countImg){ //如果已选择的图片超过最大数量
				  Toast.makeText(context, "目前只能选择"+countImg+"张图片", Toast.LENGTH_SHORT).show();
				  return;
			  }else{
				  ArrayList<String> vlist = new ArrayList<String>();
				  // Walking by index returns paths in grid order, not tap order: taps on 5 then 2
				  // give the paths at 2 and 5.
				  for(int i = 0 ;i <mImgs.size();i++){
					  if(set.contains(i)){
						  
						  // Plain "/" join: directory "dir" and name "a.jpg" give "dir/a.jpg".
						  vlist.add(parentFiles+"/"+mImgs.get(i));
					  }
				  }
				  //填充选择过的列表
				  Intent i = new Intent();
				  i.putStringArrayListExtra("imgs", vlist);
				  setResult(RESULT_OK, i);
				 finish();
			  }
				
			}
		});
		
		
	}
    
     


     private Handler mHandler = new Handler()	{
 	    	public void handleMessage(android.os.Message msg) {
        	
 	    	File f = new File(parentFiles);
			// File.list returns null when the path is not a readable directory, which the next
			// step turns into an empty list.
			String[] names = f.list(new FilenameFilter() {
			    @Override
			    public boolean accept(File dir, String filename) { //过滤出文件
			        // The suffix test is case-sensitive, so "A.JPG" and ".jpeg" files are left
			        // out.
			        if (filename.endsWith(".jpg") || filename.endsWith(".png") ){ //jpg 和 png 照片都可以显示
			            return true;
			        }
			        return false;
			    }
			});
			mImgs = names == null ? new ArrayList<String>() : Arrays.asList(names);
			List<String> sImgs = new ArrayList<String>();
			if (mImgs != null){
				//倒序显示
				for(int i = mImgs.size() -1; i >=0 ;i-- ){
					sImgs.add(mImgs.get(i));
				}
				mImgs = sImgs; //翻转后的图片列表
			}
			
			// The adapter gets the absolute directory path so it can locate each listed name.
			mAdapter = new PictureAdapter(getApplicationContext(),mImgs, f.getAbsolutePath(),true);
			mAdapter.setImgcount(countImg);
			mGirdView.setAdapter(mAdapter);	
 	    	};

    };
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
    	 // Only a RESULT_OK answer to the CROP request is forwarded, returning filePath under
    	 // "filepath"; other results are ignored.
    	 if (resultCode==RESULT_OK && requestCode==CROP) {
    		 data.getData();
    		 new File(filePath);
    		 Intent i = new Intent();
    		 i.putExtra("filepath", filePath);
    		 setResult(RESULT_OK,i);
    		 finish();
    	 }
     }
 	/**
	 * 获取照片列表
	 */
	 private void getImages() {
		 // Without mounted external storage it stops with a toast before showing the progress
		 // dialog.
		 if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		     Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
		     return;
		 }
		 mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		 new Thread(new Runnable() {
		     @Override
		     public void run() {
		         Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		         ContentResolver mContentResolver = MutilePictureChooseActivity.this.getContentResolver();
		         
		         // Selects JPEG and PNG entries, sorted by DATE_MODIFIED ascending.
		         Cursor mCursor = mContentResolver.query(mImageUri, null,
		                 MediaStore.Images.Media.MIME_TYPE + "=? or "
		                         + MediaStore.Images.Media.MIME_TYPE + "=?",
		                new String[] { "image/jpeg", "image/png" },MediaStore.Images.Media.DATE_MODIFIED);
		        
		           while (mCursor.moveToNext()) { //逐条遍历
		               String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));//获取图片的路径，通过游标获得
		               File parentFile = new File(path).getParentFile(); //获取照片的父目录
		               String dirPath = parentFile.getAbsolutePath(); //返回抽象路径名的绝对路径名字符串。
		               // mDirPaths makes each parent directory counted once, however many images
		               // it holds.
		               if(mDirPaths.contains(dirPath))	continue; //如果已经包含了
		               mDirPaths.add(dirPath);
		               // Only .jpg files count here, so a directory holding only .png files counts
		               // as 0.
		               int picSize = parentFile.list(new FilenameFilter() { //得到目录中的文件
		                   @Override
		                   public boolean accept(File dir, String filename) {
		                       return filename.endsWith(".jpg");
		                   }
		               }).length;
		               /*
		                * 记下图片数量最多的父目录
		                */
		               if (picSize > mPicsSize) {
		                   mPicsSize = picSize;
		                   mImgDir = parentFile;
		               }
		           }
		           mCursor.close();
		           mDirPaths = null;
		           // Hands off to mHandler so the grid is rebuilt on the main thread, not on this
		           // worker thread.
		           mHandler.sendEmptyMessage(272);
		     }
		 }).start();
	 }
	 
	
}
