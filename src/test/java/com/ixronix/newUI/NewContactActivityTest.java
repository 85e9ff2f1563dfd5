package com.ixronix.newUI;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixronix.ContactsPlus.Directory;
import com.ixronix.T9.T9;
import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older copy of the directory tab, started by intent (nothing in the app reaches it). */
@RunWith(RobolectricTestRunner.class)
public class NewContactActivityTest {
	@Test
	public void olderDirectoryTabShowsTheOrgTree() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		NewContactActivity a = Robolectric.buildActivity(NewContactActivity.class).setup().get();
		android.widget.ListView tree = (android.widget.ListView) a.findViewById(R.id.list_group);
		waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);
		assertEquals(2, tree.getAdapter().getCount());
	}
}
