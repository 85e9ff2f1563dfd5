/*
 * Builds a grid with one image cell for each drawable resource id in the shared
 * GlobalVariable.FACES_STATIC_ID array. New cells are inflated once and keep a holder on their
 * tag, so recycled cells skip the view lookup.
 */
package com.ixronix.myspark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.dhjgjt.R;

public class ChatFaceGridAdapter extends BaseAdapter{
	Context context;

	public ChatFaceGridAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count comes from the shared array, so editing that array directly changes how many
		// cells appear.
		return GlobalVariable.FACES_STATIC_ID.length;
	}

	@Override
	public Object getItem(int poition) {
		return GlobalVariable.FACES_STATIC_ID[poition];
	}

	@Override
	public long getItemId(int position) {
		// The drawable id is also the item id, so two equal entries would share an id.
		return GlobalVariable.FACES_STATIC_ID[position];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null){
			view = LayoutInflater.from(context).inflate(R.layout.chat_gv_face, null);
			holder = new ViewHolder();
			holder.ivFace = (ImageView)view.findViewById(R.id.chat_gv_iv_face);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		// This runs for new and recycled cells alike, so a reused cell never shows the previous
		// position's image.
		holder.ivFace.setImageResource(GlobalVariable.FACES_STATIC_ID[position]);
		return view;
	}	
	
	class ViewHolder{
		ImageView ivFace;
	}
}
