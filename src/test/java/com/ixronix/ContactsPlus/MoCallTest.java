package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older contact card, started by intent (nothing in the app reaches it). */
@RunWith(RobolectricTestRunner.class)
public class MoCallTest {
	@Test
	public void olderCardShowsThePersonAndCalls() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		MoCall card = Robolectric.buildActivity(MoCall.class, new Intent(RuntimeEnvironment.getApplication(), MoCall.class)
				.putExtra("name", "王强").putExtra("number", "6003")).setup().get();
		assertEquals("王强", ((TextView) card.findViewById(R.id.xmText)).getText().toString());
		assertEquals("13800000003", ((TextView) card.findViewById(R.id.TextPhone)).getText().toString());
		assertEquals("经理", ((TextView) card.findViewById(R.id.czText)).getText().toString());
		card.findViewById(R.id.imageButton1).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(card).getNextStartedActivity().getAction());
	}
}
