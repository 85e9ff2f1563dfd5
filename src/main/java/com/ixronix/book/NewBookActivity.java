/*
 * Hosts the local and online book screens as two tabs and switches between them with two custom
 * text buttons instead of the tab indicators. The local tab is added first and so has index 0, and
 * the online tab has index 1; the button handler relies on that order when it calls setCurrentTab.
 * One click listener is shared by both buttons and the back image and branches on the view id.
 * Each button swaps the green and grey styling between the two labels.
 */
package com.ixronix.book;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.StatisticsUtil;

@SuppressWarnings("deprecation")
public class NewBookActivity extends TabActivity 
{
	public static final String TAB_ONLINEBOOK = "tab_onlinebook";
	public static final String TAB_LOCALBOOK = "tab_localbook";
	ImageView iv1,iv2;
	TextView tv1,tv2;
	LinearLayout ll1,ll2;
	ImageView back;
	
	private TabHost tabHost;
	private Context context;
	private StatisticsUtil statistics;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booktabs);
		context = this;
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
   		// Added first so its index is 0, which init and the click handler use alongside the tag.
   		tabHost.addTab(tabHost.newTabSpec(TAB_LOCALBOOK).setIndicator(TAB_LOCALBOOK).setContent(
					new Intent(this, LocalBook.class)));
   		// Added second, so setCurrentTab(1) selects it.
   		tabHost.addTab(tabHost
					.newTabSpec(TAB_ONLINEBOOK)
					.setIndicator(TAB_LOCALBOOK)
					.setContent(new Intent(this, OnlineBookActivity.class)));
   		statistics = new StatisticsUtil(this, "dhtxl_com.tzgg.Library", "");
   		init();
	}
	
	public void init(){
		tv1 = (TextView) findViewById(R.id.book_tv_button1);
		tv2 = (TextView) findViewById(R.id.book_tv_button2);
		back = (ImageView) findViewById(R.id.book_iv_back);
		// Starts on the local tab, selected both by index and by tag.
		tabHost.setCurrentTab(0);
		tabHost.setCurrentTabByTag(TAB_LOCALBOOK);
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.book_iv_back:
					// Closes the screen with a slide-out-to-the-right exit animation; the enter
					// animation argument 0 means none.
					finish();
					overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
					break;
				// Highlights the first button in green with white text, greys the second, then
				// shows the local tab.
				case R.id.book_tv_button1:
					tv1.setTextColor(getResources().getColor(R.color.white));
					tv1.setBackgroundResource(R.color.new_green);
					tv2.setTextColor(getResources().getColor(R.color.black));
					tv2.setBackgroundColor(getResources().getColor(R.color.grey_bg));
					
					tabHost.setCurrentTabByTag(TAB_LOCALBOOK);
					tabHost.setCurrentTab(0);
					break;
				// Mirror of the first button: highlights the second label and shows the online tab
				// at index 1.
				case R.id.book_tv_button2:
					tv1.setTextColor(getResources().getColor(R.color.black));
					tv1.setBackgroundResource(R.color.grey_bg);
					tv2.setTextColor(getResources().getColor(R.color.white));
					tv2.setBackgroundColor(getResources().getColor(R.color.new_green));
					
					tabHost.setCurrentTabByTag(TAB_ONLINEBOOK);
					tabHost.setCurrentTab(1);
					
					Log.v("tab", "onlinebook");
					break;

				default:
					break;
				}
				
			}
		};
		tv1.setOnClickListener(l);
		tv2.setOnClickListener(l);
		back.setOnClickListener(l);
	}
    
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }

	
}
