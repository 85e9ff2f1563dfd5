package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's contact groups, started by intent (nothing in the app reaches it). */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {
	@Test
	public void phoneGroupsAreListed() {
		Directory.login(RuntimeEnvironment.getApplication());
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Groups.TITLE, "同事");
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, v);
		GroupActivity a = Robolectric.buildActivity(GroupActivity.class).setup().get();
		assertEquals(false, a.isFinishing());
		ListView lv = a.getListView();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("同事", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.name_text)).getText().toString());
	}
}
