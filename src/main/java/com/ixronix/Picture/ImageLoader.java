package com.ixronix.Picture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Loads pictures into ImageViews: local file paths and http URLs. Decoded bitmaps are kept in a
 * memory cache (LruCache, an eighth of the heap) keyed by the path; decoding runs on a small pool
 * of worker threads and the bitmap is set on the main thread. A view that was given another path
 * meanwhile (a recycled list row) keeps that newer picture. A path that is empty, "0", or names
 * no readable picture leaves the view as the caller set it (its placeholder).
 * One instance serves the app; the first getInstance call decides the pool size and whether the
 * newest (LIFO) or the oldest (FIFO) waiting request is decoded first.
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private static final String BLUR = "#blur";

	private LruCache<String, Bitmap> mCache;
	private ExecutorService mPool;
	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private Type mType;
	private Handler mUiHandler;
	/** The path each view was last given; only that one may be set on it. */
	private Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mPool = Executors.newFixedThreadPool(threadCount < 1 ? 1 : threadCount,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "ImageLoader");
						t.setDaemon(true);
						return t;
					}
				});
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	public static ImageLoader getInstance() {
		return getInstance(3, Type.LIFO);
	}

	public static ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	/** Shows the picture at path, scaled down to about the size of the view. */
	public void loadImage(String path, ImageView imageView) {
		load(path, imageView, false, false);
	}

	/**
	 * Shows the picture at path scaled to the screen rather than the view: for pages of a pager,
	 * which have no size yet when they are filled.
	 */
	public void loadImaget(String path, ImageView imageView) {
		load(path, imageView, true, false);
	}

	/** Shows a blurred copy of the picture at path (a backdrop behind a header). */
	public void loadBlurImage(String path, ImageView imageView) {
		load(path, imageView, true, true);
	}

	/** Drops the cached bitmaps of path, so the next load reads it again. */
	public void removeBitmap(String path) {
		if (path == null) {
			return;
		}
		mCache.remove(path);
		mCache.remove(path + BLUR);
	}

	private void load(final String path, final ImageView imageView,
			final boolean screenSize, final boolean blur) {
		if (imageView == null) {
			return;
		}
		if (path == null || path.trim().length() == 0 || "0".equals(path)) {
			mViews.remove(imageView);
			return;
		}
		final String key = blur ? path + BLUR : path;
		mViews.put(imageView, key);
		Bitmap bm = mCache.get(key);
		if (bm != null) {
			show(imageView, key, bm);
			return;
		}
		final int[] size = targetSize(imageView, screenSize);
		synchronized (mTasks) {
			mTasks.add(new Runnable() {
				@Override
				public void run() {
					if (!key.equals(mViews.get(imageView))) {
						return;
					}
					Bitmap b = mCache.get(key);
					if (b == null) {
						b = decode(path, size[0], size[1]);
						if (b != null && blur) {
							b = blur(b);
						}
						if (b != null) {
							mCache.put(key, b);
						}
					}
					if (b != null) {
						show(imageView, key, b);
					}
				}
			});
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (mTasks) {
					task = mType == Type.FIFO ? mTasks.pollFirst() : mTasks.pollLast();
				}
				if (task != null) {
					task.run();
				}
			}
		});
	}

	private void show(final ImageView imageView, final String key, final Bitmap bm) {
		Runnable set = new Runnable() {
			@Override
			public void run() {
				if (key.equals(mViews.get(imageView))) {
					imageView.setImageBitmap(bm);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			set.run();
		} else {
			mUiHandler.post(set);
		}
	}

	private int[] targetSize(ImageView imageView, boolean screenSize) {
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		int w = 0;
		int h = 0;
		if (!screenSize) {
			w = imageView.getWidth();
			h = imageView.getHeight();
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			if (w <= 0 && lp != null && lp.width > 0) {
				w = lp.width;
			}
			if (h <= 0 && lp != null && lp.height > 0) {
				h = lp.height;
			}
		}
		if (w <= 0) {
			w = dm.widthPixels;
		}
		if (h <= 0) {
			h = dm.heightPixels;
		}
		return new int[] { w, h };
	}

	/** Reads the picture from the web or from a file, sampled down to about w x h; null if none. */
	private Bitmap decode(String path, int w, int h) {
		try {
			byte[] data;
			if (path.startsWith("http://") || path.startsWith("https://")) {
				data = download(path);
			} else {
				if (path.startsWith("file://")) {
					path = path.substring("file://".length());
				}
				if (!new File(path).isFile()) {
					return null;
				}
				data = read(new FileInputStream(path));
			}
			if (data == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = sampleSize(opts, w, h);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	private byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private int sampleSize(BitmapFactory.Options opts, int w, int h) {
		int sample = 1;
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		return sample;
	}

	/** A box blur over a copy scaled down to a quarter: three passes each way. */
	private Bitmap blur(Bitmap src) {
		int w = Math.max(1, src.getWidth() / 4);
		int h = Math.max(1, src.getHeight() / 4);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true)
				.copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		int radius = 4;
		for (int pass = 0; pass < 3; pass++) {
			pix = boxBlur(pix, w, h, radius, true);
			pix = boxBlur(pix, w, h, radius, false);
		}
		small.setPixels(pix, 0, w, 0, 0, w, h);
		return small;
	}

	private int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
		int[] out = new int[in.length];
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[horizontal ? line * w + k : k * w + line];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[horizontal ? line * w + i : i * w + line] = (a / n) << 24
						| (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
