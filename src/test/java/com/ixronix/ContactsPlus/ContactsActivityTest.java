package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;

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
	public void olderContactsScreenListsAllContacts() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		a.findViewById(R.id.contacts_tv_all).performClick();
		waitFor(() -> a.getListAdapter() != null && a.getListAdapter().getCount() == 7);
		assertEquals(7, a.getListView().getAdapter().getCount());
	}
}
