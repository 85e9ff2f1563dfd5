/*
 * Screen listing three fixed links, each with a name, icon and URL kept in parallel arrays indexed
 * by row position. MyAdapter draws the rows with alternating backgrounds, and a tap opens
 * CompanyActivity with that row's URL. Leaving through the back icon or the back key finishes the
 * activity with a slide-out animation.
 */
package com.ixronix.ContactsPlus;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.StatisticsUtil;

public class MarketingActivity extends ListActivity implements AdapterView.OnItemClickListener{
	

	Context context;
	/**
	 * names, urls and views must stay the same length, since getCount uses names.length while
	 * getView and onItemClick index views and urls with the same position.
	 */
	String[] names = {"示例公司","示例新闻网","示例网上营业厅"};
	String[] urls = {
		"http://www.company.example/","http://news.company.example/","http://sales.company.example/",
		};
	int[] views = {R.drawable.ic_contactsplus,R.drawable.ic_contactsplus,R.drawable.ic_contactsplus};
	/**
	 * Only two entries, chosen by row parity in getView.
	 */
	int[] resId = {R.color.new_gray,R.color.new_gray};

	private StatisticsUtil statistics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketing_activity);
		
		context = this;
		
		ImageView ivBack = (ImageView) findViewById(R.id.marketing_iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
			}
		});
		ListView listView = getListView();
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
		}
		// The back key is still passed to the superclass after finish, so its default handling
		// runs as well.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position>3){
			switch (position) {
			case 4:
			{
				Intent intent=new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/person");
				// This second setType overwrites the first, so the pick intent asks for the
				// contact directory type; its result comes back with request code 15.
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, 15);
				statistics = new StatisticsUtil(
						MarketingActivity.this,
						"dhtxl" + "_com.tele", "");
				statistics.start();
				break;
			}
			default:
				break;
			}
		}else{
			// Row position selects the URL directly, e.g. tapping row 1 sends urls[1]; count=false
			// and the action tag travel with it for CompanyActivity to read.
			Intent intent = new Intent(context,CompanyActivity.class);
			intent.putExtra("URL", urls[position]);
			intent.putExtra("count", false);
			intent.putExtra("action","dhtxl"+"_com.tzgg.MoreApp");
			startActivity(intent);
		}
	}
	
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return names.length;
		}
		@Override
		public Object getItem(int position) {
			return names[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null==convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.marketing_lv_item, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder.tvName = (TextView) convertView.findViewById(R.id.marketing_lv_tv_name);
				holder.ivView = (ImageView) convertView.findViewById(R.id.marketing_lv_iv_view);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Even rows use resId[0] and odd rows resId[1]; e.g. row 2 gets resId[0] and row 1
			// gets resId[1].
			if(position%2==0){
				holder.ll.setBackgroundResource(resId[0]);
			}else{
				holder.ll.setBackgroundResource(resId[1]);
			}
			holder.tvName.setText(names[position]);
			holder.ivView.setImageResource(views[position]);
			return convertView;
		}
	}
	
	class ViewHolder{
		LinearLayout ll;
		TextView tvName;
		ImageView ivView;
	}
}
