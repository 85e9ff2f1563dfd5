package com.ixronix.skin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Holds the Resources of the loaded skin package; screens look their drawables up in it by name
 * under package "com.ixronix.skin_res". mResources is null while the app's own look is used.
 */
public class SkinPackageManager {

	public static final String SKIN_PACKAGE = "com.ixronix.skin_res";
	/** Sent after a skin change; the application then has the open screens redraw. */
	public static final String UPDATETHEME = "com.ixronix.updatetheme";

	private static SkinPackageManager mInstance;
	private Context context;
	private String loadedPath;
	private volatile int loadSeq;
	public Resources mResources;

	/** Told on the main thread whether the skin was loaded. */
	public interface LoadSkinCallBack {
		void onLoaded(boolean success);
	}

	private SkinPackageManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SkinPackageManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SkinPackageManager(context);
		}
		return mInstance;
	}

	/**
	 * Loads the skin package file at path on a worker thread, sets mResources and announces the
	 * change (UPDATETHEME) so the open screens redraw. An empty path, or a file that is not the
	 * skin package, brings back the app's own look. The skin already loaded is not loaded again.
	 */
	public void loadSkinAsync(final String path, final LoadSkinCallBack callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		final int seq = ++loadSeq;
		if (path != null && path.equals(loadedPath)) {
			main.post(new Runnable() {
				public void run() {
					if (callback != null) {
						callback.onLoaded(mResources != null);
					}
				}
			});
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Resources res = load(path);
				main.post(new Runnable() {
					public void run() {
						if (seq != loadSeq) {
							if (callback != null) {
								callback.onLoaded(false);
							}
							return;
						}
						mResources = res;
						loadedPath = path;
						context.sendBroadcast(new Intent(UPDATETHEME).setPackage(context.getPackageName()));
						if (callback != null) {
							callback.onLoaded(res != null);
						}
					}
				});
			}
		}.start();
	}

	private Resources load(String path) {
		if (path == null || path.length() == 0 || !new File(path).exists()) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			if (info == null || !SKIN_PACKAGE.equals(info.packageName)) {
				return null;
			}
			ApplicationInfo app = info.applicationInfo;
			app.sourceDir = path;
			app.publicSourceDir = path;
			return pm.getResourcesForApplication(app);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
