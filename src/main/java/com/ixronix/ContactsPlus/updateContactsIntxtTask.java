/*
 * Reads the bundled text asset duanhao.txt and rebuilds the contact table t_ryxx from it in the
 * background while a spinner dialog is shown. LoadFile decodes the asset, turns tabs into '#', and
 * splits it into non-empty trimmed lines with StrSplit, storing them in strList. run() then
 * empties t_ryxx and inserts one ContactInfo for each line that has at least 8 '#' fields.
 * InsertRecd and SetUserCode share the dba field and need it set and open before they run.
 */
package com.ixronix.ContactsPlus;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.InputStream;

public class updateContactsIntxtTask extends AsyncTask<String, Integer, String>{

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
	
	MyDB dba;
	public String[] strList = null;
	ProgressDialog pdialog;
	
	/**
	 * The dialog appears as soon as the task is constructed, before execute(), and stays up until
	 * onPostExecute dismisses it.
	 */
	public updateContactsIntxtTask(Context context)
	{
		m_cx=context;
		pdialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("开始更新联系人...");
		pdialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		try{
			// Waits 500 ms before importing; if interrupted, run() is skipped entirely and the
			// task still completes with a null result.
			Thread.sleep(500);
			run();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected void onCancelled(){
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String result){
		
		pdialog.setMessage("更新完毕");
		pdialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {

		Toast.makeText(m_cx, "开始更新", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Reads the contactid and messagelength fields, not the values passed in.
		pdialog.setProgress(contactid);
		pdialog.setMessage("共"+messagelength+"联系人，正在更新"+contactid+"/"+messagelength);
	}
	
	/**
	 * The regex matches a literal backslash followed by 'a'. With limit 15 the last field keeps
	 * any further separators. Records with fewer than 15 fields are dropped without notice. dba
	 * must already be assigned and open.
	 */
	public void InsertRecd(String recd) {
		ContactInfo ci = new ContactInfo();
		String[] array = recd.split("\\\\a",15);
		
		if (array.length>=15){
			
			ci.C_JGBM        =   (array[0] != null) ? array[0] : "";    //机构编码
			ci.C_JTBM        =   (array[1] != null) ? array[1] : "";    //集团编码
			ci.C_DH          =   (array[2] != null) ? array[2] : "";    //电话号码
			ci.C_JTMC        =   (array[3] != null) ? array[3] : "";    //集团名称
			ci.C_QY        	 =    (array[4] != null) ? array[4] : "";    //区域
		 	ci.C_BMMC        =    (array[5] != null) ? array[5] : "";    //部门名称
		 	ci.C_XM          =   (array[6] != null) ? array[6] : "";    //姓名
		 	ci.C_QP          =   (array[7] != null) ? array[7] : "";    //全拼
			ci.C_JP         =  (array[8] != null) ? array[8] : "";    //简拼
			ci.C_CH         =  (array[9] != null) ? array[9] : "";    //CH
			ci.C_SJLX      =    (array[10] != null) ? array[10] : "";    //手机类型
			ci.C_ZJ   =       (array[11] != null) ? array[11] : "";    //个性铃声
			ci.C_CZ  =         (array[12] != null) ? array[12] : "";    //个性彩屏
			ci.C_EMAIL      =    (array[13] != null) ? array[13] : "";    //E－MAIL
			ci.C_QQ    =     (array[14] != null) ? array[14] : "";    //QQ
				dba.insertContact(ci);

		}
	}
	
	public void SetUserCode(String sjhm) {
		String[] Conlumn = { "JGBM","JTBM" };
		// sqlEscapeString quotes the number for the CH match; a null argument becomes the text
		// "null" through String.valueOf.
		String Where = "CH =" + DatabaseUtils.sqlEscapeString(String.valueOf(sjhm));
		dba =new MyDB(m_cx);
		try{
			MyDB.open();
			// Only the first matching row is used; with no match nothing is stored.
			Cursor c = dba.getContacts(Conlumn, Where, null, null);			
			if (c.moveToFirst()) {
				String jgbm = c.getString(c.getColumnIndex("JGBM"));
				String jtbm = c.getString(c.getColumnIndex("JTBM"));
				if ((jgbm != null) && (jtbm != null)) {
					ParamMng param = new ParamMng(m_cx);	
				    param.init();                   //初始化 
				    param.SetJGBM(jgbm);
					param.SetJTBM(jtbm);
				}
			}
			c.close();
			MyDB.close();// 关闭记录集
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
	}//SetUserCode
	
	/**
	 * If LoadFile leaves strList null (empty or unreadable asset), t_ryxx is left untouched;
	 * otherwise it is cleared before any line is inserted.
	 */
	public void run(){
		String token[] = null;		
		
		if(token == null || token.length == 0 ){//未取到TOKEN
			LoadFile();
			if(strList!=null){
				dba = new MyDB(m_cx);
				MyDB.open();
				dba.clearAll("t_ryxx");
				
				for (int i = 0; i < strList.length; i++) {
					
					// Limit -1 keeps trailing empty fields, so "A#B#C#D#E#F#G#" gives 8 fields
					// with an empty last one.
					String[] strItem = strList[i].split("#", -1);
					for (int k = 0; k < strItem.length; k++)
						strItem[k] = strItem[k].trim();
					// A line with fewer than 8 '#' fields is skipped; an empty field keeps its column.
					if (strItem.length < 8)
						continue;
					if (strItem == null){
						strList = null;
						System.gc();
						return;
					}
					ContactInfo ci = new ContactInfo();
					// Only the first 8 fields are used; here the name is field 4, unlike the
					// 15-field layout in InsertRecd.
					ci.C_JGBM        =   strItem[0];    //机构编码
					ci.C_JTBM        =   strItem[1];    //集团编码
					ci.C_DH          =   strItem[2];    //电话号码
					ci.C_JTMC        =   strItem[3];    //集团名称
					ci.C_XM          =   strItem[4];    //姓名
					ci.C_QP          =   strItem[5];    //全拼
					ci.C_JP         =  strItem[6];    //简拼
					ci.C_QY			 =   null;
					ci.C_BMMC        =   null;
					ci.C_CH         =  strItem[7];    //CH
					ci.C_SJLX      =    "android";    //手机类型
					ci.C_ZJ   =       null;    //个性铃声
					ci.C_CZ  =         null;    //个性彩屏
					ci.C_EMAIL      =    null;    //E－MAIL
					ci.C_QQ    =     null;    //QQ
					dba.insertContact(ci);
				}
				MyDB.close();
				// Drops the line array once the import is done so it can be reclaimed.
				strList = null;
				System.gc();
				return;
			}
		}//未取到TOKEN
	}		
	
	/**
	 * Reads the whole asset with a single read sized by available(). strList is set only when that
	 * read returns every byte. The returned status string is "ok" or an error text; run() looks
	 * only at strList.
	 */
	private String LoadFile() {
		String ret = "ok";
		InputStream inputstream =null;
		DataInputStream datainputstream = null;
		String str1 = "";
		try {//读取文件
			inputstream = m_cx.getResources().getAssets().open("duanhao.txt");
			datainputstream = new DataInputStream(inputstream);
			int count = datainputstream.available();
			System.out.println("读取到" + count + "字节");
			// An empty asset is reported through the catch block as an error string.
			if (count == 0) {
				throw new Exception("读取到" + count + "字节");
			}
			byte[] data = new byte[count];
			int read = datainputstream.read(data);
			if (read != count) {
				ret = "文件读取失败：" + read + "/" + count;
			} else {
					// A file-wide trim removes leading and trailing blank lines before splitting.
					str1 = new String(data,"utf8");
					// 替换字符串
					str1 = str1.trim();
					// Tabs become '#' so each line can be split on '#' in run().
					str1 = str1.replace('\t', '#');
					strList = StrSplit(str1, "\n");
					datainputstream.close();
				
				if (inputstream != null)
					inputstream.close();
			}
		} catch (Exception e) {
			ret = "Err LoadFile:" + e.toString();
			System.out.println(ret);
		}
		return ret;
	}

	/*
	 * 描述：字符串分隔，忽略空段
	 */
	public static final String[] StrSplit(String str, String splitStr) {
		// splitStr must not be empty, or the counting loop never advances. The first pass counts
		// separators, and sum is that count plus one. The second pass trims each segment and keeps
		// only the non-empty ones. Example: "a\n\n b \n" gives sum 4, segments "a", "", "b", "",
		// and the result ["a","b"].
		int cnt = 0;
		int index = 0;
		int num = 0;
		int k = 0;
		int sum = 0;
		// 计算分隔段总数
		while (str.indexOf(splitStr, index) != -1) {
			index = str.indexOf(splitStr, index) + splitStr.length();
			sum++;
		}
		sum++;
		// 初始化返回字符串数组
		String[] astr = new String[sum];
		// 循环取各分段
		index = 0;
		for (k = 0; k < sum; k++) {
			// 定位分隔符
			num = str.indexOf(splitStr, index);
			// 无分隔符，取最后字符串
			if (num != -1) {
				String str1 = "";
				// 取指定分隔前字符串
				str1 = str.substring(index, num).trim();
				// 判断是否有效字符串（前后都有分隔符的字符导致取空）
				if (str1.length() > 0) {
					astr[cnt] = str1;
					cnt++;
				}
				// 指定定位开始
				index = num + splitStr.length();
			} else {
				String str1 = "";
				// 取最后字符串
				str1 = str.substring(index, str.length()).trim();
				// 判断是否有效字符串（前后都有分隔符的字符导致取空）
				if (str1.length() > 0) {
					astr[cnt] = str1;
					cnt++;
				}
			}
		}
		String[] rst = null;
		if (cnt == 0) {
			// Returns null rather than an empty array when every segment is blank, which is what
			// run() tests for.
			return null;
		} else if (cnt < sum) {
			rst = new String[cnt];
			for (int n = 0; n < cnt; n++) {
				rst[n] = astr[n];
			}
			return rst;
		} else {
			return astr;
		}
	}
}
