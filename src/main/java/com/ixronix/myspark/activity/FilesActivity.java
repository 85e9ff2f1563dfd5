package com.ixronix.myspark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks one file from external storage. Folders open in place, the first row goes up a level,
 * and a file returns RESULT_OK with its path in the "filepath" extra.
 */
public class FilesActivity extends Activity {
	private TextView tv_title;
	private ListView list;
	private File dir;
	private ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_activity);
		tv_title = (TextView) findViewById(R.id.tv_title);
		list = (ListView) findViewById(R.id.list);
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					show(f);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("filepath", f.getAbsolutePath()));
					finish();
				}
			}
		});
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File d) {
		dir = d;
		tv_title.setText(d.getAbsolutePath());
		files.clear();
		ArrayList<String> names = new ArrayList<String>();
		File up = d.getParentFile();
		if (up != null && !d.equals(Environment.getExternalStorageDirectory())) {
			files.add(up);
			names.add("..");
		}
		File[] fs = d.listFiles();
		if (fs != null) {
			Arrays.sort(fs);
			for (File f : fs) {
				if (f.getName().startsWith("."))
					continue;
				files.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
