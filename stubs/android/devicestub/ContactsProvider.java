/*
 * Stand-in for the phone's own contacts provider (ContactsContract, authority
 * "com.android.contacts"), which Robolectric does not host. It keeps raw contacts, their data rows
 * (name, phone) and groups in SQLite and answers the queries the app makes: contacts, raw
 * contacts, data, phones and the groups summary. Tests and the start register it under the system
 * authority: Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String DATA_COLUMNS = "_id, raw_contact_id, contact_id, mimetype, data1, data2, data3";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), "phone_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer,"
						+ " account_type text, account_name text)");
				d.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer,"
						+ " contact_id integer, mimetype text, data1 text, data2 text, data3 text)");
				d.execSQL("create table groups (_id integer primary key autoincrement, title text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int o, int n) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** The table or view (as a sub-select) a URI's path names. */
	private static String source(Uri uri) {
		String path = uri.getPath();
		if (path.startsWith("/raw_contacts")) {
			return "raw_contacts";
		} else if (path.startsWith("/data/phones")) {
			return "(select " + DATA_COLUMNS + ", data1 as number from data where mimetype='" + PHONE + "')";
		} else if (path.startsWith("/data")) {
			return "data";
		} else if (path.startsWith("/contacts")) {
			return "(select contact_id as _id, (select data1 from data d where d.contact_id=r.contact_id and"
					+ " mimetype='" + NAME + "') as display_name from raw_contacts r group by contact_id)";
		} else if (path.startsWith("/groups_summary")) {
			return "(select _id, title, (select count(*) from data where mimetype="
					+ "'vnd.android.cursor.item/group_membership' and data1=g._id) as summ_count from groups g)";
		} else if (path.startsWith("/groups")) {
			return "groups";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (sortOrder != null) {
			sortOrder = sortOrder.replace("COLLATE LOCALIZED", "");
		}
		if (selection != null && selection.trim().length() == 0) {
			selection = null;
		}
		return db.query(source(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = source(uri);
		ContentValues v = new ContentValues(values);
		if (table.equals("data")) {
			Cursor c = db.rawQuery("select contact_id from raw_contacts where _id=?",
					new String[] { v.getAsString("raw_contact_id") });
			if (c.moveToFirst()) {
				v.put("contact_id", c.getLong(0));
			}
			c.close();
		}
		long id = db.insert(table, "_id", v);
		if (table.equals("raw_contacts")) {
			db.execSQL("update raw_contacts set contact_id=_id where _id=?", new Object[] { id });
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(source(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(source(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
