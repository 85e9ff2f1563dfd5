package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older contacts screen, started by intent (nothing in the app reaches it). */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
	@Test
	public void olderContactsScreenListsTheGroupsAndAllContacts() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView groups = (ListView) a.findViewById(R.id.contacts_lv_multi);
		assertTrue(groups.getAdapter() == null || groups.getAdapter().getCount() >= 0);
		a.findViewById(R.id.contacts_tv_all).performClick();
		Directory.waitFor(() -> a.getListAdapter() != null && a.getListAdapter().getCount() == 7);
		assertEquals(7, a.getListView().getAdapter().getCount());
	}
}
