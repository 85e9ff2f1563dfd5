/*
 * View holder for one paper list row. It looks up the icon, title and time views inside the row's
 * menu layout once, and refreshUI later fills them from a PaperItemBean. The type string picks
 * which built-in icon is shown when an item has no image path.
 */
package com.ixronix.dhjgjt;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.Picture.ImageLoader;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.newUI.PaperItemBean;

public class PaperMenuHolder {
	
	public ImageView iv_icon1;
	public TextView tv_title1, tv_time1;
	LinearLayout rlMenu1;
	String type;
	ImageLoader mloader;

	/**
	 * A null convertView leaves every field unset, so refreshUI needs a holder that was built from
	 * a real row view.
	 */
	public PaperMenuHolder(View convertView, String type) {
		if(convertView!=null)
		{
			mloader=ImageLoader.getInstance();
			this.type=type;
			rlMenu1 = (LinearLayout) convertView.findViewById(R.id.i_menu_onen);
			iv_icon1 = (ImageView) rlMenu1.findViewById(R.id.iv_icon);
			tv_title1 = (TextView) rlMenu1.findViewById(R.id.tv_title);
			tv_time1 = (TextView) rlMenu1.findViewById(R.id.tv_time);
			rlMenu1.setOnClickListener(onMenuClickListener);
		}
		
	}
	
	public void refreshUI(PaperItemBean paper)
	{
		iv_icon1.setScaleType(ImageView.ScaleType.FIT_XY);
		tv_title1.setText(paper.getTitle());
		// The loader is asked for the path first. For an empty path, the drawable set just after
		// it puts a type-specific icon in place instead.
		mloader.loadImage(paper.getPath(), iv_icon1);
		if("".equals(paper.getPath())){
			if(type.equals("CMTNULL1")){//内部资讯
				iv_icon1.setImageResource(R.drawable.nbzx);
			}else if (type.equals("CMTNULL4")) {//市场动态
				iv_icon1.setImageResource(R.drawable.scdt);
			}else if (type.equals("CMTNULL5")) {//政务信息
				iv_icon1.setImageResource(R.drawable.zwxx);
			} else {
				iv_icon1.setImageResource(R.drawable.notification_icon);
			}
		}
		String catalog = StringUtil.dateToolSimple(paper.getTime());
		// Drops the first five characters of the formatted date, so the row shows the shorter
		// remainder.
		catalog = catalog.substring(5, catalog.length());
		tv_time1.setText(catalog);
		tv_title1.setTextSize(16);
	}
	
	View.OnClickListener onMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		}
	};
	
}
