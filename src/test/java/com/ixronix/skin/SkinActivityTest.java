package com.ixronix.skin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixronix.dhjgjt.R;
import com.ixronix.newUI.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

	/** From the settings: a season skin that is not installed is refused; the default look is chosen and kept. */
	@Test
	public void pickASkinFromTheSettings() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.ll_skin).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		SkinActivity a = Robolectric.buildActivity(SkinActivity.class, i).setup().get();
		a.findViewById(R.id.tv_skin2).performClick();
		assertEquals("皮肤包不存在", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_skin1).performClick();
		for (int k = 0; k < 40 && !"换肤成功".equals(ShadowToast.getTextOfLatestToast()); k++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("换肤成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", SkinConfig.getInstance(a).getSkinResourcePath());
	}
}
