package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.ixronix.dhjgjt.R;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharedActivityTest {

	/** Two colleagues picked from the directory get the download text by SMS at their short numbers; the server keeps the share. */
	@Test
	public void shareTheAppBySmsToChosenColleagues() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer s = Directory.login(app);
		Directory.download(app);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceSmsCapable(true); // a phone
		shadowOf(tm).setIsSmsCapable(true);
		// the phone's SMS service, which Robolectric lacks: it names SIM 1 as the one for SMS
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (p, m, args) -> m.getName().equals("asBinder") ? new Binder() : m.getReturnType() == int.class ? 1
						: m.getReturnType() == boolean.class ? false : null));
		final SharedActivity a = Robolectric.buildActivity(SharedActivity.class).setup().get();
		ListView l = a.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
			if (name.equals("李娜") || name.equals("王强"))
				l.performItemClick(row, i, i);
		}
		a.findViewById(R.id.tv_submit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("李娜"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		List<String> to = new ArrayList<String>();
		synchronized (s.store) {
			for (Map<String, String> r : s.store.find("shares", "fxr", Directory.ME))
				to.add(r.get("bfxr"));
		}
		assertTrue(to.toString(), to.contains("6002") && to.contains("6003"));
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertTrue(sms.getDestinationAddress() + sms.getParts(), to.contains(sms.getDestinationAddress()) && sms.getParts().get(0).endsWith("示例集团"));
	}
}
