package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.start.TabActivities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Sandbox.class })
public class ContactsPlusActivityTest {

	private static int updateChecks() {
		StubServer s = StubServer.get();
		synchronized (s.store) {
			return s.store.find("requests", "key", "itf:bbxxapp").size();
		}
	}

	/** The toasts that say the app is up to date. */
	private static int updateToasts() {
		int n = 0;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if ("当前是最新版本,版本号:1".equals(ReflectionHelpers.getField(shadowOf(t), "text")))
				n++;
		return n;
	}

	@Test
	public void mainScreenTabsAndSideMenu() throws Exception {
		StubServer.get();
		StartSteps.loggedIn(RuntimeEnvironment.getApplication());
		// checks that another case of this class sent before
		int earlier = updateChecks();
		ContactsPlusActivity a = Robolectric.buildActivity(ContactsPlusActivity.class).setup().get();
		TabHost tab = (TabHost) a.findViewById(R.id.tab);
		int[] buttons = { R.id.main_ll_button2, R.id.main_ll_button3, R.id.main_ll_button1 };
		int[] actions = { R.id.tv_addmeeting, R.id.tv_dial, R.id.iv_search };
		String[] tags = { ContactsPlusActivity.TAB_HYZL, ContactsPlusActivity.TAB_CONTACTS, ContactsPlusActivity.TAB_INDEX };
		for (int k = 0; k < 3; k++) {
			a.findViewById(buttons[k]).performClick();
			String tag = tags[k];
			waitFor(() -> tag.equals(tab.getCurrentTabTag()));
			assertNotNull(tab.getCurrentView());
			assertEquals(View.VISIBLE, a.findViewById(actions[k]).getVisibility());
		}
		// the side menu slides in over a few frames
		View menu = a.findViewById(R.id.sliding_menu);
		assertTrue(menu.getScrollX() > 0);
		a.findViewById(R.id.iv_seting).performClick();
		View screen = a.getWindow().getDecorView();
		waitFor(() -> {
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
			return menu.getScrollX() == 0;
		});
		// each update check the server gets is answered by one toast: the main screen's own ends first
		waitFor(() -> updateToasts() == updateChecks() - earlier);
		int checks = updateChecks() - earlier;
		a.findViewById(R.id.ll_appupdate).performClick();
		waitFor(() -> updateChecks() - earlier == checks + 1 && updateToasts() == checks + 1);
	}

	@Test
	public void theShownTabPausesResumesAndClosesWithTheMainScreen() throws Exception {
		StubServer.get();
		StartSteps.loggedIn(RuntimeEnvironment.getApplication());
		int earlier = updateChecks();
		ActivityController<ContactsPlusActivity> c = Robolectric.buildActivity(ContactsPlusActivity.class).setup();
		TabHost tab = (TabHost) c.get().findViewById(R.id.tab);
		LocalActivityManager tabs = ReflectionHelpers.getField(tab, "mLocalActivityManager");
		Activity shown = tabs.getCurrentActivity();
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(shown, "isResumed"));
		c.pause();
		assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(shown, "isResumed"));
		c.resume();
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(shown, "isResumed"));
		c.pause().stop().destroy();
		assertTrue(shown.isDestroyed());
		// the main screen's update check is answered before the next case counts its own
		waitFor(() -> updateToasts() == updateChecks() - earlier);
	}
}
