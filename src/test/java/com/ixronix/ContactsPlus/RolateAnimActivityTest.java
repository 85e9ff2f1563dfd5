package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older settings list, started by intent (nothing in the app reaches it). */
@RunWith(RobolectricTestRunner.class)
public class RolateAnimActivityTest {
	@Test
	public void olderSettingsListOpensTheDirectoryUpdate() {
		Directory.login(RuntimeEnvironment.getApplication());
		RolateAnimActivity a = Robolectric.buildActivity(RolateAnimActivity.class).setup().get();
		android.widget.ListView lv = a.getListView();
		android.view.View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("更新通讯录", ((android.widget.TextView) row.findViewById(com.ixronix.dhjgjt.R.id.rolateanim_lv_tv_name)).getText().toString());
		lv.performItemClick(row, 1, 1);
		assertEquals(ContactUpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
