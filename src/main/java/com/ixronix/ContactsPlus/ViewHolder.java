/*
 * Holds public references to one list row's text, image and layout views, plus that row's
 * MyContacts entry and favorite flag; it has no behavior of its own.
 */
package com.ixronix.ContactsPlus;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {

	public TextView mName;
	public TextView mNumber;
	public MyContacts mMyContacts;
	public ImageView ivDial;
	public ImageView ivSMS;
	public ImageView iv_favorite;
	public ImageView img;
	public boolean is_favorite;
	public TextView tv_catalog;
	public TextView tv_bmmc;
	public RelativeLayout llItem;
	// 行政区域
	public TextView tv_qy;
}
