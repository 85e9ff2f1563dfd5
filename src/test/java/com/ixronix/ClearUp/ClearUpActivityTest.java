package com.ixronix.ClearUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.Directory;
import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Merging phone contacts saved twice under one name. */
@RunWith(RobolectricTestRunner.class)
public class ClearUpActivityTest {
	/** A contact on the phone: a raw contact with its name and one mobile number. */
	private static void phoneContact(ContentResolver cr, String name, String number) {
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, v);
		v.clear();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		v.put(Phone.NUMBER, number);
		cr.insert(Data.CONTENT_URI, v);
	}

	/** The menu's first entry: the names saved more than once. */
	private static ClearUpDetailActivity names() {
		ClearUpActivity menu = Robolectric.buildActivity(ClearUpActivity.class).setup().get();
		menu.getListView().performItemClick(null, 0, 0);
		return Robolectric.buildActivity(ClearUpDetailActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	@Test
	public void namesSavedTwiceAreListedAndMergedIntoOneContact() {
		Directory.login(RuntimeEnvironment.getApplication());
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		phoneContact(cr, "李娜", "13800000002");
		phoneContact(cr, "李娜", "6002");
		phoneContact(cr, "王强", "13800000003");

		ClearUpDetailActivity detail = names();
		ListView names = (ListView) detail.findViewById(R.id.contact_list);
		assertEquals(1, names.getAdapter().getCount());
		assertEquals("李娜", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.name)).getText());
		names.performItemClick(null, 0, 0);

		Intent merge = shadowOf(detail).getNextStartedActivity();
		ClearUpAmalgamateActivity amal = Robolectric.buildActivity(ClearUpAmalgamateActivity.class, merge).setup().get();
		assertEquals("李娜2个重复的联系人", ((TextView) amal.findViewById(R.id.clearup_iv_title)).getText().toString());
		amal.findViewById(R.id.clearup_iv_amal).performClick();
		assertEquals("合并成功", ShadowToast.getTextOfLatestToast());
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, "contact_id" }, null, null,
				"contact_id, " + Phone.NUMBER);
		StringBuilder phones = new StringBuilder();
		while (c.moveToNext())
			phones.append(c.getString(0)).append('@').append(c.getLong(1)).append(' ');
		assertEquals("13800000003@3 13800000002@4 6002@4 ", phones.toString());
		c.close();
	}

	@Test
	public void anUntickedFirstNumberKeepsTheLaterTickedOnes() {
		Directory.login(RuntimeEnvironment.getApplication());
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		phoneContact(cr, "李娜", "13800000002");
		phoneContact(cr, "李娜", "6002");
		phoneContact(cr, "李娜", "13900000009");

		ClearUpDetailActivity detail = names();
		((ListView) detail.findViewById(R.id.contact_list)).performItemClick(null, 0, 0);
		ClearUpAmalgamateActivity amal = Robolectric.buildActivity(ClearUpAmalgamateActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView numbers = amal.getListView();
		assertEquals(3, numbers.getChildCount());
		for (int i = 0; i < 3; i++)
			assertTrue("row " + i + " ticked on open", ((CheckBox) numbers.getChildAt(i).findViewById(R.id.checkBox1)).isChecked());

		// untick the first number: the other two stay on the merged contact
		String first = ((TextView) numbers.getChildAt(0).findViewById(R.id.clearup_lv_tv_name)).getText().toString();
		shadowOf(numbers).performItemClick(0);
		assertEquals(false, ((CheckBox) numbers.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		amal.findViewById(R.id.clearup_iv_amal).performClick();
		assertEquals("合并成功", ShadowToast.getTextOfLatestToast());
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, Phone.NUMBER);
		StringBuilder phones = new StringBuilder();
		while (c.moveToNext())
			phones.append(c.getString(0)).append(' ');
		c.close();
		assertEquals(("13800000002 13900000009 6002 ").replace(first + " ", ""), phones.toString());
	}
}
