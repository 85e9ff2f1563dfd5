package com.ixronix.label;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the labels (app files "label_<name>", written by LabelSaveActivity). Tapping one returns
 * RESULT_OK with its file name in "filename"; a long press edits it; "新建" builds a new one from
 * contacts through LabelCreateActivity.
 */
public class LabelListActivity extends Activity {
	private static final int EDIT = 1;
	private Context context;
	private ListView list;
	private ArrayList<String> files = new ArrayList<String>();
	private List<String> before;
	private String editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_list_activity);
		context = this;
		list = (ListView) findViewById(R.id.list);
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_add)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, LabelCreateActivity.class));
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("filename", files.get(position)));
				finish();
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				editing = files.get(position);
				before = labelFiles();
				Intent i = new Intent(context, LabelSaveActivity.class);
				i.putExtra("filename", editing);
				i.putExtra("title", editing.substring(6));
				startActivityForResult(i, EDIT);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		files.clear();
		files.addAll(labelFiles());
		ArrayList<String> rows = new ArrayList<String>();
		for (String f : files) {
			String names = "";
			try {
				JSONArray jname = new JSONArray(new JSONObject(StringUtil.readFile(f, context)).optString("name"));
				for (int i = 0; i < jname.length(); i++)
					names += (i == 0 ? "" : ",") + jname.optString(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			rows.add(f.substring(6) + "（" + names + "）");
		}
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Saving under a new name writes a new file: the old one goes, so the label is renamed.
		if (requestCode == EDIT && resultCode == RESULT_OK && !before.containsAll(labelFiles()))
			new File(getFilesDir(), editing).delete();
	}

	private List<String> labelFiles() {
		ArrayList<String> l = new ArrayList<String>();
		String[] names = getFilesDir().list();
		if (names != null) {
			Arrays.sort(names);
			for (String n : names)
				if (n.startsWith("label_"))
					l.add(n);
		}
		return l;
	}
}
