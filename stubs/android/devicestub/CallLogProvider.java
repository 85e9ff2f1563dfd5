/*
 * Stand-in for the phone's call log provider (CallLog.Calls, authority "call_log"), which
 * Robolectric does not host. It keeps the calls in SQLite (number, date, type, cached name,
 * duration) and answers the app's queries; the phone side records a call with an insert. Tests and
 * the start register it under the system authority:
 * Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY).
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), "phone_calllog.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("create table calls (_id integer primary key autoincrement, number text, date integer,"
						+ " type integer, name text, duration integer, new integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int o, int n) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("calls", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("calls", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/calls";
	}
}
