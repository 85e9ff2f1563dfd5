/*
 * Builds a grid of three fixed cells, each pairing a drawable from files with the caption at the
 * same index in describes. Cells are inflated only when no recycled view is given. Their image and
 * text views are cached in a holder on the view's tag, and both are refilled on every getView
 * call.
 */
package com.ixronix.myspark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

public class ChatFileGridAdapter extends BaseAdapter{
	//图片数组
	int[] files ={R.drawable.chat_photo,R.drawable.chat_camera,R.drawable.chat_file};
	//图片说明数组
	String[] describes = {"图片", "拍照", "文件"};
	
	Context context;
	
	public ChatFileGridAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Only files decides the count, so a caption added to describes alone never appears.
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		// The drawable resource id also serves as the item id.
		return files[position];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null){
			view = LayoutInflater.from(context).inflate(R.layout.chat_gv_file, null);
			holder = new ViewHolder();
			holder.ivFace = (ImageView)view.findViewById(R.id.chat_gv_iv_file);
			holder.tvDescribe = (TextView)view.findViewById(R.id.chat_gv_tv_describe);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		holder.ivFace.setImageResource(files[position]);
		// The caption is reset on every call so a recycled cell cannot keep the previous
		// position's text.
		holder.tvDescribe.setText(describes[position]);
		return view;
	}
	
	class ViewHolder{
		ImageView ivFace;
		TextView tvDescribe;
	}
}
