package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the FBReader library's reader screen: opens the file named by extra "BookPath"
 * and shows its text, title = file name. A plain text file is shown as UTF-8; a zipped book
 * (EPUB) shows the text of its HTML parts, tags removed.
 */
public class FBReader extends Activity {

	public static final String BOOK_PATH_KEY = "BookPath";

	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textView = new TextView(this);
		textView.setTextSize(18);
		textView.setPadding(24, 24, 24, 24);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(textView);
		setContentView(scroll);

		String path = getIntent().getStringExtra(BOOK_PATH_KEY);
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			setTitle("FBReader");
			textView.setText("无法打开文件：" + path);
			return;
		}
		setTitle(file.getName());
		try {
			textView.setText(readText(file));
		} catch (IOException e) {
			textView.setText("无法打开文件：" + path);
		}
	}

	private static String readText(File file) throws IOException {
		ZipFile zip = null;
		try {
			zip = new ZipFile(file);
		} catch (IOException notZip) {
			return new String(readAll(new FileInputStream(file)), "UTF-8");
		}
		try {
			StringBuilder sb = new StringBuilder();
			java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				String name = e.getName().toLowerCase();
				if (name.endsWith(".html") || name.endsWith(".xhtml") || name.endsWith(".htm")) {
					String html = new String(readAll(zip.getInputStream(e)), "UTF-8");
					sb.append(html.replaceAll("(?is)<head.*?</head>", "").replaceAll("(?i)<(br|/p|/div|/h\\d)[^>]*>", "\n")
							.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
							.replace("&gt;", ">").replace("&amp;", "&").trim()).append("\n\n");
				}
			}
			return sb.toString();
		} finally {
			zip.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int len;
			while ((len = in.read(b)) != -1) bos.write(b, 0, len);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
