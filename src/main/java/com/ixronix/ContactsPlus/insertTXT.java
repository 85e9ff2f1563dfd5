/*
 * Rebuilds the contact table t_ryxx from a bundled text asset. LoadFile reads the whole asset,
 * turns tabs into '#' and splits it into non-empty lines in the shared strList field using
 * StrSplit. run then clears the table and inserts one ContactInfo for each line that has at least
 * 8 fields. strList is set back to null after the inserts.
 */
package com.ixronix.ContactsPlus;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.DataInputStream;
import java.io.InputStream;

public class insertTXT extends ListActivity {
	public ProgressDialog myDialog = null;
	public String[] strList = null;
	MyDB dba;
	Context m_context;
	Context m_cx;
	
	public insertTXT(Context context)
	{
		m_context = context;
	}
	
	public void run() {
		String[] items = null;

		if ((items == null) || (items.length == 0)) {
			LoadFile();
			// strList stays null when the asset could not be read or held no non-empty lines; in
			// that case the table is not cleared.
			if (strList != null) {
				dba = new MyDB(m_context);
				dba.open();
				dba.clearAll("t_ryxx");
				for (int i = 0; i < strList.length; i++) {
					// The limit of -1 keeps trailing empty fields, so a line that ends in '#'
					// still counts them toward the 8 required; fields beyond the eighth are
					// ignored.
					String[] strItem = strList[i].split("#", -1);
					for (int k = 0; k < strItem.length; k++)
						strItem[k] = strItem[k].trim();
					if (strItem.length < 8)
						continue;
					if (strItem == null) {
						strList = null;
						System.gc();

						return;
					}
					// 插入联系人信息
					ContactInfo ci = new ContactInfo();
					ci.C_JGBM = strItem[0];
					ci.C_JTBM = strItem[1];
					ci.C_DH = strItem[2];
					ci.C_JTMC = strItem[3];
					ci.C_XM = strItem[4];
					ci.C_QP = strItem[5];
					ci.C_JP = strItem[6];
					ci.C_QY = null;
					ci.C_BMMC = null;
					ci.C_CH = strItem[7];
					ci.C_SJLX = "android";
					ci.C_ZJ = null;
					ci.C_CZ = null;
					ci.C_EMAIL = null;
					ci.C_QQ = null;

					dba.insertContact(ci);
				}
				dba.close();

				strList = null; 
				System.gc();

			}
		}
	}

	private String LoadFile() {
		String fileName = "duanhao.txt";
		String ret = "ok";
		InputStream inputstream = null;
		DataInputStream datainputstream = null;
		try {
			inputstream = m_context.getResources().getAssets().open(fileName);
			datainputstream = new DataInputStream(inputstream);
			// The asset is read in one call sized by available(); a short read leaves strList
			// unchanged and returns an error text that run ignores.
			int count = datainputstream.available();
			System.out.println("读取到" + count + "字节");
			if (count == 0) {
				throw new Exception("读取到" + count + "字节");
			}
			byte[] data = new byte[count];
			int read = datainputstream.read(data);
			if (read != count) {
				ret = "文件读取失败：" + read + "/" + count;
			} else {
				// Tabs become '#' so tab-separated and '#'-separated lines split the same way in
				// run.
				String s = new String(data, "utf8").trim().replace('\t', '#');
				strList = StrSplit(s, "\n");
			}
		} catch (Exception e) {
			ret = "Err LoadFile:" + e.toString();
			System.out.println(ret);
		} finally {
			try {
				if (datainputstream != null)
					datainputstream.close();
				if (inputstream != null)
					inputstream.close();
			} catch (Exception e) {
				System.out.println("Err LoadFile:" + e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Splits Text at each occurrence of Split, trims every piece, drops the empty ones and returns
	 * null if none are left; a first pass counts the pieces to size the array. For example, "a\n\n
	 * b" split on "\n" counts 3 pieces, keeps "a" and "b", and copies them into a new array of
	 * length 2.
	 */
	public static final String[] StrSplit(String Text, String Split) {
		int iPos = 0, iLastPos = 0, iCount = 0;
		// 统计分段数
		while (Text.indexOf(Split, iPos) != -1) {
			iPos = Text.indexOf(Split, iPos) + Split.length();
			iCount++;
		}
		iCount++;
		String[] strList = new String[iCount];

		iPos = 0;
		int iFound = 0;
		for (int n = 0; n < iCount; n++) {
			iLastPos = Text.indexOf(Split, iPos);
			if (iLastPos != -1) {
				String strTmp = Text.substring(iPos, iLastPos).trim();
				if (strTmp.length() > 0) {
					strList[iFound++] = strTmp;
				}
				iPos = iLastPos + Split.length();
			} else {
				// 最后一段
				String strTmp = Text.substring(iPos, Text.length()).trim();
				if (strTmp.length() > 0) {
					strList[iFound++] = strTmp;
				}
			}
		}

		String[] strResults;
		if (iFound == 0)
			strResults = null;
		else if (iFound < strList.length) {
			strResults = new String[iFound];
			for (int i = 0; i < iFound; i++) {
				strResults[i] = strList[i];
			}
		} else
			strResults = strList;

		return strResults;
		
	}
	
}
