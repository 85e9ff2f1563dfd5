package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixronix.dhjgjt.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class paramsActivityTest {

	/** The server address set here is the one the app's next requests go to. */
	@Test
	public void serverAddressIsKeptAndUsed() throws Exception {
		final StubServer s = Directory.login(RuntimeEnvironment.getApplication());
		paramsActivity p = Robolectric.buildActivity(paramsActivity.class).setup().get();
		EditText ip = (EditText) p.findViewById(R.id.edit_Ip);
		EditText port = (EditText) p.findViewById(R.id.editPort);
		assertEquals("www.directory.example", ip.getText().toString());
		assertEquals("80", port.getText().toString());
		ip.setText("im.shortnum.example");
		port.setText("8443");
		p.findViewById(R.id.params_save_button).performClick();
		assertTrue(p.isFinishing());

		Robolectric.buildActivity(InfoPushActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (s.store) {
					List<Map<String, String>> r = s.store.find("requests", "key", "BaseQuestServ:GET_PUSH");
					return !r.isEmpty() && "im.shortnum.example:8443".equals(r.get(r.size() - 1).get("host"));
				}
			}
		});
	}
}
