/*
 * Holds process-wide static settings and lookup tables that other classes read directly, as
 * GetDataActivity does with COM, PHONE_NUMBER and JTBM. Server hosts and names have fixed
 * defaults, while JTBM and PHONE_NUMBER stay null until something assigns them. init stores the
 * context and fills the face tables so that index ii lines up across FACES_STATIC_ID,
 * FACES_STATIC_STR and FACES_STATIC_NAME. It must run before the ID or string tables are read,
 * since until then they hold only zeros and nulls.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.WindowManager;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.bean.RoomData;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalVariable {
	public static Context CONTEXT = null;
	public static String PACKAGE_NAME; // package name
	public static String PACKAGE_CODE = "-1"; // version code
	
	public static String IP 		= "www.shortnum.example";  
	/**
	 * PORT carries its own leading colon, unlike IM_PORT, so it is appended directly after the
	 * host.
	 */
	public static String PORT 		= ":80"; 
	
	public static String FLOW_COM = "flow_com";
	public static String QLY = "qly";
	public static String HTTP = "http://";
	
	public static String CMPPCHANNEL	= "dh-checkcode";
	public static String APPNAME		= "示例企业";
	public static String PLATFORM		= "dh";
	public static String COM 		= "dhtxl_client";
	
	public static String JTBM;
	
	public static String IM_IP 		= "im.shortnum.example";  
	public static String IMHELPER 		= "imhelper";  
	public static String IMHELPERPY 		= "imhelperpy";  
	public static String IM_PORT 		= "8443"; 
	public static String PHONE_NUMBER; 
	public static String MYNAME	= ""; 
	
	public static String GROUP_UPDATE_DATE;
	
	public static boolean IS_SHOW = false;
	public static boolean IS_LOGIN = false;
	
	public static int NOTIFY_COLOR;
	public static boolean IS_GROUP_VOICE;
	public static boolean IS_GROUP_VIBRATOR;//群组通知 声音震动
	public static boolean IS_DIAL_VOICE;
	public static boolean IS_VIBRATOR;
	public static boolean IS_VOICE;
	public static Bitmap NOTIFY_BITMAP = null;
	
	/**
	 * Computed once when the class loads, from the external storage root with a dh folder
	 * appended.
	 */
	public static String STORAGE_PATH = Environment.getExternalStorageDirectory() + "/dh/"; 
	
	public static long DATE_DIFFERENCE =  0;
	
	/**
	 * Assumes the 96 face drawables have consecutive resource IDs starting at f000, so entry ii
	 * gets f000 plus ii. Each entry name is then read back from the resources. Calling init again
	 * simply refills both tables.
	 */
	public static void init(Context _context){
		CONTEXT = _context;
		int start_static = R.drawable.f000;
		for(int ii=0;ii<96;ii++){
			FACES_STATIC_ID[ii] = start_static + ii;
		}
		for(int ii=0;ii<96;ii++){
			FACES_STATIC_STR[ii] = CONTEXT.getResources().getResourceEntryName(FACES_STATIC_ID[ii]);
		}
	}
	/**
	 * Allocated at class load and filled only by init.
	 */
	public static int FACES_STATIC_ID[] = new int[96];
	public static String FACES_STATIC_STR[] = new String[96];
	/**
	 * Exactly 96 labels, matching the array sizes used by init, so the label at index ii belongs
	 * to the drawable at FACES_STATIC_ID[ii].
	 */
	public static String FACES_STATIC_NAME[] = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", 
											"[得意]", "[流泪]", "[害羞]", "[闭嘴]", 
											"[睡]", "[大哭]", "[尴尬]", "[发怒]",
											"[调皮]", "[龇牙]", "[惊讶]", "[难过]",
											"[严肃]", "[冷汗]", "[抓狂]", "[吐]",
											"[偷笑]", "[可爱]", "[白眼]", "[傲慢]",
											"[饥饿]", "[困]", "[惊恐]", "[流汗]",
											"[憨笑]", "[大兵]", "[奋斗]", "[咒骂]",
											"[疑问]", "[嘘]", "[晕]", "[折磨]",
											"[衰]", "[骷髅]", "[敲打]", "[再见]",
											"[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]",
											"[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]",
											"[鄙视]", "[委屈]", "[快哭了]", "[阴险]",
											"[亲嘴]", "[吓]", "[可怜]", "[菜刀]",
											"[西瓜]", "[啤酒]", "[篮球]", "[乒乓]",
											"[咖啡]", "[饭]", "[猪头]", "[玫瑰]",
											"[凋谢]", "[示爱]", "[爱心]", "[心碎]",
											"[蛋糕]", "[闪电]", "[炸弹]", "[刀]",
											"[足球]", "[瓢虫]", "[便便]", "[拥抱]",
											"[月亮]", "[太阳]", "[礼物]", "[强]",
											"[弱]", "[握手]", "[胜利]", "[抱拳]",
											"[勾引]", "[拳头]", "[差劲]", "[爱你]",
											"[NO]", "[OK]", "[苹果]", "[可爱狗]",
											"[小熊]", "[彩虹]", "[皇冠]", "[钻石]"};
	
	/*********不常量**********/

	public static ArrayList<RoomData> ROOMDATA = new ArrayList<RoomData>();//会议室总数据
	public static HashMap<String, String> ROOMDATE = new HashMap<String, String>();
	public static HashMap<String, String> ROOMINFO = new HashMap<String, String>();//会议时间详情
	
	/**
	 * A single LayoutParams instance is shared by every caller, so a change made through it is
	 * seen by all of them.
	 */
	public static WindowManager.LayoutParams windowParams = new  WindowManager.LayoutParams();
}
