package com.ixronix.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a file sent with a notice (extras aid, tzlx, url, name, tzmc, title, postfix) and
 * downloads it to /dh/ on external storage, then opens it. A downloaded notice file is recorded
 * under its notice type in "file_manage_data", the list FileManagerListActivity shows.
 */
public class FileDownloadActivity extends Activity {
	private Context context;
	private TextView tv_progress, tv_download;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_download_activity);
		context = this;
		final Intent in = getIntent();
		file = new File(Environment.getExternalStorageDirectory() + "/dh/", "" + in.getStringExtra("name"));
		((TextView) findViewById(R.id.tv_name)).setText(file.getName());
		((TextView) findViewById(R.id.tv_title)).setText(StringUtil.isEmpty(in.getStringExtra("title")) ? ""
				: "标题:" + in.getStringExtra("title"));
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_download = (TextView) findViewById(R.id.tv_download);
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_download.setText(file.exists() ? "打开" : "下载");
		tv_download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (file.exists()) {
					StringUtil.openFile(file, context);
				} else {
					download(in);
				}
			}
		});
	}

	private void download(final Intent in) {
		file.getParentFile().mkdirs();
		tv_download.setEnabled(false);
		tv_progress.setText("正在下载...");
		new MyNetProcess().setOnProgressUpdateListener(new MyNetProcess.OnProgressUpdateListener() {
			public void onProgressUpdate(int progress) {
				tv_progress.setText("正在下载 " + progress + "%");
			}
		}).setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			public void onComplete(boolean isSuccess, Object object) {
				tv_download.setEnabled(true);
				if (!isSuccess) {
					file.delete();
					tv_progress.setText("下载失败");
					return;
				}
				tv_progress.setText("下载完成");
				tv_download.setText("打开");
				if (in.getStringExtra("tzlx") != null)
					record(in);
				StringUtil.openFile(file, context);
			}
		}).doDownload(in.getStringExtra("url"), file);
	}

	/** Adds the file to its notice type's list in file_manage_data ({tzlx: "[files]"}). */
	private void record(Intent in) {
		try {
			String str = StringUtil.readFile("file_manage_data", context);
			JSONObject all = new JSONObject(StringUtil.isEmpty(str) ? "{}" : str);
			String tzlx = in.getStringExtra("tzlx");
			JSONArray list = new JSONArray(all.optString(tzlx, "[]"));
			JSONObject j = new JSONObject();
			for (String key : new String[] { "aid", "tzlx", "tzmc", "title", "url", "name", "postfix" })
				j.put(key, "" + in.getStringExtra(key));
			j.put("time", StringUtil.getTime("yyyy-MM-dd HH:mm:ss"));
			j.put("filepath", file.getAbsolutePath());
			list.put(j);
			all.put(tzlx, list.toString());
			StringUtil.writeFile("file_manage_data", all.toString(), context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
