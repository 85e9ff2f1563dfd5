package com.ixronix.ContactsPlus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixronix.download.DownloadService;

/**
 * Offers a newer version of the app that VersionManager found: a dialog with its description;
 * "立即更新" hands the apk address and version to DownloadService.
 */
public class UpdateManager {
	private Context mContext;
	private String desc;
	private int remoteVerCode;

	public UpdateManager(Context context, String desc, int remoteVerCode) {
		this.mContext = context;
		this.desc = desc;
		this.remoteVerCode = remoteVerCode;
	}

	public void checkUpdateInfo(final String apkUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本");
		builder.setMessage(desc == null ? "" : desc);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, DownloadService.class);
				intent.putExtra("url", apkUrl);
				intent.putExtra("version", remoteVerCode);
				mContext.startService(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
