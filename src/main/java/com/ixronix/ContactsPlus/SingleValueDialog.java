/*
 * Shows a borderless dialog with a list of strings, each shown with a unit suffix, and closes as
 * soon as one is tapped. The tapped raw string is left in the public results field for the caller
 * to read after dismissal. The inner adapter reads the same items array and unit that the
 * constructor stores, so both must be set before the list is first drawn.
 */
package com.ixronix.ContactsPlus;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

public class SingleValueDialog extends Dialog{
	Context context;
	View v;
	String[] items;
	ListView listview;
	String unit;
	/**
	 * Stays the empty string if the dialog is dismissed without a tap, so callers can test for ""
	 * to detect no selection.
	 */
	public String results = "";
	public SingleValueDialog(Context context,String[] item,String unit) {
		super(context);
		this.context = context;
		this.items = item;
		this.unit = unit;
		// Inflated with no parent because the view becomes the dialog's whole content through
		// setContentView below.
		v = LayoutInflater.from(context).inflate(R.layout.single_value_dialog, null);
		
		listview = (ListView) v.findViewById(R.id.listview);
		listview.setAdapter(new MyAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long arg3) {
				// Stores the item without the unit, e.g. items {"5","10"} with unit "min" displays
				// "10min" but a tap on it leaves results as "10".
				results = items[position];
				SingleValueDialog.this.dismiss();
			}
		});
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(v);
		
	}
	class ViewHolder {
		TextView tvValue;
		public ViewHolder() {
			tvValue = new TextView(context);
			tvValue.setTextColor(context.getResources().getColor(R.color.black));
			tvValue.setTextSize(16);
		}
	}
	/**
	 * Row positions map one-to-one onto the items array, and each row's id is its index.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return items.length;
		}
		@Override
		public Object getItem(int position) {
			return items[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its holder as the tag, so only new rows are inflated
			// and have the TextView looked up.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.single_value_dialog_item, null);
				viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(viewHolder);
			}else {
				viewHolder =(ViewHolder) convertView.getTag();
			}
			// The unit is appended on every bind, so a recycled row always shows the text for its
			// current position.
			viewHolder.tvValue.setText(items[position]+unit);
			return convertView;
		}
	}
}
