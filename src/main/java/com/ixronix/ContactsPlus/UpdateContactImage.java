/*
 * Keeps contacts' head images in step between the IM server, the local database and image files on
 * external storage. updateHead and initAllHead fetch the friend list, while downHead and the three
 * downImage overloads fetch single images. Every download goes to a file in /dh/.temp/ and is
 * copied into /dh/.icon/ on completion; the database row's userhead is then set to the local path.
 * When the icon file already exists, the download is skipped and only the row is updated. The
 * static IS_DOWN flag is raised when a download starts and cleared in its completion callback.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.ixronix.myspark.bean.FriendChatEntity;
import com.ixronix.myspark.fragment.FriendFragment;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateContactImage {
	Context context;
	public static boolean IS_DOWN = false;
	private MyDB myDB;
	public String imagePath = "";
	public String isHead = "";

	public UpdateContactImage(Context context) {
		myDB = new MyDB(context);
		this.context = context;
	}

	/**
	 * 下载头像
	 */
	public void downHead() {
		myDB.open();
		// Selects rows flagged with a head image whose userhead is still a server path, not a
		// local /dh/.icon/ path, and starts a download for each.
		Cursor cursor = myDB
				.queryConstantImage("ishavehead= 1 and userhead like '%/upload/headfile/%'");
		while (cursor.moveToNext()) {
			// 获得文件
			String fileName = cursor.getString(cursor
					.getColumnIndex("userhead"));
			String userId = cursor.getString(cursor
					.getColumnIndex("userid"));
			downImage(userId, fileName);
		}
		// Downloads finish later; each completion callback opens and closes the database on its
		// own.
		cursor.close();
		myDB.close();

	}
	/**
	 * 更新头像
	 */
	public void updateHead() {
		// time marks the start so the finally block can log how long the update took in
		// milliseconds.
		final long time = System.currentTimeMillis();
		String AllHead = "http://" + GlobalVariable.IM_IP + "/"
				+ GlobalVariable.IMHELPER
				+ "/servlet/ImQuestServ?ACTION=GET_MYFRIENDS&JTBM="
				+ GlobalVariable.JTBM + "&sjhm=" + GlobalVariable.PHONE_NUMBER;
		System.out.println(AllHead);

		MyNetProcess myProcess = new MyNetProcess();

		myProcess.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			// Runs with no check of isSuccess; a null response or a missing key throws and is
			// caught below, and the finally block still closes the database.
			public void onComplete(boolean isSuccess, Object object) {
				try {
					myDB.open();
					JSONObject jsonObject = new JSONObject(object.toString());
					if (jsonObject.getBoolean("SUCCESS")) {
						JSONArray jsonArray = new JSONArray(jsonObject
								.getString("MSG"));
						ContentValues cValues = new ContentValues();
						JSONObject data = null;
						String id = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							data = new JSONObject(jsonArray.getString(i));
							Iterator<String> it = data.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = data.getString(key);
								cValues.put(key, value);
							}
							id = cValues.getAsString("userid");
							String webName = cValues.getAsString("userhead");
							String ishead = cValues.getAsString("ishavehead");
							String locationName = myDB.queryLocationName(id);

							// A row is refreshed and its image fetched only when the server path
							// no longer contains the stored local name and ishavehead is "1".
							if (!webName.contains(locationName)) {
								if (ishead.equals("1")) {
									// The row is updated with every field of the server entry
									// before the download; downImage later replaces userhead with
									// the local path.
									myDB.updateConstantImage(cValues,"userid = " + DatabaseUtils.sqlEscapeString(id));

									downImage(id, webName);
								}
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						myDB.close();
						Log.v("head time", (System.currentTimeMillis() - time)
								+ "ms");
					} catch(NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		});
		myProcess.doGet(AllHead, context);
	}

	public void initAllHead() {

		String AllHead = "http://" + GlobalVariable.IM_IP + "/"
				+ GlobalVariable.IMHELPER
				+ "/servlet/ImQuestServ?ACTION=GET_MYFRIENDS&JTBM="
				+ GlobalVariable.JTBM + "&sjhm=" + GlobalVariable.PHONE_NUMBER;
		MyNetProcess myProcess = new MyNetProcess();
		// 设置加载效果
		final ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setTitle("提示");
		pdialog.setMessage("正在更新重要数据");
		pdialog.setCancelable(false);
		// context must be an Activity; the dialog is only shown while that Activity is not
		// finishing.
		Activity activity = (Activity) context;
		if (activity != null && !activity.isFinishing()) {
			pdialog.show();
		}
		myProcess.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			public void onComplete(boolean isSuccess, Object object) {
				// Dismissed on every completion; only a successful non-null reply goes on to
				// UpdateImageHeadTask.
				pdialog.dismiss();
				if (isSuccess && object != null) {
					UpdateImageHeadTask updateImageTask = new UpdateImageHeadTask(
							context);
					updateImageTask.execute(object.toString());
				}
			}
		});
		myProcess.doGet(AllHead, context);

	}

	/**
	 * 进入时下载头像
	 */
	public void downImage(final ArrayList<ContactsData> multiList,
			final ContactsActivity.MultiAdapter multiAdapter, final int postion) {
		// Only entries with isend set and a non-empty ch are handled; ch is the userid used for
		// the database row.
		if (multiList.get(postion).isend
				&& StringUtil.isNotEmpty(multiList.get(postion).ch)) {
			// imagePath must start with /upload/headfile/, since that prefix length is cut off:
			// /upload/headfile/abc becomes abc.jpg under /dh/.icon/.
			final String fileName = multiList.get(postion).imagePath
					.substring("/upload/headfile/".length());
			String name = fileName + ".jpg";
			final String url = "http://" + GlobalVariable.IM_IP + "/"
					+ GlobalVariable.IMHELPER
					+ multiList.get(postion).imagePath;
			final File file = new File(Environment.getExternalStorageDirectory()
					+ "/dh/.icon/" + name);
			System.out.println(url);

			// A cached icon skips the download and goes to the else branch, which updates the row
			// and the list at once.
			if (!file.exists()&&postion<multiList.size()) {
				IS_DOWN = true;
				final File temp = new File(
						Environment.getExternalStorageDirectory() + "/dh/.temp/"
								+ name);
				// A temp file from an earlier attempt is removed before the new download is
				// written there.
				if (temp.exists()) {
					temp.delete();
				}
				MyNetProcess myProcess = new MyNetProcess();
				myProcess
						.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

							public void onComplete(boolean isSuccess,
									Object object) {
								// The size check repeats because the list may have shrunk during
								// the download; copyFileOk decides success by the icon file
								// existing after the copy.
								if (isSuccess && multiList.size()>postion
										&& copyFileOk(temp.getPath(), file.getPath())) {
								myDB.open();
								ContentValues cValues = new ContentValues();
								cValues.put("userhead", file.getPath());
								myDB.updateConstantImage(cValues, "userid"
										+ " = " + DatabaseUtils.sqlEscapeString(
												multiList.get(postion).ch));
								myDB.close();
								temp.delete();
								// When ContactsActivity.isChange is set, the entry and adapter are
								// left untouched; the flag is cleared after each successful copy
								// either way.
								if (!ContactsActivity.isChange) {
									multiList.get(postion).imagePath = file
											.getPath();
									multiAdapter.notifyDataSetChanged();
								}
								ContactsActivity.isChange = false;
								}
								IS_DOWN = false;
							}
						})
						.setOnErrorListener(new MyNetProcess.OnErrorListener() {

							public void onError(int ErrorCode) {
								temp.delete();
							}
						}).doDownload(url, temp);
			} else {
				myDB.open();
				ContentValues cValues = new ContentValues();
				cValues.put("userhead", file.getPath());
				myDB.updateConstantImage(cValues, "userid" + " = "
						+ DatabaseUtils.sqlEscapeString(multiList.get(postion).ch));
				myDB.close();
				multiList.get(postion).imagePath = file.getPath();
				multiAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 点击聊天列表是触发/信使
	 */
	public void downImage(final List<FriendChatEntity> multiList,
			final FriendFragment.MyAdapter multiAdapter, final int postion) {
		// Same flow as the contacts overload but for a chat list entry, keyed by getUser(), with
		// no isend check and no isSuccess check; copyFileOk alone decides whether the row and list
		// change.
		final String fileName = multiList.get(postion).imagePath
				.substring("/upload/headfile/".length());
		String name = fileName + ".jpg";
		final String url = "http://" + GlobalVariable.IM_IP + "/"
				+ GlobalVariable.IMHELPER + multiList.get(postion).imagePath;
		final File file = new File(Environment.getExternalStorageDirectory()
				+ "/dh/.icon/" + name);
		System.out.println(url);

		if (!file.exists()) {
			IS_DOWN = true;
			final File temp = new File(Environment.getExternalStorageDirectory()
					+ "/dh/.temp/" + name);
			if (temp.exists()) {
				temp.delete();
			}
			MyNetProcess myProcess = new MyNetProcess();
			myProcess.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

				public void onComplete(boolean isSuccess, Object object) {
					if (copyFileOk(temp.getPath(), file.getPath())) {
					myDB.open();
					ContentValues cValues = new ContentValues();
					cValues.put("userhead", file.getPath());
					myDB.updateConstantImage(cValues, "userid" + " = "
							+ DatabaseUtils.sqlEscapeString(multiList.get(postion).getUser()));
					myDB.close();
					temp.delete();
					multiList.get(postion).imagePath = file.getPath();
					multiAdapter.notifyDataSetChanged();
					}
					IS_DOWN = false;
				}
			}).setOnErrorListener(new MyNetProcess.OnErrorListener() {

				public void onError(int ErrorCode) {
					temp.delete();
				}
			}).doDownload(url, temp);

		} else {
			myDB.open();
			ContentValues cValues = new ContentValues();
			cValues.put("userhead", file.getPath());
			myDB.updateConstantImage(cValues, "userid" + " = "
					+ DatabaseUtils.sqlEscapeString(multiList.get(postion).getUser()));
			myDB.close();
			multiList.get(postion).imagePath = file.getPath();
			multiAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 刷新通讯录时下载头像
	 */
	public void downImage(final String id, final String filename) {
		// Used by downHead and updateHead, so only the database row is changed; filename must
		// start with /upload/headfile/.
		final String name = filename.substring("/upload/headfile/".length())
				+ ".jpg";
		String url = "http://" + GlobalVariable.IM_IP + "/"
				+ GlobalVariable.IMHELPER + filename;
		final File file = new File(Environment.getExternalStorageDirectory()
				+ "/dh/.icon/" + name);
		System.out.println(url);

		if (!file.exists()) {
			IS_DOWN = true;
			final File temp = new File(Environment.getExternalStorageDirectory()
					+ "/dh/.temp/" + name);

			if (temp.exists()) {
				temp.delete();
			}
			MyNetProcess myProcess = new MyNetProcess();
			myProcess.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

				public void onComplete(boolean isSuccess, Object object) {
					if (copyFileOk(temp.getPath(), file.getPath())) {
					try {
						myDB.open();
						ContentValues cValues = new ContentValues();
						cValues.put("userhead", file.getPath());
						myDB.updateConstantImage(cValues, "userid" + " = "
								+ DatabaseUtils.sqlEscapeString(id));
						myDB.close();
					} catch (SQLiteException e) {
						e.printStackTrace();
					}
					}
					// The temp file is removed after every completion, whether or not the copy
					// succeeded.
					temp.delete();
					IS_DOWN = false;
				}
			}).setOnErrorListener(new MyNetProcess.OnErrorListener() {

				public void onError(int ErrorCode) {
					temp.delete();
				}
			}).doDownload(url, temp);

		} else {
			myDB.open();
			ContentValues cValues = new ContentValues();
			cValues.put("userhead", file.getPath());
			myDB.updateConstantImage(cValues, "userid" + " = " + DatabaseUtils.sqlEscapeString(id));
			myDB.close();

		}
	}

	/**
	 * copyFile swallows its errors and deletes a partial destination, so newPath existing
	 * afterwards is the success test; an icon file already present also counts.
	 */
	private boolean copyFileOk(String oldPath, String newPath) {
		copyFile(oldPath, newPath);
		return new File(newPath).exists();
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						// Copies in 1444-byte chunks; bytesum totals the bytes but is not
						// returned.
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread; // 字节数 文件大小
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			// Removing the partial destination on any failure makes copyFileOk report the copy as
			// failed.
			new File(newPath).delete();

		}

	}
}
