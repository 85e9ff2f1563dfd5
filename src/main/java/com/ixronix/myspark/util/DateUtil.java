package com.ixronix.myspark.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates of chat messages and the server clock. Local times are written "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getDate() {
		return getDate(PATTERN);
	}

	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * Parses a local "yyyy-MM-dd HH:mm:ss" time; runs of blanks count as one, so the two-space form
	 * the chat code stores is read too. Null when the text is not such a time.
	 */
	public static Date str2Date(String date) {
		if (date == null) return null;
		try {
			return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(date.trim().replaceAll("\\s+", " "));
		} catch (ParseException e) {
			return null;
		}
	}

	/** The given local time one second later; text that is not a time is returned as it is. */
	public static String addOneSecond(String date) {
		Date d = str2Date(date);
		if (d == null) return date;
		return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(d.getTime() + 1000));
	}

	/** The server's time text ("yyyy-MM-dd HH:mm:ss" or milliseconds) in milliseconds. */
	public static long getWebDate(String date) {
		Date d = str2Date(date);
		if (d != null) return d.getTime();
		try {
			return Long.parseLong(date.trim());
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/** The stamp attribute of a delayed stanza (offline or room history), or "" if it has none. */
	public static String xml2Str(String xml) {
		if (xml == null) return "";
		Matcher m = Pattern.compile("stamp\\s*=\\s*[\"']([^\"']+)[\"']").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * A delay stamp (UTC, "2014-01-02T03:04:05[.SSS]Z" or the older "20140102T03:04:05") as local
	 * "yyyy-MM-dd HH:mm:ss"; without a stamp the message is live, so the time is now.
	 */
	public static String getOfflineDate(String stamp) {
		if (stamp == null || stamp.length() == 0) return getDate();
		String s = stamp.trim().replace("Z", "");
		int dot = s.indexOf('.');
		if (dot > 0) s = s.substring(0, dot);
		int plus = s.indexOf('+', 10);
		if (plus > 0) s = s.substring(0, plus);
		SimpleDateFormat in = new SimpleDateFormat(s.contains("-") ? "yyyy-MM-dd'T'HH:mm:ss"
				: "yyyyMMdd'T'HH:mm:ss", Locale.US);
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(in.parse(s));
		} catch (ParseException e) {
			return getDate();
		}
	}
}
