/*
 * Shows the R.layout.wechat screen; its back icon closes the activity with a slide-out animation.
 */
package com.ixronix.dhjgjt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SinopecWechatActivity extends Activity {
	private Context context;
	ImageView iv_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		context = this;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Must follow finish(); the 0 gives the revealed screen no enter animation.
				overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
			}
		});

	}


}
