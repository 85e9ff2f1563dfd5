package com.ixronix.T9;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dial pad. The typed digits match directory contacts (t_ryxx) by mobile or short number and
 * by the keypad digits of the name's pinyin (initials or full); a tap on a match calls its mobile
 * number, the call button calls the typed digits.
 */
public class T9 extends Activity {
	private static final String KEYS = "22233344455566677778889999";
	private TextView tvNumber;
	private ListView lvContacts;
	private final List<Map<String, String>> all = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> shown = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t9_dial);
		tvNumber = (TextView) findViewById(R.id.tv_call_title);
		lvContacts = (ListView) findViewById(R.id.contactList);
		loadContacts();
		adapter = new SimpleAdapter(this, shown, android.R.layout.simple_list_item_2,
				new String[] { "XM", "CH" }, new int[] { android.R.id.text1, android.R.id.text2 });
		lvContacts.setAdapter(adapter);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				call(shown.get(position).get("CH"));
			}
		});
		int[] keys = { R.id.dialNum0, R.id.dialNum1, R.id.dialNum2, R.id.dialNum3, R.id.dialNum4,
				R.id.dialNum5, R.id.dialNum6, R.id.dialNum7, R.id.dialNum8, R.id.dialNum9,
				R.id.dialx, R.id.dialj };
		for (int i = 0; i < keys.length; i++) {
			final String key = i < 10 ? String.valueOf(i) : (i == 10 ? "*" : "#");
			findViewById(keys[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setNumber(tvNumber.getText().toString() + key);
				}
			});
		}
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = tvNumber.getText().toString();
				if (s.length() > 0) {
					setNumber(s.substring(0, s.length() - 1));
				}
			}
		});
		findViewById(R.id.iv_dial_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tvNumber.getText().length() > 0) {
					call(tvNumber.getText().toString());
				}
			}
		});
		setNumber("");
	}

	private void loadContacts() {
		MyDB dba = new MyDB(this);
		MyDB.open();
		try {
			Cursor c = dba.getContacts(new String[] { "XM", "CH", "DH", "JP", "QP" }, null, null, null);
			while (c.moveToNext()) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("XM", c.getString(0));
				m.put("CH", c.getString(1));
				m.put("DH", c.getString(2) == null ? "" : c.getString(2));
				m.put("JP", toKeys(c.getString(3)));
				m.put("QP", toKeys(c.getString(4)));
				all.add(m);
			}
			c.close();
		} finally {
			MyDB.close();
		}
	}

	/** The keypad digits of the letters of s (other characters are dropped). */
	static String toKeys(String s) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			for (char ch : s.toLowerCase().toCharArray()) {
				if (ch >= 'a' && ch <= 'z') {
					sb.append(KEYS.charAt(ch - 'a'));
				}
			}
		}
		return sb.toString();
	}

	private void setNumber(String digits) {
		tvNumber.setText(digits);
		shown.clear();
		if (digits.length() > 0) {
			for (Map<String, String> m : all) {
				if (m.get("CH").contains(digits) || m.get("DH").contains(digits)
						|| m.get("JP").startsWith(digits) || m.get("QP").startsWith(digits)) {
					shown.add(m);
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void call(String number) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}
}
