package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.ixronix.dhjgjt.R;
import com.ixronix.start.TabActivities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Sandbox.class })
public class ContactsPlusActivityTest {

	@Test
	public void mainScreenTabsAndSideMenu() throws Exception {
		StubServer.get();
		StartSteps.loggedIn(RuntimeEnvironment.getApplication());
		ContactsPlusActivity a = Robolectric.buildActivity(ContactsPlusActivity.class).setup().get();
		StartSteps.settle(1500);
		TabHost tab = (TabHost) a.findViewById(R.id.tab);
		int[] buttons = { R.id.main_ll_button2, R.id.main_ll_button3, R.id.main_ll_button1 };
		int[] actions = { R.id.tv_addmeeting, R.id.tv_dial, R.id.iv_search };
		String[] tags = { ContactsPlusActivity.TAB_HYZL, ContactsPlusActivity.TAB_CONTACTS, ContactsPlusActivity.TAB_INDEX };
		for (int k = 0; k < 3; k++) {
			a.findViewById(buttons[k]).performClick();
			StartSteps.settle(300);
			assertEquals(tags[k], tab.getCurrentTabTag());
			assertNotNull(tab.getCurrentView());
			assertEquals(View.VISIBLE, a.findViewById(actions[k]).getVisibility());
		}
		// the side menu slides in over a few frames
		View menu = a.findViewById(R.id.sliding_menu);
		assertTrue(menu.getScrollX() > 0);
		a.findViewById(R.id.iv_seting).performClick();
		for (int i = 0; i < 20; i++) {
			StartSteps.settle(50);
			View screen = a.getWindow().getDecorView();
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		assertEquals(0, menu.getScrollX());
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.ll_appupdate).performClick();
		StartSteps.settle(1500);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("当前是最新版本,版本号:1", ShadowToast.getTextOfLatestToast());
	}
}
