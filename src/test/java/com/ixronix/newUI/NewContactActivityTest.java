package com.ixronix.newUI;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ixronix.ContactsPlus.Directory;
import com.ixronix.T9.T9;
import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	/** Back closes the tab, and a closed tab leaves no keyboard receiver behind. */
	@Test
	public void backClosesAndLeavesNoReceiver() throws Exception {
		Intent keyboard = new Intent(NewContactActivity.KEYBOARD);
		int open = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(keyboard).size();
		ActivityController<NewContactActivity> c = Robolectric.buildActivity(NewContactActivity.class).setup();
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(open, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(keyboard).size());
	}
}
