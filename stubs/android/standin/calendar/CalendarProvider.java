/*
 * Stand-in for the device's calendar provider (authority "com.android.calendar", CalendarContract),
 * which Robolectric does not host. Keeps calendars, events and reminders in SQLite and answers
 * query and insert on content://com.android.calendar/<table>. Tests and the start register it
 * under that authority.
 */
package standin.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table calendars (_id integer primary key autoincrement, name text,"
						+ " calendar_displayName text, account_name text, account_type text, visible integer)");
				db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer,"
						+ " title text, description text, dtstart integer, dtend integer, hasAlarm integer,"
						+ " eventTimezone text, eventLocation text)");
				db.execSQL("create table reminders (_id integer primary key autoincrement, event_id integer,"
						+ " minutes integer, method integer)");
				db.execSQL("insert into calendars (name, calendar_displayName, account_name, account_type, visible)"
						+ " values ('local', '日历', 'local', 'LOCAL', 1)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0).toLowerCase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where = selection;
		if (uri.getPathSegments().size() > 1) {
			where = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " and (" + selection + ")");
		}
		return helper.getReadableDatabase().query(table(uri), projection, where, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
