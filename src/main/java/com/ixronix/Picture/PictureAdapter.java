/*
 * Grid adapter for one folder's images, wrapping each file name in a PicBean with an unselected
 * flag. Each cell shows a placeholder and then asks the shared ImageLoader to fill the ImageView
 * from dirPath plus the name. In multi-select mode each cell also shows a checkbox reflecting that
 * PicBean's isSelect. Item ids are the positions.
 */
package com.ixronix.Picture;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	private Context mContext;

	private String mDirPath;

	public List<PicBean> mData = new ArrayList<PicBean>();

	private LayoutInflater mInflater;

	private ImageLoader mImageLoader;

	private int countImg = 9;

	private boolean isMutil = false;

	private HashSet<Integer> hashset = new HashSet<Integer>();

	/**
	 * Single-select constructor; the checkbox stays hidden and the loader is requested with 3 and
	 * LIFO.
	 */
	public PictureAdapter(Context context, List<String> mData, String dirPath) {
		super();
		this.mContext = context;

		for (int i = 0; i < mData.size(); i++) {
			PicBean pb = new PicBean();
			pb.isSelect = false;
			pb.path = mData.get(i);
			this.mData.add(pb);
		}
		this.mDirPath = dirPath;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	/**
	 * Multi-select variant, identical except that it stores isMutil and requests the loader with 1
	 * instead of 3.
	 */
	public PictureAdapter(Context context, List<String> mData, String dirPath,
			boolean isMutil) {
		super();
		this.mContext = context;

		for (int i = 0; i < mData.size(); i++) {
			PicBean pb = new PicBean();
			pb.isSelect = false;
			pb.path = mData.get(i);
			this.mData.add(pb);
		}
		this.mDirPath = dirPath;
		this.isMutil = isMutil;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance(1, ImageLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		Log.v("getItemId", "position:" + position);
		return position;
	}

	public void setImgcount(int count) {
		this.countImg = count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.grid_item, parent, false);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.id_item_image);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_box);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The checkbox is set from the data each time because recycled cells keep the previous
		// row's checked state; single-select hides it with GONE so it takes no space.
		if (isMutil) {
			holder.cb.setVisibility(View.VISIBLE);
			holder.cb.setChecked(mData.get(position).isSelect);
		} else {
			holder.cb.setVisibility(View.GONE);
		}

		// Reset before loading so a recycled cell does not show the previous row's picture while
		// the new one is still loading.
		holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);

		mImageLoader.loadImage(mDirPath + "/" + mData.get(position).path,
				holder.mImageView);

		return convertView;

	}

	public HashSet<Integer> getHashSet() {
		return hashset;
	}

	public final class ViewHolder {
		ImageView mImageView;
		CheckBox cb;
	}
}
