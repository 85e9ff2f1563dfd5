package com.ixronix.myspark.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MD5Encoder;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for text, dates, files and the request signature.
 */
public class StringUtil
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str)
	{
		return !isEmpty(str);
	}

	public static int dip2px(Context context, float dp)
	{
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Milliseconds since the epoch, the _timestamp of a signed request. */
	public static String getTimestamp()
	{
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The _keycode of a signed request: MD5 of the phone number, its last four digits and the
	 * timestamp (the rule SinopecWebView also applies to web app links).
	 */
	public static String getKeycode(String phone, String timestamp)
	{
		if (phone == null) phone = "";
		String last4 = phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
		return MD5Encoder.encode(phone + last4 + timestamp);
	}

	/** getKeycode for the logged-in phone number. */
	public static String getKeyCode(Context context, String timestamp)
	{
		return getKeycode(getPhone(context), timestamp);
	}

	/** "_timestamp=..&_keycode=.." for the logged-in phone number. */
	public static String getCodeTimestampUrl(Context context)
	{
		return getCodeTimestampUrl(getPhone(context));
	}

	/** "_timestamp=..&_keycode=.." signed for the given phone number. */
	public static String getCodeTimestampUrl(String phone)
	{
		String timestamp = getTimestamp();
		return "_timestamp=" + timestamp + "&_keycode=" + getKeycode(phone, timestamp);
	}

	private static String getPhone(Context context)
	{
		if (context == null) return GlobalVariable.PHONE_NUMBER;
		ParamMng param = new ParamMng(context);
		param.init();
		return param.GetPhoneNumber();
	}

	/** The Cookie header of every request: the caller's phone number. */
	public static String makeCookies(String phone)
	{
		return "sjhm=" + (phone == null ? "" : phone);
	}

	public static String getTime(String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	public static int getYear()
	{
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getMonth()
	{
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay()
	{
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	private static Date parseDate(String date)
	{
		if (date == null) return null;
		String d = date.trim().replaceAll("\\s+", " ");
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.getDefault()).parse(d);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private static int daysAgo(Date date)
	{
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		}
		return (int) ((now.getTimeInMillis() - then.getTimeInMillis()) / (24L * 3600 * 1000)) + 1;
	}

	/**
	 * A time for a list row: "刚刚", "N分钟前", "今天 HH:mm", "昨天 HH:mm", else "yyyy-MM-dd HH:mm".
	 * Text that is not a date is returned as it is.
	 */
	public static String dateTool(String date)
	{
		Date d = parseDate(date);
		if (d == null) return date == null ? "" : date;
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
		int days = daysAgo(d);
		if (days == 0 && minutes >= 0 && minutes < 1) return "刚刚";
		if (days == 0 && minutes >= 0 && minutes < 60) return minutes + "分钟前";
		if (days == 0) return "今天 " + hm;
		if (days == 1) return "昨天 " + hm;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(d);
	}

	/** "HH:mm" for today, else "yyyy-MM-dd". Text that is not a date is returned as it is. */
	public static String dateToolSimple(String date)
	{
		Date d = parseDate(date);
		if (d == null) return date == null ? "" : date;
		if (daysAgo(d) == 0) return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d);
	}

	/** Reads an app-private file; a missing file reads as "" (the callers take that as no cache yet). */
	public static String readFile(String name, Context context) throws IOException
	{
		if (!context.getFileStreamPath(name).exists()) return "";
		InputStream in = context.openFileInput(name);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Writes (replaces) an app-private file. */
	public static void writeFile(String name, String text, Context context) throws IOException
	{
		OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static void writeFileSdcard(String path, String text)
	{
		writeFileSdcard(path, text, false);
	}

	/** Writes text to a file by full path, creating its folder; errors are only logged. */
	public static void writeFileSdcard(String path, String text, boolean append)
	{
		try {
			File file = new File(path);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file, append);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) != -1) bos.write(b, 0, len);
		return bos.toByteArray();
	}

	public static String encodeBase64File(String path) throws Exception
	{
		FileInputStream in = new FileInputStream(path);
		try {
			return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}

	/**
	 * The values of attribute attr in every tag named tag, in order, e.g. ("img","src") gives the
	 * image sources of an HTML text. The result is an ArrayList.
	 */
	public static List<String> match(String source, String tag, String attr) throws Exception
	{
		List<String> result = new ArrayList<String>();
		Pattern p = Pattern.compile("<" + Pattern.quote(tag) + "\\b[^>]*?\\s" + Pattern.quote(attr)
				+ "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(source);
		while (m.find()) {
			String v = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
			result.add(v);
		}
		return result;
	}

	/** Keeps letters, digits, '_', '-' and Chinese characters. */
	public static String StringFilter(String str)
	{
		if (str == null) return "";
		return str.replaceAll("[^0-9A-Za-z_\\-\\u4e00-\\u9fa5]", "");
	}

	/** The text of an HTML fragment, tags removed. */
	public static String filterHTML(String html)
	{
		if (html == null) return "";
		return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&").trim();
	}

	/** "#aarrggbb" for Color.parseColor. */
	public static String getHexColor(int a, int r, int g, int b)
	{
		return String.format("#%02x%02x%02x%02x", a, r, g, b);
	}

	public static String getLocalMacAddress(Context context)
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/** File postfix (lower case, no dot) to the icon shown for it. */
	public static HashMap<String, Integer> getPostfixHash()
	{
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
		String[] postfixes = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps",
				"zip", "rar", "apk", "jpg", "png", "mp4" };
		for (String p : postfixes) {
			hash.put(p, R.drawable.filetype);
		}
		return hash;
	}

	/** Opens a local file in an app that views its type. */
	public static void openFile(File file, Context context)
	{
		String postfix = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(postfix);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** Plays the short message sound. */
	public static void playMusic(Context context)
	{
		MediaPlayer player = MediaPlayer.create(context, R.raw.msg);
		if (player == null) return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
