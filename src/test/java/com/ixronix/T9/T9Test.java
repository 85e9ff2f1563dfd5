package com.ixronix.T9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactsNewActivity;
import com.ixronix.ContactsPlus.Directory;
import com.ixronix.dhjgjt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T9Test {
	private T9 pad;

	/** The dial pad as the directory tab's dial button opens it. */
	@Before
	public void start() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		ContactsNewActivity tab = Robolectric.buildActivity(ContactsNewActivity.class).setup().get();
		tab.findViewById(R.id.iv_dial).performClick();
		pad = Robolectric.buildActivity(T9.class, shadowOf(tab).getNextStartedActivity()).setup().get();
	}

	private void type(int... keys) {
		for (int k : keys)
			pad.findViewById(k).performClick();
	}

	private String matches() {
		ListView lv = (ListView) pad.findViewById(R.id.contactList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(android.R.id.text1)).getText()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void keypadLettersOfTheNameAndNumbersMatchAndATapCalls() {
		type(R.id.dialNum9, R.id.dialNum7);
		assertEquals("王强", matches());
		type(R.id.delete, R.id.delete, R.id.dialNum6, R.id.dialNum1, R.id.dialNum0);
		assertEquals("孙丽 赵敏", matches());
		ListView lv = (ListView) pad.findViewById(R.id.contactList);
		lv.performItemClick(null, 0, 0);
		Intent call = shadowOf(pad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000012", call.getDataString());
	}

	@Test
	public void callButtonDialsTheTypedDigitsEvenWithoutAMatch() {
		type(R.id.dialNum1, R.id.dialNum2, R.id.dialj);
		assertEquals("", matches());
		pad.findViewById(R.id.iv_dial_show).performClick();
		assertEquals("tel:12#", shadowOf(pad).getNextStartedActivity().getData().toString().replace("%23", "#"));
	}
}
