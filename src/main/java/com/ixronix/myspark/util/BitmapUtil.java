package com.ixronix.myspark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reading, shrinking, shaping and saving pictures.
 */
public class BitmapUtil {

	/**
	 * Decodes a picture file shrunk by a power of two until it fits width x height (never below
	 * it); null if the file is not a picture.
	 */
	public static Bitmap readBitmapByPath(Context context, String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** A picture file as a Drawable no wider than the screen (no intrinsic size if unreadable). */
	public static Drawable compressDrawable(String path, Context context) {
		int w = context.getResources().getDisplayMetrics().widthPixels;
		int h = context.getResources().getDisplayMetrics().heightPixels;
		return new BitmapDrawable(context.getResources(), readBitmapByPath(context, path, w, h));
	}

	/** Saves as JPEG to &lt;sdcard&gt;/dh/.sendImage/name. */
	public static void saveBmpToSd2(Bitmap bm, String name, int quality) {
		saveBmpToSd2(bm, name, ".sendImage", quality);
	}

	/** Saves as JPEG to &lt;sdcard&gt;/dh/dir/name. */
	public static void saveBmpToSd2(Bitmap bm, String name, String dir, int quality) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/dh/" + dir);
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Downloads a picture (or any file) from url into file. */
	public static void readBitmapByIn(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			in.close();
			conn.disconnect();
			throw e;
		}
		try {
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) out.write(b, 0, len);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	/** The largest centred square of the picture. */
	public static Bitmap getFitBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
	}

	/** A new, drawable-on copy of the picture cut to the circle inscribed in it. */
	public static Bitmap deformBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	/** A round size x size head picture from a picture file; null if the file is not a picture. */
	public static Bitmap createCircleImage(String path, int size) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) return null;
		return deformBitmap(Bitmap.createScaledBitmap(getFitBitmap(src), size, size, true));
	}
}
