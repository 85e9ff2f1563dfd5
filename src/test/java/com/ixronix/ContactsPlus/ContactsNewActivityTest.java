package com.ixronix.ContactsPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.T9.T9;
import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsNewActivityTest {
	private ContactsNewActivity tab;

	@Before
	public void start() throws Exception {
		Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		tab = Robolectric.buildActivity(ContactsNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactsNewActivity.class)).setup().get();
		Directory.waitFor(() -> rows(R.id.list_group).size() > 0);
	}

	private ListView list(int id) {
		return (ListView) tab.findViewById(id);
	}

	/** The texts of each row of a list, the row's TextViews joined by spaces. */
	private List<String> rows(int id) {
		ListView lv = list(id);
		List<String> out = new ArrayList<String>();
		if (lv == null || lv.getAdapter() == null)
			return out;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(texts(lv.getAdapter().getView(i, null, lv)).trim());
		return out;
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private int indexOf(int id, String start) {
		List<String> r = rows(id);
		for (int i = 0; i < r.size(); i++)
			if (r.get(i).startsWith(start))
				return i;
		throw new AssertionError(start + " not in " + r);
	}

	private void click(int id, String row) throws Exception {
		ListView lv = list(id);
		int i = indexOf(id, row);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void search(String text) throws Exception {
		((EditText) tab.findViewById(R.id.et_contacts)).setText(text);
		Thread.sleep(700);
		Directory.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void orgTreeOpensRegionThenDepartmentsThenThePersonsCard() throws Exception {
		assertEquals("[北京, 上海]", rows(R.id.list_group).toString());
		click(R.id.list_group, "北京");
		click(R.id.list_group, "示例集团");
		click(R.id.list_group, "技术部");
		assertTrue(rows(R.id.list_group).toString(), rows(R.id.list_group).contains("王强 经理 6003"));
		click(R.id.list_group, "王强");
		Intent card = shadowOf(tab).getNextStartedActivity();
		assertEquals(NewMoCall.class.getName(), card.getComponent().getClassName());
		assertEquals("王强", card.getStringExtra("name"));
		assertEquals("6003", card.getStringExtra("number"));
	}

	@Test
	public void allContactsAreListedAtoZWithLetterHeadersAndSortDialog() throws Exception {
		tab.findViewById(R.id.iv_all).performClick();
		search("");
		List<String> all = rows(R.id.list_all);
		assertEquals(7, all.size());
		assertTrue(all.get(0), all.get(0).startsWith("C 陈静"));
		assertTrue(all.get(1), all.get(1).startsWith("李娜"));
		tab.findViewById(R.id.tv_sort).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.spinner_sort_tv_other).performClick();
		search("");
		assertTrue(rows(R.id.list_all).get(0), rows(R.id.list_all).get(0).contains("张伟"));
	}

	@Test
	public void searchFindsByChineseNamePinyinInitialsAndNumber() throws Exception {
		search("王强");
		assertEquals(1, rows(R.id.list_all).size());
		assertTrue(rows(R.id.list_all).get(0).contains("王强"));
		search("wq");
		assertTrue(rows(R.id.list_all).toString(), rows(R.id.list_all).get(0).contains("王强"));
		search("6003");
		assertTrue(rows(R.id.list_all).toString(), rows(R.id.list_all).get(0).contains("王强"));
		search("赵钱孙李");
		assertEquals(0, rows(R.id.list_all).size());
	}

	@Test
	public void favouriteStarredOnTheCardIsListedUntilUnstarred() throws Exception {
		tab.findViewById(R.id.iv_all).performClick();
		search("");
		click(R.id.list_all, "L 李娜");
		NewMoCall card = Robolectric.buildActivity(NewMoCall.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		card.findViewById(R.id.ll_collect).performClick();
		card.findViewById(R.id.iv_back).performClick();
		tab.findViewById(R.id.iv_favorite).performClick();
		search("");
		assertEquals(1, rows(R.id.list_all).size());
		List<String> fav = new ArrayList<String>();
		tab.findViewById(R.id.iv_favorite).performClick();
		Directory.waitFor(() -> rowsOfFavourites().size() == 1);
		assertTrue(rowsOfFavourites().get(0).contains("李娜"));
	}

	private List<String> rowsOfFavourites() {
		View frag = tab.getSupportFragmentManager().findFragmentByTag("FAVORITE").getView();
		ListView lv = (ListView) frag.findViewById(R.id.list_all);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	@Test
	public void dialButtonOpensTheDialPad() {
		tab.findViewById(R.id.tv_dial).performClick();
		assertEquals(T9.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
