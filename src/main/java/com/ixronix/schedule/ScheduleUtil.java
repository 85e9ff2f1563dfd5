package com.ixronix.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes a meeting into the phone's calendar (CalendarContract), with a reminder before it.
 */
public class ScheduleUtil {
	private static final long HOUR = 60 * 60 * 1000;

	/** Adds the entry to the first calendar; returns the new event's uri, or null. */
	public static Uri insertSchedule(Context context, ScheduleBean bean) {
		try {
			long calendarId = 1;
			Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
					new String[] { CalendarContract.Calendars._ID }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					calendarId = c.getLong(0);
				}
				c.close();
			}
			long start = parse(bean.getStartTime());
			long end = parse(bean.getEndTime());
			if (end <= start) {
				end = start + HOUR;
			}
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			event.put(CalendarContract.Events.TITLE, bean.getTitle());
			event.put(CalendarContract.Events.DESCRIPTION, bean.getContent());
			event.put(CalendarContract.Events.DTSTART, start);
			event.put(CalendarContract.Events.DTEND, end);
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
			if (uri != null) {
				ContentValues reminder = new ContentValues();
				reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
				reminder.put(CalendarContract.Reminders.MINUTES, 30);
				reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
			}
			return uri;
		} catch (Exception e) {
			Log.v("insertSchedule", "" + e);
			return null;
		}
	}

	private static long parse(String time) throws Exception {
		String s = time == null ? "" : time.trim();
		Date d = new SimpleDateFormat(s.length() < 11 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").parse(s);
		return d.getTime();
	}
}
