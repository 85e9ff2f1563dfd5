package com.ixronix.skin;

import static com.ixronix.Wait.waitFor;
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
		waitFor(() -> ShadowToast.showedToast("换肤成功"));
		assertEquals("", SkinConfig.getInstance(a).getSkinResourcePath());
	}
}
