/*
 * Downloads chat file attachments and assistant files to external storage and records each result
 * in the local database. downFile and downGroupFile read the message at a list position from the
 * one-to-one or group chat screen, derive the server URL and the local path from its text, and
 * start an asynchronous download. Their listeners hide the progress views, write the download
 * result and a sent flag into the chat record, and signal the open screen's handler to refresh.
 * The public static flags are set when a call starts and cleared by the listeners, so other code
 * can tell that a download is running. downAssistant follows the same pattern for an assistant
 * entry and stores the entry's local path.
 */
package com.ixronix.myspark.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.fragment.FavoritesFragment;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.activity.ChatGroupActivity;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.netstatus.MyNetProcess.OnErrorListener;
import com.ixronix.netstatus.MyNetProcess.OnProgressUpdateListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DownFile {

	/**
	 * Set true when downFile starts; cleared on a non-empty completion result, on error, or on a
	 * failed status while logged in and online.
	 */
	public static boolean IS_DOWN = false;
	public static boolean IS_GROUP_DOWN = false;
	public static boolean IS_ASSISTANT = false;
	/**
	 * Shared by downFile and downGroupFile; each call replaces the previous instance.
	 */
	static MyNetProcess mnp;
	/**
	 * Holds the request that asks the server to delete its copy after downFile stores the file.
	 */
	static MyNetProcess delMnp;

	/**
	 * True when file resolves under dir. Canonical paths collapse '..' and links, so a name like
	 * ../x resolves outside and fails. The trailing separator keeps a sibling folder such as dh2
	 * from matching dh. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * postion indexes ChatActivity.mDataArrays; the message text must parse to a data path that
	 * starts with the offline-file prefix and ends in a four-character extension, as parseData
	 * adds.
	 */
	public static void downFile(final ImageView imageView,
			final TextView textView, final MyDB myDB, final int postion,
			final Context context) {
		DownFile.IS_DOWN = true;
		final ChatMsgEntity entity = ChatActivity.mDataArrays.get(postion);
		String strLength = "/" + GlobalVariable.IMHELPER + "/upload/offfile/";
		String filePath = (MessageUtil.parseData(entity.getText())).get("data")
				.toString();
		// Example: with data /H/upload/offfile/abc.png and IMHELPER set to H, fileName is abc.png
		// and the next line gives /H/upload/offfile/abc, so the URL drops the extension while the
		// saved file keeps it.
		final String fileName = filePath.substring(strLength.length());
		filePath = filePath.substring(0, filePath.length() - 4);
		final int currentID = Integer.parseInt(entity.getId());
		String url = "http://" + GlobalVariable.IM_IP;
		final String delurl = "http://" + GlobalVariable.IM_IP
				+ "/"+GlobalVariable.IMHELPER+"/servlet/offlinefile_del";// fnserver

		url += filePath;
		File output = new File(Environment.getExternalStorageDirectory()
				+ "/dh/" + fileName);
		// Rejects a file name that escapes the dh folder and clears the flag so no download stays
		// marked as running.
		if (!isInsideDir(new File(Environment.getExternalStorageDirectory()
				+ "/dh/"), output)) {
			DownFile.IS_DOWN = false;
			return;
		}
		System.out.println(url);
		mnp = new MyNetProcess()
				.setOnCompeleteListener(new OnCompeleteListener() {
					@Override
					public void onComplete(boolean ISMETHODSTATUS,
							Object METHODSTATUS) {
						if (ISMETHODSTATUS) {
							System.out.println(METHODSTATUS.toString());
							// An empty result leaves the views and the record unchanged and sends
							// no delete request.
							if (!METHODSTATUS.toString().equals("")) {
								DownFile.IS_DOWN = false;
								imageView.clearAnimation();
								imageView.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								entity.setText(METHODSTATUS.toString());

								entity.setSuccessSend("1");
								myDB.open();
								ContentValues cValues = new ContentValues();
								cValues.put("Text", METHODSTATUS.toString());
								cValues.put("SuccessSend", 1);
								// The record is keyed by the message id parsed above.
								myDB.updateChatRecord(cValues, currentID);
								myDB.close();
								// The chat list is refreshed only while the chat screen is marked
								// open.
								if (XMPPHelper.IS_CHAT) {
									ChatActivity.myHandler.sendEmptyMessage(0);
								}
								// Once the file is saved locally, the server copy is removed by
								// name; the reply is only printed.
								delMnp = new MyNetProcess()
										.setOnCompeleteListener(new OnCompeleteListener() {
											@Override
											public void onComplete(
													boolean ISMETHODSTATUS,
													Object METHODSTATUS) {
												System.out.println("del:"+ISMETHODSTATUS);
												System.out.println("del:"+METHODSTATUS.toString());
											}
										});
								HashMap<String, String> param = new HashMap<String, String>();
								// fnserver is the file name without its extension, e.g. abc for
								// abc.png.
								param.put("fnserver",
										fileName.substring(0,
												fileName.length() - 4));
								System.out.println(delurl);
								System.out.println(fileName.substring(0,
										fileName.length() - 4));
								delMnp.doPost(delurl, param, context);
							}
						} else {
							// A failed status marks the message done only while logged in and
							// online; otherwise the flag stays set and the views keep showing
							// progress.
							if (XMPPHelper.IS_LOGIN && XMPPHelper.IS_NET) {
								DownFile.IS_DOWN = false;
								imageView.clearAnimation();
								imageView.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								entity.setSuccessSend("1");
								myDB.open();
								ContentValues cValues = new ContentValues();
								cValues.put("SuccessSend", 1);
								myDB.updateChatRecord(cValues, currentID);
								myDB.close();
								if (XMPPHelper.IS_CHAT) {
									ChatActivity.myHandler.sendEmptyMessage(0);
								}
							}
						}
					}
				}).setOnErrorListener(new OnErrorListener() {
					// Errors only clear the flag; the views and the record are left as they are.
					public void onError(int error) {
						DownFile.IS_DOWN = false;
					}
				}).setOnProgressUpdateListener(new OnProgressUpdateListener() {
					@Override
					public void onProgressUpdate(int progress) {
						// Values above 99 show a fixed status text instead of the number.
						if (progress > 99) {
							textView.setText("下载中...");
						} else {
							textView.setText(String.valueOf(progress));
						}
					}
				});
		mnp.doDownload(url, output);

	}

	/**
	 * Same flow as downFile but for ChatGroupActivity. The message text is used directly as the
	 * server path, the file is saved to dh/.downloadFile, and no delete request follows.
	 */
	public static void downGroupFile(final ImageView imageView,
			final TextView textView, final MyDB myDB, final int postion) {
		DownFile.IS_GROUP_DOWN = true;
		final ChatMsgEntity entity = ChatGroupActivity.mDataArrays
				.get(postion);
		String filePath = entity.getText();
		final int currentID = Integer.parseInt(entity.getId());
		String strLength = "/" + GlobalVariable.IMHELPER + "/upload/offfile/";
		final String fileName = filePath.substring(strLength.length());
		filePath = filePath.substring(0, filePath.length() - 4);
		String url = "http://" + GlobalVariable.IM_IP;
		url += filePath;
		System.out.println(fileName);
		File output = new File(Environment.getExternalStorageDirectory()
				+ "/dh/.downloadFile/" + fileName);
		if (!isInsideDir(new File(Environment.getExternalStorageDirectory()
				+ "/dh/.downloadFile/"), output)) {
			DownFile.IS_GROUP_DOWN = false;
			return;
		}
		System.out.println(url);
		mnp = new MyNetProcess()
				.setOnCompeleteListener(new OnCompeleteListener() {
					@Override
					public void onComplete(boolean ISMETHODSTATUS,
							Object METHODSTATUS) {
						if (ISMETHODSTATUS) {
							// A null or empty result leaves everything untouched, the flag
							// included.
							if(METHODSTATUS!=null&&!METHODSTATUS.toString().equals("")){
							DownFile.IS_GROUP_DOWN = false;
							imageView.clearAnimation();
							imageView.setVisibility(View.GONE);
							textView.setVisibility(View.GONE);
							entity.setText(METHODSTATUS.toString());

							entity.setSuccessSend("1");
							myDB.open();
							ContentValues cValues = new ContentValues();
							cValues.put("Text", METHODSTATUS.toString());
							cValues.put("SuccessSend", 1);
							myDB.updateChatGroupRecord(cValues, currentID);
							myDB.close();
							if (XMPPHelper.IS_GROUP_CHAT) {
								ChatGroupActivity.myHandler
										.sendEmptyMessage(0);
							}
							}
						} else {
							// Unlike downFile, a failed status marks the message done whatever the
							// login or network state.
							DownFile.IS_GROUP_DOWN = false;
							imageView.clearAnimation();
							imageView.setVisibility(View.GONE);
							textView.setVisibility(View.GONE);
							entity.setSuccessSend("1");
							myDB.open();
							ContentValues cValues = new ContentValues();
							cValues.put("SuccessSend", 1);
							myDB.updateChatGroupRecord(cValues, currentID);
							myDB.close();
							if (XMPPHelper.IS_GROUP_CHAT) {
								ChatGroupActivity.myHandler.sendEmptyMessage(0);
							}
						}
					}
				}).setOnErrorListener(new OnErrorListener() {
					public void onError(int error) {
						DownFile.IS_GROUP_DOWN = false;
					}
				}).setOnProgressUpdateListener(new OnProgressUpdateListener() {
					@Override
					public void onProgressUpdate(int progress) {
						if (progress > 99) {
							textView.setText("下载中...");
						} else {
							textView.setText(String.valueOf(progress));
						}
					}
				});
		mnp.doDownload(url, output);
	}
	
	/**
	 * map must hold url, a server path appended to IP and PORT, and id. The local file is named
	 * after the last path segment, so a URL ending in /a.apk is saved as Assistant/a.apk.
	 */
	public static void downAssistant(final MyDB myDB,HashMap<String, Object> map) {
		IS_ASSISTANT = true;
		String downloadUrl = "http://" + GlobalVariable.IP + GlobalVariable.PORT+map.get("url");
		String path = GlobalVariable.STORAGE_PATH+"Assistant/";
		String name = downloadUrl.substring(
				downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		File file = new File(path + name);
		if (!isInsideDir(new File(path), file)) {
			IS_ASSISTANT = false;
			return;
		}
		// bz receives the local path so the assistant record points at the downloaded file.
		final ContentValues cValues = new ContentValues();
		cValues.put("id", (String) map.get("id"));
		cValues.put("bz", path + name);
		// A local instance, separate from the shared static mnp.
		MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new OnCompeleteListener() {
					@Override
					public void onComplete(boolean ISMETHODSTATUS,
							Object METHODSTATUS) {
						// Only a true status writes the record and refreshes FavoritesFragment;
						// finally clears the flag even if the update throws.
						if (ISMETHODSTATUS) {		
							try {
								myDB.open();
								myDB.updateAssistant(cValues);
								myDB.close();
								FavoritesFragment.handler.sendEmptyMessage(0);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								IS_ASSISTANT = false;
							}
						}
					}
				}).setOnErrorListener(new OnErrorListener() {
					public void onError(int error) {
						IS_ASSISTANT = false;
					}
				});
		mnp.doDownload(downloadUrl, file);
	}
}
