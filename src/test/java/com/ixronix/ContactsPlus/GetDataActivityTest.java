package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening one notice by its AID: fetched from the server when not yet stored, then shown. */
@RunWith(RobolectricTestRunner.class)
public class GetDataActivityTest {
	@Test
	public void aNoticeNotYetStoredIsFetchedThenOpened() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		GetDataActivity a = Robolectric.buildActivity(GetDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GetDataActivity.class).putExtra("AID", "2").putExtra("tzlx", "TZ"))
				.setup().get();
		waitFor(() -> a.isFinishing());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(notifyInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("AID"));
	}
}
