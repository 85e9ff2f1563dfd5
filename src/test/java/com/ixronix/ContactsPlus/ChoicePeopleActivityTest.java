package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The people picker as a workflow task opens it: only the people the server allows, then picked. */
@RunWith(RobolectricTestRunner.class)
public class ChoicePeopleActivityTest {
	private static final String SRC = "http://www.shortnum.example/" + GlobalVariable.COM
			+ "/servlet/TaskUser?flowcode=FL001&taskcode=T2&jtbm=JT001";

	@Before
	public void start() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
	}

	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void pickerListsTheAllowedPeopleAndReturnsTheTickedOnes() throws Exception {
		ChoicePeopleActivity picker = Robolectric.buildActivity(ChoicePeopleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoicePeopleActivity.class).putExtra("src", SRC)).setup().get();
		waitFor(() -> picker.getListAdapter() != null);
		ListView lv = picker.getListView();
		assertEquals("王强 赵敏", names(lv));
		for (int i = 0; i < 2; i++)
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		picker.findViewById(R.id.tv_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent r = shadowOf(picker).getResultIntent();
		assertEquals(new TreeSet<String>(Arrays.asList("13800000003", "13800000011")),
				new TreeSet<String>(Arrays.asList(r.getStringExtra("id").split(","))));
	}

	@Test
	public void singleChoiceWithoutASourceListsEveryoneAndConfirmsThePick() {
		ChoicePeopleActivity picker = Robolectric.buildActivity(ChoicePeopleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoicePeopleActivity.class).putExtra("one", true)).setup().get();
		ListView lv = picker.getListView();
		assertEquals(7, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(5, null, lv), 5, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("张伟", shadowOf(picker).getResultIntent().getStringExtra("name"));
		assertEquals(Directory.ME, shadowOf(picker).getResultIntent().getStringExtra("id"));
	}
}
