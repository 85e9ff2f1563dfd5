package com.ixronix.ContactsPlus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.newUI.NotificationByNetActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The notice detail under the name the notice lists start it by (extras "tzlx", "AID"):
 * the same screen as NotificationByNetActivity, which fetches the notice by its AID. Its
 * "收藏" keeps the notice in the favourites file "jarraycollect" ([{"aid":..}], as the
 * favourites list reads it) or takes it out again.
 */
public class notifyInfoActivity extends NotificationByNetActivity {
	private String aid;
	private TextView tv_collect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("AID");
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect.setText(indexOf(read()) >= 0 ? "已收藏" : "收藏");
		tv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray kept = read();
				JSONArray out = new JSONArray();
				int at = indexOf(kept);
				for (int i = 0; i < kept.length(); i++) {
					if (i != at) {
						out.put(kept.opt(i));
					}
				}
				try {
					if (at < 0) {
						out.put(new JSONObject().put("aid", aid));
					}
					StringUtil.writeFile("jarraycollect", out.toString(), notifyInfoActivity.this);
					tv_collect.setText(at < 0 ? "已收藏" : "收藏");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private JSONArray read() {
		try {
			String str = StringUtil.readFile("jarraycollect", this);
			if (!StringUtil.isEmpty(str)) {
				return new JSONArray(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	private int indexOf(JSONArray kept) {
		for (int i = 0; i < kept.length(); i++) {
			JSONObject j = kept.optJSONObject(i);
			if (j != null && j.optString("aid").equals(aid)) {
				return i;
			}
		}
		return -1;
	}
}
