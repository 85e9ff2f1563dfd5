package com.ixronix.dhjgjt;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import com.ixronix.ContactsPlus.GlobalVariable;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexMultiNotificationOfflineTest {

	/** With the server not reachable, the home screen closes its loading dialog and asks to check the network. */
	@Test
	public void unreachableServerSaysCheckTheNetwork() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("params", Context.MODE_PRIVATE).edit()
				.putString("phoneNumber", "13800000001").putString("jtbm", "JT001").commit();
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String port = GlobalVariable.PORT;
		GlobalVariable.PORT = ":" + free.getLocalPort(); // nothing listens there once closed
		free.close();
		try {
			Robolectric.buildActivity(IndexMultiNotificationActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertEquals("加载中...", shadowOf(loading).getTitle());
			waitFor(() -> !loading.isShowing());
			assertTrue(ShadowToast.showedToast("请检查网络连接"));
		} finally {
			GlobalVariable.PORT = port;
		}
	}
}
