package com.ixronix.label;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.form.FormSession;
import com.ixronix.myspark.util.StringUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A label made from contacts, renamed, its members changed, and picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LabelListActivityTest {
	private Activity list;
	private ActivityController<LabelListActivity> lc;

	@Before
	public void setUp() throws Exception {
		FormSession.login();
		// the form's member field starts the label list for a result
		lc = Robolectric.buildActivity(LabelListActivity.class).setup();
		list = lc.get();
	}

	private String row(int i) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		return lv.getAdapter().getItem(i).toString();
	}

	/** Ticks the contacts named in the contact chooser, then confirms. */
	private Activity pick(Intent in, String... names) {
		Activity create = Robolectric.buildActivity(LabelCreateActivity.class, in).setup().get();
		ListView lv = (ListView) create.findViewById(R.id.list);
		for (String name : names)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name))
					shadowOf(lv).performItemClick(i);
		create.findViewById(R.id.tv_send).performClick();
		return create;
	}

	/** Makes a label of the named contacts from the list's add button. */
	private void make(String label, String... names) {
		list.findViewById(R.id.tv_add).performClick();
		Activity create = pick(shadowOf(list).getNextStartedActivity(), names);
		Activity save = Robolectric.buildActivity(LabelSaveActivity.class, shadowOf(create).getNextStartedActivity())
				.setup().get();
		((EditText) save.findViewById(R.id.et_label)).setText(label);
		save.findViewById(R.id.tv_save).performClick();
		lc.pause().resume();
	}

	/** The row whose label name is the given one. */
	private int rowOf(String label) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (row(i).startsWith(label + "（"))
				return i;
		return -1;
	}

	@Test
	public void renamingToAnotherLabelsNameIsRefused() throws Exception {
		make("甲组", "李娜");
		make("乙组", "王强");
		ListView lv = (ListView) list.findViewById(R.id.list);
		int a = rowOf("甲组");
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(a), a, 0);
		Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity save = Robolectric.buildActivity(LabelSaveActivity.class, toEdit).setup().get();
		((EditText) save.findViewById(R.id.et_label)).setText("乙组");
		save.findViewById(R.id.tv_save).performClick();
		assertEquals("标签名称已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(save.isFinishing());
		String b = StringUtil.readFile("label_乙组", list);
		assertTrue(b.contains("王强") && !b.contains("李娜"));
		lc.pause().resume();
		assertTrue(rowOf("甲组") >= 0 && rowOf("乙组") >= 0);
	}

	@Test
	public void aLabelIsMadeRenamedChangedAndPicked() throws Exception {
		list.findViewById(R.id.tv_add).performClick();
		Activity create = pick(shadowOf(list).getNextStartedActivity(), "李娜", "王强");
		Activity save = Robolectric.buildActivity(LabelSaveActivity.class, shadowOf(create).getNextStartedActivity())
				.setup().get();
		((EditText) save.findViewById(R.id.et_label)).setText("技术小组");
		save.findViewById(R.id.tv_save).performClick();
		assertTrue(save.isFinishing());
		lc.pause().resume();
		assertTrue(row(0).startsWith("技术小组（"));
		assertTrue(row(0).contains("李娜") && row(0).contains("王强"));

		// a long press edits it: renamed, one member added, one removed
		ListView lv = (ListView) list.findViewById(R.id.list);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
		save = Robolectric.buildActivity(LabelSaveActivity.class, toEdit).setup().get();
		GridView members = (GridView) save.findViewById(R.id.grid);
		assertEquals(3, members.getAdapter().getCount());
		save.findViewById(R.id.tv_add).performClick();
		Intent toAdd = shadowOf(save).getNextStartedActivityForResult().intent;
		FormSession.result(save, toAdd, pick(toAdd, "刘洋"));
		assertEquals(4, members.getAdapter().getCount());
		save.findViewById(R.id.tv_delete).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < members.getChildCount(); i++)
			if (((TextView) members.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals("王强")) {
				members.getChildAt(i).findViewById(R.id.iv_clear).performClick();
				break;
			}
		assertEquals(3, members.getAdapter().getCount());
		((EditText) save.findViewById(R.id.et_label)).setText("技术组");
		save.findViewById(R.id.tv_save).performClick();
		FormSession.result(list, toEdit, save);
		lc.pause().resume();
		assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		assertTrue(row(0).startsWith("技术组（"));
		assertTrue(row(0).contains("刘洋") && !row(0).contains("王强"));
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "label_技术小组").exists());

		// picking it hands its file to the form
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		String file = shadowOf(list).getResultIntent().getStringExtra("filename");
		assertEquals("label_技术组", file);
		assertTrue(StringUtil.readFile(file, list).contains("刘洋"));
	}
}
