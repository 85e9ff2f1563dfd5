/*
 * Collects one or more entries for a form whose fields come from the "template" extra, a JSON
 * array of objects with name, title, type and src. Each entry appends one tappable TextView per
 * field to ll_view, followed by a divider. Each TextView's tag holds the entry index, and tapped
 * values are written into that entry's map in hlist. Fields without a stored type open a free-text
 * InputDialog; fields of type "set" open a pick list. Submit turns the entries into a JSON object
 * that maps each field name to an array of values, and returns it as RESULT_OK with the tag and
 * template extras.
 */
package com.ixronix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.form.InputDialog;
import com.ixronix.myspark.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowArrayTyepActivity extends Activity {
	/**
	 * Maps field name to title; its key set defines the fields, and their display order follows
	 * HashMap iteration order.
	 */
	private HashMap<String, String> hash = new HashMap<String, String>();
	/**
	 * Holds only fields whose type is non-empty and not "text", storing the field's whole JSON
	 * object as a string.
	 */
	private HashMap<String, String> hashtype = new HashMap<String, String>();
	private Context context;
	private String template;
	private String tag;
	private TextView tv_add, tv_submit;
	private LinearLayout ll_view;
	private ImageView iv_back;

	/**
	 * One value map per entry; the index of a map equals the currentItem tag of that entry's
	 * TextViews.
	 */
	private ArrayList<HashMap<String, String>> hlist = new ArrayList<HashMap<String, String>>();

	/**
	 * Always equals hlist.size() after addView returns, because it is incremented only at the end
	 * of addView.
	 */
	private int currentItem = 0;
	
	private View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_submit:
				submit();
				break;
			case R.id.tv_add:
				if(hlist.size() == 0){
					Toast.makeText(context, "请先填写数据后再增加新条目", Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String,String> param = hlist.get(hlist.size()-1);
				// Keys in an entry only ever come from hash, so matching sizes means every field
				// of the last entry is filled. With 3 fields and 2 filled, the toast is shown and
				// no entry is added.
				if(param.size() < hash.size()){
					Toast.makeText(context, "请先填写完整数据后再添加新条目", Toast.LENGTH_SHORT).show();
					return;
				}
				addView();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_array_type_activity);
		context = this;
		template = getIntent().getStringExtra("template");
		tag = getIntent().getStringExtra("tag");
		// Must run before initView, since initView calls addView, which iterates hash.
		jsonParse(template);
		initView();
	}

	private void jsonParse(String str) {
		try {
			JSONArray jarray = new JSONArray(str);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject j = new JSONObject(jarray.optString(i));
				// Duplicate names overwrite each other, so later objects in the template win.
				hash.put(j.optString("name"), j.optString("title"));
				String type = j.optString("type");
				if (!StringUtil.isEmpty(type) && !"text".equals(type)) {
					hashtype.put(j.optString("name"), j.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		Iterator<String> iter = hash.keySet().iterator();
		HashMap<String, String> param = new HashMap<String, String>();
		// The map is registered before the views are built so that the index stored in each tag
		// already points at it.
		hlist.add(param);

		while (iter.hasNext()) {
			final String key = iter.next();
			final String value = hash.get(key);
			final TextView tv = new TextView(context);
			final String jsonstr = hashtype.get(key);
			tv.setBackgroundResource(R.drawable.circle_shape_blue_select);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(StringUtil.dip2px(context, 30),
					StringUtil.dip2px(context, 10),
					StringUtil.dip2px(context, 30),
					StringUtil.dip2px(context, 5));
			tv.setMinHeight(StringUtil.dip2px(context, 40));
			tv.setLayoutParams(lp);
			tv.setText("点击输入"+value);
			tv.setTag(currentItem);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(context.getResources().getColor(R.color.blue_color));
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String type = "";
					String src = "";
					if (!StringUtil.isEmpty(jsonstr)) {
						try {
							JSONObject json = new JSONObject(jsonstr);
							type = json.optString("type");
							src = json.optString("src");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Fields missing from hashtype fall to the input dialog; of the typed fields,
					// only "set" does anything here.
					if ((!StringUtil.isEmpty(jsonstr) && !"text"
							.equals(type))) {
						if ("set".equals(type)) {
							if (!StringUtil.isEmpty(src)) {
								try {
									HashSet<String> set = new HashSet<String>();
									// src is an array of arrays whose inner strings are merged
									// into one HashSet, dropping duplicates. For example,
									// [["a","b"],["b","c"]] gives the three items a, b and c, in
									// no fixed order.
									JSONArray jarray = new JSONArray(src);
									for (int i = 0; i < jarray.length(); i++) {
										JSONArray jj = new JSONArray(jarray
												.optString(i));
										for (int n = 0; n < jj.length(); n++) {
											set.add(jj.optString(n));
										}
									}
									Iterator<String> iter = set.iterator();
									final String[] items = new String[set.size()];
									int indexset = 0;
									while(iter.hasNext()){
										String str = iter.next();
										items[indexset] = str;
										indexset++;
									}
									
									new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											hlist.get((Integer)tv.getTag()).put(key, items[which]);
											tv.setText(items[which]);
										}
									}).create().show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						final InputDialog idialog = new InputDialog(context);
						idialog.setTitle("请输入"+value);
						idialog.setOnInputPositiveListener(
								new InputDialog.OnInputPositiveListener() {

									@Override
									public void click() {
										// Empty input only shows a toast; input equal to the
										// current text closes the dialog without storing anything.
										if(StringUtil.isEmpty(idialog.getInput())){
											Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
											idialog.dismiss();
										}else if(tv.getText().toString().equals(idialog.getInput())){
											idialog.dismiss();
										}else{
											tv.setText(idialog.getInput());
											hlist.get((Integer)tv.getTag()).put(key, idialog.getInput());
											idialog.dismiss();
										}
									}
								}).setOnInputNegativeListener(new InputDialog.OnInputNegativeListener() {
									
									@Override
									public void click() {
										idialog.dismiss();
									}
								}).show();
					}
				}
			});
			ll_view.addView(tv);
		}
		
		// A 1-pixel line with vertical margins separates this entry's fields from the next entry.
		View v = new View(context);
		v.setBackgroundColor(getResources().getColor(R.color.new_blue));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
		lp.setMargins(0, StringUtil.dip2px(context, 5), 0, StringUtil.dip2px(context, 5));
		v.setLayoutParams(lp);
		ll_view.addView(v);
		currentItem++;
	}

	private void initView() {
		tv_add = (TextView) findViewById(R.id.tv_add);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		tv_submit.setOnClickListener(l);
		tv_add.setOnClickListener(l);
		iv_back.setOnClickListener(l);
		addView();
	}

	/**
	 * 构建固定的标准数组，作为返回参数
	 */
	private void submit() {
		ArrayList<String> paramlist = new ArrayList<String>();
		Iterator<String> iter = hash.keySet().iterator();
		JSONObject json = new JSONObject();
		// Each field starts with an empty array, so fields that were never filled still appear in
		// the result.
		while (iter.hasNext()) {
			String key = iter.next();
			paramlist.add(key);
			JSONArray jarray = new JSONArray();
			try {
				json.put(key, jarray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Values are appended in entry order, so an entry missing a field leaves that field's
		// array shorter. For example, {a:1,b:2} and {a:3} give {"a":["1","3"],"b":["2"]}.
		for(int i = 0 ; i < hlist.size(); i++){
			HashMap<String, String> param = hlist.get(i);
			iter = param.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				String value = param.get(key);
				// Never null, because every key in an entry came from hash and was given an array
				// above.
				JSONArray jj = json.optJSONArray(key);
				jj.put(value);
				try {
					json.put(key, jj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Only a single entry with no values is rejected; with two or more entries, the result is
		// returned whatever they contain.
		if(hlist.size() == 1){
			if(hlist.get(0).size() == 0){
				Toast.makeText(context, "请先填写数据", Toast.LENGTH_SHORT).show();
			}else{
				Intent i = new Intent();
				i.putExtra("json", json.toString());
				i.putExtra("tag", tag);
				i.putExtra("template",template);
				this.setResult(RESULT_OK, i);
				finish();
			}
		}else{
			Intent i = new Intent();
			i.putExtra("json", json.toString());
			i.putExtra("tag", tag);
			i.putExtra("template",template);
			this.setResult(RESULT_OK, i);
			finish();
		}

		// finish() does not leave this method, so the log line runs in every branch.
		Log.v("submit", json.toString() + "__");
	}
}
