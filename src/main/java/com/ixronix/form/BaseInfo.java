/*
 * Builds a lookup from "${name}" placeholders to the current user's values when constructed, then
 * fills those placeholders into template strings. The constructor loads ParamMng and calls getData
 * once. getData reads QY, BMMC and CZ from the contacts row whose CH equals
 * GlobalVariable.PHONE_NUMBER and takes six more values from ParamMng. getInfoHash(String) then
 * swaps each known placeholder found in a template for its value.
 */
package com.ixronix.form;

import android.content.Context;
import android.database.Cursor;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseInfo {
   private String sjhm;// 手机号码
   private String jtbm; // 局团编码
   private String jgbm; // 机构编码
   private String xm; // 姓名
   private String jtmc;// 局团名称 
   private String jgmc;// 机构名称
   private String qy;// 区域
   private String bmmc;//部门名称
   private String zw;//职务
   
   private HashMap<String, String> infohash = new HashMap<String, String>();
   private Context context;
   private MyDB dba;
   private ParamMng params;
   
   public BaseInfo(Context c){
      context = c;
      dba = new MyDB(context);
      params = new ParamMng(c);
      params.init();
      getData();
   }
   
	private void getData() {
		Cursor c = null;
		try {
			dba.open();
			String whereCause = "CH = '" + GlobalVariable.PHONE_NUMBER + "'";
			c = dba.getContacts(null, whereCause, null, null);

			// When no row matches, qy, bmmc and zw stay null, and getInfoHash(String) then leaves
			// "${qy}", "${bmmc}" and "${zw}" unreplaced.
			if (c.moveToFirst()) {
				qy = c.getString(c.getColumnIndex("QY"));
				bmmc = c.getString(c.getColumnIndex("BMMC"));
				zw = c.getString(c.getColumnIndex("CZ"));

				// A NULL column becomes "", so its placeholder is replaced by an empty string
				// rather than kept.
				if (qy == null) {
					qy = "";
				}
				if (bmmc == null) {
					bmmc = "";
				}
				if (zw == null) {
					zw = "";
				}
			}

			infohash.put("${sjhm}", params.GetPhoneNumber());
			infohash.put("${jtbm}", params.GetJTBM());
			infohash.put("${jgbm}", params.GetJGBM());
			infohash.put("${xm}", params.GetXM());
			infohash.put("${jtmc}", params.GetJTMC());
			infohash.put("${jgmc}", params.GetJGMC());
			
			infohash.put("${qy}", qy);
			infohash.put("${bmmc}", bmmc);
			infohash.put("${zw}", zw);
		} catch (Exception e) {
			e.printStackTrace();
			// After any failure the map is empty, so getInfoHash(String) returns templates with
			// every placeholder left in place.
			infohash.clear();
		} finally {
			if (c != null) {
				c.close();
			}
			dba.close();
		}
	}
   
   public HashMap<String, String> getInfoHash() {
      return infohash;
   }

   public String getInfoHash(String key){
      String url = key;
      // Matches "${" plus one or more lowercase letters or underscores plus "}". For example,
      // "${sjhm}" matches, while "${Sjhm}" or "${jg1}" never do.
      String regEx2 = "\\$\\{[a-z_]{1,}\\}";
      
      Pattern pp = Pattern.compile(regEx2);  //正则表达式
      Matcher mm = pp.matcher(key);   //操作的字符串
      while(mm.find()){
         String s = mm.group();
         String s1 = infohash.get(s);
         // 未知的占位符保持原样
         if(s1 != null){
            // String.replace swaps every occurrence, so a placeholder that appears twice is fully
            // replaced on its first match.
            url = url.replace(s, s1);
         }
      }
      
      // If StringUtil.isEmpty reports the result empty, the raw template is returned. For example,
      // template "${qy}" with qy "" returns "${qy}".
      if(!StringUtil.isEmpty(url)){
         return  url;
      }else{
         return key;
      } 
   }
}
