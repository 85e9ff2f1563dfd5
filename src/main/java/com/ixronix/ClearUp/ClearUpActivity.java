/*
 * Shows a two-entry menu of duplicate-cleanup modes. Picking the first entry opens
 * ClearUpDetailActivity, any other entry only shows a short "not available" toast, and the back
 * image closes the screen.
 */
package com.ixronix.ClearUp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ClearUpActivity extends ListActivity implements AdapterView.OnItemClickListener {
	/**
	 * The array order of these labels is the index that onItemClick switches on, so reordering
	 * them changes which entry launches the detail screen.
	 */
	String[] names = { "姓名重复","电话号码重复"};
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clearup_activity);
		// Kept so the adapter and the click listener, which run later from inner classes, can
		// inflate views and start activities.
		context = this;
		ListView listView = getListView();
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.clearup_iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int index, long id) {
		// Index 0 is the name-duplicate entry; index 1, the phone-number entry, falls to default.
		switch (index) {
		case 0:
			Intent intent0 = new Intent(context,ClearUpDetailActivity.class);
			startActivity(intent0);
			break;
		default:
			Toast.makeText(context, "暂时无法提供此功能！", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	class MyAdapter extends BaseAdapter {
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
			ViewHolder viewHolder = null;
			// Recycled rows already carry their holder in the tag, so only new rows are inflated
			// and looked up.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.clearup_lv_item, null);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.clearup_lv_tv_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(names[position]);

			return convertView;
		}

	}

	class ViewHolder {
		TextView tvName;
	}

}
