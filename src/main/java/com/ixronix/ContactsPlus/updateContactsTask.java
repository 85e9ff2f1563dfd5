/*
 * Takes one server response whose '^'-separated header gives body size, error code, message and
 * zip flag, with the contact body after the last '^'. If the error code is 0 and the body is not
 * zipped, it splits the body into records on the literal text "\r\n". With at least two records it
 * replaces t_ryxx and bmmc_table inside one transaction. It then saves the count and the user's
 * own codes to ParamMng and builds the department tree in bmmc_table through makeBMMC and
 * sortBMMC. onPostExecute closes the dialog, marks the tree as built and starts the head image
 * update.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

public class updateContactsTask extends AsyncTask<String, Integer, String> {

	Button bt_ok;
	Button bt_cancel;
	Button bt_clear;

	String m_data;
	String getdate;
	String phoneNumber;

	int size_head;
	int size_body;
	int err_code;
	int contactid;
	int messagelength;
	long p_length;
	String err_msg;
	int zip;

	String response = new String();

	Context m_cx;

	ParamMng param;
	MyDB dba;
	ProgressDialog pdialog;

	public updateContactsTask(Context context) {
		m_cx = context;
		param = new ParamMng(m_cx);
		param.init();
		pdialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("开始更新联系人...");
		pdialog.setCancelable(false);// 按回退键不可取消
		// The context must be an Activity, or the cast throws ClassCastException; the dialog is
		// shown only if the activity is not finishing.
		Activity activity = (Activity) m_cx;
		if (activity != null && !activity.isFinishing()) {
			pdialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// StringTokenizer skips empty tokens, so an empty header field shifts the later ones.
		// Example: "120^0^ok^0^…" gives size_body 120, err_code 0, err_msg "ok", zip 0. A
		// non-numeric value in a numeric slot throws NumberFormatException out of doInBackground.
		StringTokenizer strT = new StringTokenizer(params[0], "^");

		strT.countTokens();
		int i = 0;
		String str;
		while (strT.hasMoreTokens()) {

			str = (String) strT.nextToken();
			if (str != null) {
				switch (i) {
				case 0:
					size_body = Integer.parseInt(str);
					break;
				case 1:
					err_code = Integer.parseInt(str);
					break;
				case 2:
					err_msg = (String) str;
					break;
				case 3:
					zip = Integer.parseInt(str);
					break;
				default:
					break;
				}
			}
			i++;
		}

		// The fields start at 0, so a response without an error code or zip flag is treated as a
		// plain success.
		if (err_code == 0 && zip != 1) {
			String resp = params[0];
			String body = new String();
			// If there is no '^', lastIndexOf returns -1 and the whole response becomes the body;
			// a '^' inside the body would cut it short.
			int index = resp.lastIndexOf("^");
			body = resp.substring(index + 1);
			if (body != null) {
				
				String[] array = body.split("\\\\r\\\\n");
				messagelength = array.length;
				Log.v("contact lenght--->", "" + messagelength);
				// With fewer than two records both tables keep their old contents.
				if (messagelength >= 2) {
					dba = new MyDB(m_cx);
					MyDB.open();
					//导入联系人时开始事务  
					dba.beginTransaction();
					try {
						dba.clearAll("t_ryxx");
						dba.clearAll("bmmc_table");
						for (contactid = 0; contactid < messagelength; contactid++) {
							Log.v("contact index--->", "" + contactid);

							InsertRecd(array[contactid]);
							// Percentage complete, e.g. contactid 50 of 200 gives 25;
							// onProgressUpdate shows contactid itself instead.
							int contact = (int) (((float) contactid / messagelength) * 100);
							publishProgress(contact);

						}
						dba.setTransactionSuccessful();
					} catch (Exception e) {
						messagelength = 0;
						e.printStackTrace();
						Log.v("csdn", e.getMessage());
					} finally {
						dba.endTransaction();
					}
					MyDB.close();
					
				}

				// Count and user codes are saved only after an import of at least two records
				// succeeded.
				if (messagelength > 1){
					ParamMng pm = new ParamMng(m_cx);
					pm.init();
					phoneNumber = pm.GetPhoneNumber();
					pm.SetCOUNT(String.valueOf(messagelength));
					pm.SetWEBCOUNT(String.valueOf(messagelength));
					SetUserCode(phoneNumber);
				}
				
				// A failed import (messagelength 0) kept both tables, so the tree is not added again.
				if (messagelength > 0)
					makeBMMC();
			}
		}

		return null;
	}

	/**
	 * Loads the QY values from getGroup("qy"). For each region it collects the BMMC strings from
	 * getMultiBM, then hands each list to sortBMMC. It reuses the dba created in doInBackground,
	 * reopening the database and closing it in finally. Any exception is printed and the rest of
	 * the tree is skipped.
	 */
	private void makeBMMC() {
		ArrayList<String> qyList = new ArrayList<String>();
		HashMap<String, ArrayList<String>> hashmap = new HashMap<String, ArrayList<String>>();
		try {
			int i = 0;
			MyDB.open();
			Cursor qyCursor = dba.getGroup("qy");
			if (qyCursor.moveToFirst()) {
				do {
					qyList.add(qyCursor.getString(qyCursor.getColumnIndex("QY")));

				} while (qyCursor.moveToNext());
			}
			qyCursor.close();
			for (i = 0; i < qyList.size(); i++) {
				Cursor bmmcCursor = dba.getMultiBM(qyList.get(i));
				ArrayList<String> bmmcList = new ArrayList<String>();
				if (bmmcCursor.moveToFirst()) {
					do {
						bmmcList.add(bmmcCursor.getString(bmmcCursor
								.getColumnIndex("BMMC")));
					} while (bmmcCursor.moveToNext());
				}
				bmmcCursor.close();
				hashmap.put(qyList.get(i), bmmcList);
			}
			for (i = 0; i < qyList.size(); i++) {
				ArrayList<String> list = new ArrayList<String>();
				list = hashmap.get(qyList.get(i));
				sortBMMC(qyList.get(i), list);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MyDB.close();
		}
	}

	/**
	 * Each BMMC string is an '@'-separated path, and every prefix becomes one bean. Example:
	 * "A@B@C" gives A (level 0, parent ""), B (level 1, parent A, all_name "A@B") and C (level 2,
	 * parent B, all_name "A@B@C").
	 */
	private void sortBMMC(String qy, ArrayList<String> bmmcList) {
		ArrayList<BMMCBean> bList = new ArrayList<BMMCBean>();
		for (int i = 0; i < bmmcList.size(); i++) {
			String str = "" + bmmcList.get(i);
			String[] bmmcs = str.split("@");
			for (int j = 0; j < bmmcs.length; j++) {
				BMMCBean bb = new BMMCBean();
				String temp = "";
				for (int n = 0; n <= j; n++) {
					temp += bmmcs[n] + "@";
				}
				if (temp.endsWith("@")) {
					temp = temp.substring(0, temp.lastIndexOf("@"));
				}
				bb.setAllname(temp);

				bb.setName(bmmcs[j]);
				bb.setLevel("" + j);
				bb.setQy(qy);
				bb.setIsNode("1");
				if (j == 0) {
					bb.setParentName("");
				} else {
					bb.setParentName("" + bmmcs[j - 1]);
				}
				// An empty string splits to [""] and is not added.
				if (!str.equals("")) {
					bList.add(bb);
				}
			}
		}
		ArrayList<BMMCBean> tList = new ArrayList<BMMCBean>();
		// Marks every later-or-earlier duplicate (same level, name and parent) of an unmarked
		// bean, so only the first copy is kept. Example: "A@B" and "A@C" both yield A at level 0,
		// and the second A is marked.
		HashSet<Integer> setInt = new HashSet<Integer>();
		for (int i = 0; i < bList.size(); i++) {
			BMMCBean bb1 = new BMMCBean();
			bb1 = bList.get(i);
			if (!setInt.contains(i)) {
				for (int j = 0; j < bList.size(); j++) {
					BMMCBean bb2 = new BMMCBean();
					bb2 = bList.get(j);
					if (i != j && bb1.getLevel().equals(bb2.getLevel())
							&& bb1.getName().equals(bb2.getName())
							&& bb1.getParentName().equals(bb2.getParentName())) {
						setInt.add(j);
					}
				}
			}
		}
		for (int i = 0; i < bList.size(); i++) {
			BMMCBean bb1 = new BMMCBean();
			bb1 = bList.get(i);
			if (!setInt.contains(i)) {
				tList.add(bb1);
			}
		}
		// is_node becomes "0" when another bean names this one as parent at a different level,
		// meaning it has children; leaves keep "1".
		for (int i = 0; i < tList.size(); i++) {
			BMMCBean bb1 = new BMMCBean();
			bb1 = tList.get(i);
			for (int j = 0; j < tList.size(); j++) {
				if (bb1.getName().equals(tList.get(j).getParentName())
						&& !bb1.getLevel().equals(tList.get(j).getLevel())) {
					tList.get(i).setIsNode("0");
					break;
				}
			}
		}
		// Runs in its own transaction and relies on makeBMMC having opened the database.
		dba.beginTransaction();
		for (int i = 0; i < tList.size(); i++) {
			BMMCBean bb = new BMMCBean();
			bb = tList.get(i);
			ContentValues cv = new ContentValues();
			cv.put("name", bb.getName());
			cv.put("level", bb.getLevel());
			cv.put("is_node", bb.getIsNode());
			cv.put("parent_name", bb.getParentName());
			cv.put("qy", bb.getQy());
			cv.put("all_name", bb.getAllname());
			Log.v("BMMC", bb.getQy() + "--" + bb.getName() + "---"
					+ bb.getLevel() + "---" + bb.getParentName());
			dba.insertBMMC(cv);
		}
		dba.setTransactionSuccessful();
		dba.endTransaction();
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		pdialog.setMessage("更新完毕");

		Activity activity = (Activity) m_cx;
		// Dismisses only while the activity is alive and the dialog is showing; a failing dismiss
		// is caught so the steps below still run.
		if (activity != null && !activity.isFinishing() && pdialog.isShowing()) {
			try {
				pdialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Toast.makeText(m_cx, "更新完毕", Toast.LENGTH_SHORT).show();
		// Runs even when the import was skipped or rolled back.
		param.setInitBMMC(true);
		new UpdateContactImage(m_cx).initAllHead();

	}

	@Override
	protected void onPreExecute() {

		Toast.makeText(m_cx, "开始更新", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Shows the record count reached, not the percentage passed in.
		pdialog.setProgress(contactid);
		pdialog.setMessage("共" + messagelength + "联系人，正在更新" + contactid + "/"
				+ messagelength);

	}

	public void InsertRecd(String recd) {
		ContactInfo ci = new ContactInfo();
		// Same 15-field layout as the text import, but every plain space is removed from each
		// field. Short records are logged with their field count and skipped.
		String[] array = recd.split("\\\\a", 15);
		if (array.length >= 15) {
			ci.C_JGBM = (array[0] != null) ? array[0].replaceAll(" ", "") : ""; // 机构编码
			ci.C_JTBM = (array[1] != null) ? array[1].replaceAll(" ", "") : ""; // 集团编码
			ci.C_DH = (array[2] != null) ? array[2].replaceAll(" ", "") : ""; // 电话号码
			ci.C_JTMC = (array[3] != null) ? array[3].replaceAll(" ", "") : ""; // 集团名称
			ci.C_QY = (array[4] != null) ? array[4].replaceAll(" ", "") : ""; // 区域
			ci.C_BMMC = (array[5] != null) ? array[5].replaceAll(" ", "") : ""; // 部门名称
			ci.C_XM = (array[6] != null) ? array[6].replaceAll(" ", "") : ""; // 姓名
			ci.C_QP = (array[7] != null) ? array[7].replaceAll(" ", "") : ""; // 全拼
			ci.C_JP = (array[8] != null) ? array[8].replaceAll(" ", "") : ""; // 简拼
			ci.C_CH = (array[9] != null) ? array[9].replaceAll(" ", "") : ""; // CH
			ci.C_SJLX = (array[10] != null) ? array[10].replaceAll(" ", "")
					: ""; // 手机类型
			ci.C_ZJ = (array[11] != null) ? array[11].replaceAll(" ", "") : ""; // 个性铃声
			ci.C_CZ = (array[12] != null) ? array[12].replaceAll(" ", "") : ""; // 个性彩屏
			ci.C_EMAIL = (array[13] != null) ? array[13].replaceAll(" ", "")
					: ""; // E－MAIL
			ci.C_QQ = (array[14] != null) ? array[14].replaceAll(" ", "") : ""; // QQ

			dba.insertContact(ci);

		} else {
			Log.v("contact is fit--->", "" + array.length);
		}
	}

	/**
	 * Besides both codes, stores the group name, the user's name and the current date taken in the
	 * GMT+8 zone.
	 */
	public void SetUserCode(String sjhm) {
		String[] Conlumn = { "JGBM", "JTBM", "JTMC", "XM" };
		String Where = "CH =" + DatabaseUtils.sqlEscapeString(String.valueOf(sjhm));
		dba = new MyDB(m_cx);
		try {
			MyDB.open();
			Cursor c = dba.getContacts(Conlumn, Where, null, null);
			Time time = new Time("GMT+8");
			time.setToNow();
			int year = time.year;
			// Time.month is zero-based
			int month = time.month + 1;
			int day = time.monthDay;
			int minute = time.minute;
			int hour = time.hour;
			int sec = time.second;
			if (c.moveToFirst()) {
				String jgbm = c.getString(c.getColumnIndex("JGBM"));
				String jtbm = c.getString(c.getColumnIndex("JTBM"));
				String jtmc = c.getString(c.getColumnIndex("JTMC"));
				String xm = c.getString(c.getColumnIndex("XM"));
				if (jgbm != null && jtbm != null) {
					ParamMng pm = new ParamMng(m_cx);
					pm.init(); // 初始化
					pm.SetJGBM(jgbm);
					pm.SetJTBM(jtbm);
					pm.SetJTMC(jtmc);
					pm.SetXM(xm);
					// Stores only year, month and day, each followed by its Chinese unit character
					// and a space.
					pm.SetTIME(year + "年 " + month + "月 " + day + "日 ");
				}
			}
			c.close();

			MyDB.close();// 关闭记录集
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
	}// SetUserCode

}
