package com.ixronix.Picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择一张图片: the pictures of the folder "dir", newest name first; a tap returns its path as
 * "filepath".
 */
public class PictureChooseActivity extends Activity {
	private List<String> mImgs = new ArrayList<String>();
	private String parentFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_choose_one);
		parentFiles = getIntent().getStringExtra("dir");
		String[] names = new File(parentFiles).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".jpg") || filename.endsWith(".png");
			}
		});
		if (names != null) {
			Arrays.sort(names);
			for (int i = names.length - 1; i >= 0; i--) {
				mImgs.add(names[i]);
			}
		}
		GridView grid = (GridView) findViewById(R.id.id_gridView);
		grid.setAdapter(new PictureAdapter(getApplicationContext(), mImgs, parentFiles));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.putExtra("filepath", parentFiles + "/" + mImgs.get(position));
				setResult(RESULT_OK, i);
				finish();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
