/*
 * Lets the user pick up to three months from a twelve-cell grid, moving between years, and then
 * shows a salary comparison table for those months. Selections live in hash (key to selected flag)
 * and hashset (keys still to fetch), both keyed by the year text followed by a two-digit month.
 * The compare button clears the previous table and calls getData, which posts one request per
 * selected month and calls itself again from each completion callback until hashset is empty.
 * jsonParse fills tlist (row labels in first-seen order) and contenthash (one label-to-value map
 * per month), from which getData builds a label column and one value column per month.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalaryCompareActivity extends Activity {

	private TextView tv_show;

	private ImageView iv_back, iv_last, iv_next;

	/**
	 * Tracks whether the ll_date panel is treated as open; it starts true, and the back key,
	 * tv_select, ll_date and tv_compare all change it.
	 */
	private boolean isShow = true;

	private Context context;

	private ArrayList<MonthBean> mlist = new ArrayList<MonthBean>();
	/**
	 * Selection state per year+month key, e.g. "2024" + "03" gives "202403": true while selected,
	 * false after being deselected, and an absent key counts as unselected. Cleared on compare so
	 * the grid loses its highlights.
	 */
	private HashMap<String, Boolean> hash = new HashMap<String, Boolean>();

	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	private GridView grid;
	private MyAdapter adapter;

	private TextView tv_year, tv_select;
	private TextView tv_compare;

	private LinearLayout ll_date, ll_title, ll_content;

	private HashSet<String> yearset = new HashSet<String>();

	/**
	 * Number of keys currently selected across all years; selectItem refuses a new selection once
	 * it reaches 3.
	 */
	private int selectCount = 0;

	/**
	 * Keys still to be requested; selectItem adds and removes them, and getData removes one per
	 * request until it is empty.
	 */
	private HashSet<String> hashset = new HashSet<String>();

	/**
	 * Row labels already seen, so that tlist receives each label only once.
	 */
	private HashSet<String> titlehash = new HashSet<String>();
	/**
	 * Month key to that month's label-to-value map; its size sets the number of value columns and
	 * so the column width.
	 */
	private HashMap<String, HashMap<String, String>> contenthash = new HashMap<String, HashMap<String, String>>();

	private ParamMng params;

	/**
	 * Row labels in the order first met, starting with the time row; both getView methods walk it,
	 * so every column has the same rows in the same order.
	 */
	private ArrayList<String> tlist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salary_compare_activity);
		context = this;

		// Prepared before any click so that getData can read m_jtbm and GetPhoneNumber().
		params = new ParamMng(context);

		params.init();
		params.refresh();

		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_year = (TextView) findViewById(R.id.tv_year);
		grid = (GridView) findViewById(R.id.gridview);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		tv_select = (TextView) findViewById(R.id.tv_select);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_last = (ImageView) findViewById(R.id.iv_last);
		tv_compare = (TextView) findViewById(R.id.tv_compare);

		// Starts on the year from StringUtil.getYear(); every selection key is built from this
		// text, so iv_last and iv_next change which keys the grid shows.
		tv_year.setText(StringUtil.getYear() + "");
		selectItem("");
		adapter = new MyAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onitem);
		iv_next.setOnClickListener(clickListener);
		iv_last.setOnClickListener(clickListener);
		tv_select.setOnClickListener(clickListener);
		tv_compare.setOnClickListener(clickListener);
		tv_show.setOnClickListener(clickListener);
		ll_date.setOnClickListener(clickListener);
		iv_back.setOnClickListener(clickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the ll_date panel if it is open; only a second back, with the panel
		// closed, leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShow) {
				Animation ani = AnimationUtils.loadAnimation(context, R.anim.close_anima);
				ll_date.startAnimation(ani);
				isShow = false;
				ll_date.setVisibility(View.GONE);
			} else {
				finish();
				overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_select:
				if (isShow) {
					Animation ani = AnimationUtils.loadAnimation(context, R.anim.close_anima);
					ll_date.startAnimation(ani);
					ll_date.setVisibility(View.GONE);
					isShow = false;
				} else {
					Animation ani = AnimationUtils.loadAnimation(context, R.anim.open_anima);
					ll_date.startAnimation(ani);
					ll_date.setVisibility(View.VISIBLE);
					isShow = true;
				}
				break;
			// Tapping the panel closes it with the close animation; reopening from here skips the
			// open animation.
			case R.id.ll_date:
				if (isShow) {
					Animation ani = AnimationUtils.loadAnimation(context, R.anim.close_anima);
					ll_date.startAnimation(ani);
					ll_date.setVisibility(View.GONE);
					isShow = false;
				} else {
					ll_date.setVisibility(View.VISIBLE);
					isShow = true;
				}
				break;
			case R.id.iv_last:
				// The year moves by one; the adapter refresh redraws highlights for the new year's
				// keys, while selections made in other years stay in hash and hashset and still
				// count toward the limit.
				int lastYear = Integer.parseInt(tv_year.getText().toString());
				tv_year.setText((lastYear - 1) + "");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			case R.id.iv_next:
				int nextYear = Integer.parseInt(tv_year.getText().toString());
				tv_year.setText((nextYear + 1) + "");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			case R.id.tv_compare:
				// Earlier results are wiped before fetching, since jsonParse only appends to
				// tlist, titlehash and contenthash; without this, rows and columns from the
				// previous comparison would mix in. hash is cleared so the grid highlights reset,
				// but hashset is left alone because getData consumes it.
				ll_content.removeAllViews();
				ll_title.removeAllViews();
				hash.clear();
				titlehash.clear();
				tlist.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				contenthash.clear();
				Animation closeAni = AnimationUtils.loadAnimation(context, R.anim.close_anima);
				ll_date.startAnimation(closeAni);
				ll_date.setVisibility(View.GONE);
				isShow = false;
				// Resetting the count matches the cleared hash, so three new months can be picked.
				selectCount = 0;
				getData();

				break;
			// Hides the full-text popup that a table cell tap opened; execution falls through to
			// default, which only breaks.
			case R.id.tv_show:
				tv_show.setVisibility(View.GONE);

			default:
				break;
			}
		}
	};

	/**
	 * Always twelve cells; a cell is highlighted only when hash maps the shown year plus its month
	 * to true, so the same cell can be selected in one year and plain in another.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			HolderView holder;
			// Views are inflated once and reused through the holder stored in the tag.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.month_item, null);
				holder = new HolderView();
				holder.tv_month = (TextView) v.findViewById(R.id.tv_month);
				v.setTag(holder);
			} else
				holder = (HolderView) v.getTag();
			holder.tv_month.setText(months[position] + " 月");

			String str = tv_year.getText().toString() + months[position];
			if (hash.containsKey(str)) {
				if (hash.get(str)) {
					holder.tv_month.setBackgroundColor(context.getResources().getColor(R.color.blue_color));
					holder.tv_month.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					holder.tv_month.setBackgroundColor(context.getResources().getColor(R.color.white));
					holder.tv_month.setTextColor(context.getResources().getColor(R.color.black));
				}

			} else {
				holder.tv_month.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.tv_month.setTextColor(context.getResources().getColor(R.color.black));
			}

			return v;
		}

	}

	private class HolderView {
		private TextView tv_month;

	}

	/**
	 * Toggles one month of the shown year. A selected key is deselected and counted down;
	 * otherwise the key is added only while fewer than three are selected, e.g. with 3 chosen, a
	 * fourth tap shows a toast saying at most three months can be compared and changes nothing.
	 */
	private void selectItem(int index) {
		String str = tv_year.getText().toString() + months[index];
		if (hash.containsKey(str)) {
			if (hash.get(str)) {
				hashset.remove(str);
				hash.put(str, false);
				selectCount--;
			} else if (selectCount > 2) {
				Toast.makeText(context, "至多选择三个月份的工资比较！", Toast.LENGTH_SHORT).show();
			} else {
				hashset.add(str);
				hash.put(str, true);
				selectCount++;
			}
		} else {
			if (selectCount > 2) {
				Toast.makeText(context, "至多选择三个月份的工资比较！", Toast.LENGTH_SHORT).show();
			} else {
				hashset.add(str);
				hash.put(str, true);
				selectCount++;
			}

		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds mlist with a MonthBean for each month of the shown year, marking the one equal to
	 * month; initView passes an empty string, which matches no month.
	 */
	private void selectItem(String month) {
		mlist.clear();
		for (int i = 0; i < months.length; i++) {
			MonthBean mb = new MonthBean();
			mb.setMonth(months[i]);
			mb.setYear(tv_year.getText().toString());
			if (months[i].equals(month))
				mb.setSelect(true);
			else
				mb.setSelect(false);
			mlist.add(mb);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Returns any one key from hashset, in HashSet iteration order, or an empty string when it is
	 * empty; the log line reports how many keys remain.
	 */
	private String getFirstSet() {
		String str = "";
		Iterator<String> iterator = hashset.iterator();
		while (iterator.hasNext()) {
			str = iterator.next();
			break;
		}
		Log.v("hast select-->", hashset.size() + "  " + str + "__");
		return str;
	}

	// Requests the selected months one by one; once none are left, builds the comparison table.
	private void getData() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ";
		Map<String, String> param = new HashMap<String, String>();
		param.put("ACTION", "GET_GZD");
		param.put("JTBM", params.m_jtbm);
		param.put("GNBM", "gzd");
		// time is final so the callback parses the response under the month it was requested for.
		final String time = getFirstSet();
		param.put("ZWYF", time);
		param.put("CX", params.GetPhoneNumber());
		// The callback runs whether or not the request succeeds and re-enters getData, so the next
		// month is fetched only after this one finishes; a failed or null response adds no column
		// for that month.
		MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if (isSuccess && null != object) {
					Log.v("gzd-->", object.toString());
					jsonParse(time, object.toString());

				}
				getData();
			}
		});
		// An empty hashset ends the chain: the label column goes into ll_title and one column per
		// month goes into ll_content. contenthash is a HashMap, so month columns come out in no
		// fixed order.
		if (hashset.size() == 0) {

			ll_title.addView(getView());

			Iterator<String> it = contenthash.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Log.v("contentHash:", key + "__" + contenthash.size() + "  " + tlist.size());
				ll_content.addView(getView(contenthash.get(key)));
			}
		} else {
			// The key is removed before posting so the next getData call picks a different month;
			// e.g. with three months this posts three times and renders on the fourth call.
			hashset.remove(time);
			mnp.doPost(url, param, this);
		}
	}

	/**
	 * Builds one value column: a vertical stack of cells, one per tlist label, each showing this
	 * month's value, or blank when the month lacks that label.
	 */
	private LinearLayout getView(final HashMap<String, String> hashmap) {
		final LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int widht = StringUtil.getScreenWidth(context);
		// Cells are 120dp wide unless all columns (the months plus the label column) fit the
		// screen, in which case they share its width: e.g. 3 months at 2x density give 240px * 4 =
		// 960 < 1080, so w = 1080 / 4 = 270px.
		int temp_widht = StringUtil.dip2px(context, 120) * (contenthash.size() + 1);
		int w = StringUtil.dip2px(context, 120);
		if (temp_widht < widht) {
			w = widht / (contenthash.size() + 1);
		}
		for (int i = 0; i < tlist.size(); i++) {

			final TextView tv_text = new TextView(context);
			tv_text.setTextSize(14);
			LinearLayout.LayoutParams tparam = new LinearLayout.LayoutParams(w, StringUtil.dip2px(context, 40));
			tv_text.setLayoutParams(tparam);
			tv_text.setGravity(Gravity.CENTER);
			tv_text.setTextColor(getResources().getColor(R.color.white));
			tv_text.setEllipsize(TextUtils.TruncateAt.END);
			tv_text.setSingleLine(true);
			tv_text.setPadding(5, 0, 5, 0);
			// Rows alternate colours by index, so label and value cells in the same row match.
			if (i % 2 == 0) {
				tv_text.setBackgroundColor(getResources().getColor(R.color.blue_color1));
			} else
				tv_text.setBackgroundColor(getResources().getColor(R.color.blue_color));

			if (hashmap.containsKey(tlist.get(i))) {
				tv_text.setText(hashmap.get(tlist.get(i)));
			} else
				tv_text.setText("");
			// Cells are single-line and ellipsized, so a tap shows the full text in tv_show.
			tv_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_show.setVisibility(View.VISIBLE);
					tv_show.setText(tv_text.getText().toString());
				}
			});
			ll.addView(tv_text);
		}

		return ll;
	}

	/**
	 * Builds the label column with the same width rule, row height and colours as the value
	 * columns so that rows line up.
	 */
	private LinearLayout getView() {
		final LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		Iterator<String> it = titlehash.iterator();
		int widht = StringUtil.getScreenWidth(context);
		int temp_widht = StringUtil.dip2px(context, 120) * (contenthash.size() + 1);
		int w = StringUtil.dip2px(context, 120);
		if (temp_widht < widht) {
			w = widht / (contenthash.size() + 1);
		}
		for (int i = 0; i < tlist.size(); i++) {

			final TextView tv_text = new TextView(context);
			tv_text.setTextSize(14);
			LinearLayout.LayoutParams tparam = new LinearLayout.LayoutParams(w, StringUtil.dip2px(context, 40));
			tv_text.setLayoutParams(tparam);
			tv_text.setGravity(Gravity.CENTER);
			tv_text.setTextColor(getResources().getColor(R.color.white));
			tv_text.setEllipsize(TextUtils.TruncateAt.END);
			tv_text.setSingleLine(true);
			tv_text.setPadding(5, 0, 5, 0);
			if (i % 2 == 0) {
				tv_text.setBackgroundColor(getResources().getColor(R.color.blue_color1));
			} else
				tv_text.setBackgroundColor(getResources().getColor(R.color.blue_color));
			tv_text.setText(tlist.get(i));

			tv_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_show.setVisibility(View.VISIBLE);
					tv_show.setText(tv_text.getText().toString());
				}
			});
			ll.addView(tv_text);
		}

		return ll;
	}

	/**
	 * Parses one month's response into contenthash under time. The time label is added to tlist
	 * once, before any other, so it is always the first row.
	 */
	private void jsonParse(String time, String str) {
		if (!titlehash.contains("时间")) {
			tlist.add("时间");
		}
		titlehash.add("时间");
		try {
			JSONObject json = new JSONObject(str);
			// On success, MSG.items holds [label, value] pairs; each pair becomes a cell, and
			// unseen labels are appended to tlist. The local hash here is this month's column, not
			// the selection map field.
			if (json.optBoolean("SUCCESS")) {
				JSONObject jsonMsg = json.optJSONObject("MSG");
				JSONArray jsonData = new JSONArray(jsonMsg.getString("items"));
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("时间", time);
				for (int i = 0; i < jsonData.length(); i++) {
					JSONArray jsonArray = jsonData.getJSONArray(i);
					String key = jsonArray.getString(0);
					String value = jsonArray.getString(1);

					hash.put(key, value);
					if (!titlehash.contains(key)) {
						tlist.add(key);
					}
					titlehash.add(key);
				}
				contenthash.put(time, hash);
			} else {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("时间", time);
				contenthash.put(time, hash);
			}

		} catch (JSONException e) {
			// A parse error leaves this month without a column; the chain still continues because
			// the callback calls getData regardless.
			e.printStackTrace();
		}
	}
}
