package com.ixronix.skin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * Holds the Resources of the loaded skin package; screens look their drawables up in it by name
 * under package "com.ixronix.skin_res". mResources is null while the app's own look is used.
 */
public class SkinPackageManager {

	public static final String SKIN_PACKAGE = "com.ixronix.skin_res";

	private static SkinPackageManager mInstance;
	private Context context;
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
	 * Loads the skin package file at path on a worker thread, then sets mResources and has the
	 * open screens redraw. An empty path, or a file that is not the skin package, brings back the
	 * app's own look.
	 */
	public void loadSkinAsync(final String path, final LoadSkinCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				final Resources res = load(path);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						mResources = res;
						if (FBReaderApplication.getInstance() != null) {
							FBReaderApplication.getInstance().changeSkin();
						}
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
