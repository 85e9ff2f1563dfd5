/*
 * Merges all contacts that share one display name into a single new contact. The name arrives as
 * the "getName" extra, and its phone numbers are read once from the app's local database into
 * number. hashMap holds one checked flag per index of that array, and every flag starts true. The
 * list shows each number with a checkbox that toggles its flag. Pressing the merge view first
 * deletes every provider contact with that exact name, then inserts one new raw contact carrying
 * the name and only the checked numbers; the numbers survive the delete because they are already
 * held in the array.
 */
package com.ixronix.ClearUp;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClearUpAmalgamateActivity extends ListActivity {
	Context context;
	String name, count;
	private ContentResolver contentResolver;
	String[] number;
	/**
	 * Maps an index into number to whether that number is kept. Every index from 0 to
	 * number.length - 1 must have an entry, since HasCount, the adapter and the merge loop unbox
	 * hashMap.get(i) directly.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clearup_amalgamateactivity);
		context = this;
		contentResolver = context.getContentResolver();
		final Intent intent = getIntent();
		name = intent.getExtras().getString("getName");
		count = String.valueOf(getnumber(name).length);
		number = new String[Integer.parseInt(count)];
		number = getnumber(name);
		// Every number starts selected, so a merge with no taps keeps all of them.
		for (int i = 0; i < number.length; i++) {
			hashMap.put(i, true);
		}
		
		ListView listView = getListView();
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int index, long id) {
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
				// The row's checkbox and the map are updated together here. The adapter rebinds
				// the box from the map, so the map is the value that counts.
				boolean tag = hashMap.get(index);
				checkBox.setChecked(!tag);
				hashMap.put(index, !tag);
			}
		});

		ImageView ivBack = (ImageView) findViewById(R.id.clearup_iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView ivTitle = (TextView) findViewById(R.id.clearup_iv_title);
		// The title is the name, then the count, then a fixed suffix; for name "Ann" with three
		// numbers the count part is "3".
		ivTitle.setText(name + count + "个重复的联系人");
		TextView ivAmal = (TextView) findViewById(R.id.clearup_iv_amal);
		ivAmal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int counts = HasCount();
				// The delete must succeed before the insert is tried. A failed delete leaves the
				// old contacts in place and shows the failure toast without creating anything.
				if (counts > 0) {
					boolean a = deleteContact(name);
					if (a == true) {
						boolean b = AmlalgameteConcacts(name);
						if (b == true) {
							Toast.makeText(context, "合并成功", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "合并失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "未选中任何号码", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Reads PHONENUMBER from each row MyDB returns for the name, in cursor order, into an array
	 * sized by the row count; a name with no rows gives an empty array.
	 */
	public String[] getnumber(String name) {
		MyDB myb = new MyDB(context);
		myb.open();
		Cursor cu = myb.getlocalnumberbyname(name);
		String[] number = new String[cu.getCount()];
		int i = 0;
		if (cu != null) {
			while (cu.moveToNext()) {
				number[i] = cu.getString(cu.getColumnIndex("PHONENUMBER"));
				i++;
			}
			cu.close();
		}
		myb.close();
		return number;

	}

	/**
	 * Inserts an empty raw contact and takes its id from the returned URI with
	 * ContentUris.parseId. It then attaches a StructuredName data row and one mobile Phone row per
	 * checked index. Returns false for a null name or if any provider call throws, and true once
	 * every insert has run.
	 */
	public boolean AmlalgameteConcacts(String Name) {
		boolean flag = false;
		if (Name == null) {
			return false;
		}
		try {
			ContentResolver resolver = this.getContentResolver();
			ContentValues values = new ContentValues();
			Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI,values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			// The same ContentValues is reused for each data row, so it is cleared before each one
			// to drop the previous row's columns.
			values.clear();

			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);

			values.put(StructuredName.DISPLAY_NAME, Name);
			resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI,
					values);
			for (int i = 0; i < number.length; i++) {

				if (hashMap.get(i)) {
                    Log.d("加入电话号码", number[i]);
					values.clear();
					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);
					values.put(Phone.NUMBER, number[i]);
					resolver.insert(
							android.provider.ContactsContract.Data.CONTENT_URI,
							values);

				}
			}
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Builds the raw contact and its data rows as one batch.
	 * withValueBackReference(RAW_CONTACT_ID, 0) fills each data row's raw contact id from the
	 * result of operation 0, the raw contact insert, when the batch is applied. Failures are only
	 * logged.
	 */
	public void addContact(String name) {
		Log.w("addContact", "**add start**");
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = null;
		operation = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI).withValue(
						RawContacts.ACCOUNT_TYPE, null).withValue(
						RawContacts.ACCOUNT_NAME, null).build();
		operations.add(operation);
		operation = ContentProviderOperation
				.newInsert(
						android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(
						Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build();
		operations.add(operation);
		Log.d("addContact", "add name: " + name);
		for (int i = 0; i < HasCount(); i++) {
			operation = ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, number[i]).withValue(
							Phone.TYPE, Phone.TYPE_MOBILE).build();
			operations.add(operation);
			Log.d("addContact", "add number: " + number[i]);

		}

		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY,
					operations);
			Log.d("addContact", "add contact success.");
		} catch (Exception e) {
			Log.d("addContact", "add contact failed.");
			Log.e("addContact", e.getMessage());
		}
		Log.w("addContact", "**add end**");
	}

	/**
	 * Counts the indexes whose flag is true; three numbers with one unchecked give 2. Zero makes
	 * the merge button show the nothing-selected toast.
	 */
	public int HasCount() {
		int count = 0;
		for (int i = 0; i < number.length; i++) {
			if (hashMap.get(i)) {
				count = count + 1;

			}
		}
		return count;
	}

	/**
	 * Returns the ids of every aggregated contact whose display name equals name exactly, in
	 * cursor order.
	 */
	public String[] getContactID(String name) {
		Cursor c = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { Contacts._ID }, Contacts.DISPLAY_NAME + "=?",
				new String[] { name }, null);
		String[] contactid = new String[c.getCount()];
		int i = 0;
		while (c.moveToNext()) {
			contactid[i] = c.getString(c.getColumnIndex(Contacts._ID));
			i++;
		}
		c.close();
		return contactid;
	}

	public int getContactcount(String name) {
		Cursor c = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { Contacts._ID }, Contacts.DISPLAY_NAME + "=?",
				new String[] { name }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public boolean deleteContact(String name) {
		boolean flag = false;
		if (name != null) {
			Log.w("ClearUpAmalgamateActivity", "**delete start**");
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation operation = null;
			int a = getContactcount(name);
			String[] contactid = new String[a];
			contactid = getContactID(name);
			// For each matched contact, removes its raw contacts and its data rows, both selected
			// by contact id. All deletes go into one batch applied by a single applyBatch call.
			for (int i = 0; i < contactid.length; i++) {
				operation = ContentProviderOperation
						.newDelete(RawContacts.CONTENT_URI).withSelection(
								RawContacts.CONTACT_ID + "=" + contactid[i],
								null).build();
				operations.add(operation);

				operation = ContentProviderOperation
						.newDelete(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(RawContacts.CONTACT_ID + "="
								+ contactid[i], null).build();
				operations.add(operation);
				Log.d("ClearUpAmalgamateActivity", "delete contact: " + name);
			}

			// With no matching contacts the batch is empty and the method still returns true.
			try {
				contentResolver.applyBatch(ContactsContract.AUTHORITY,
						operations);
				flag = true;
				Log.d("ClearUpAmalgamateActivity", "delete contact success");
			} catch (Exception e) {

				flag = false;
				Log.d("ClearUpAmalgamateActivity", "delete contact failed");
				Log.e("ClearUpAmalgamateActivity", e.getMessage());
				// Returns false here so the end log is skipped; a null name also returns false
				// without touching the provider.
				return flag;
			}
			Log.w("ClearUpAmalgamateActivity", "**delete end**");

		}
		return flag;

	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return number.length;
		}

		@Override
		public Object getItem(int position) {
			return number[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater
						.from(context).inflate(
								R.layout.clearup_lv_amalgamate_item, null);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.clearup_lv_tv_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The text and the checkbox are both rebound on every call, since recycled rows would
			// otherwise keep the state of the number they showed before.
			viewHolder.tvName.setText(number[position]);
			((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(hashMap.get(position));

			return convertView;
		}

	}

	class ViewHolder {
		TextView tvName;
	}
}
