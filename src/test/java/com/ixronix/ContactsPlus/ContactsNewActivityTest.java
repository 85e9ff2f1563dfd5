package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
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
		waitFor(() -> rows(R.id.list_group).size() > 0);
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

	/** Types into the search field and waits for the list it gives (searched once typing has paused 500 ms). */
	private void search(int list, String text) throws Exception {
		final int[] lists = new int[1];
		DataSetObserver shown = new DataSetObserver() {
			public void onChanged() {
				lists[0]++;
			}
		};
		list(list).getAdapter().registerDataSetObserver(shown);
		((EditText) tab.findViewById(R.id.et_contacts)).setText(text);
		waitFor(() -> lists[0] > 0 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		list(list).getAdapter().unregisterDataSetObserver(shown);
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
		search(R.id.list_all, "");
		List<String> all = rows(R.id.list_all);
		assertEquals(7, all.size());
		assertTrue(all.get(0), all.get(0).startsWith("C 陈静"));
		assertTrue(all.get(1), all.get(1).startsWith("L 李娜"));
		tab.findViewById(R.id.tv_sort).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.spinner_sort_tv_name).performClick();
		search(R.id.list_all, "");
		assertTrue(rows(R.id.list_all).get(0), rows(R.id.list_all).get(0).contains("刘洋"));
	}

	@Test
	public void searchFindsByChineseNamePinyinInitialsAndNumber() throws Exception {
		search(R.id.list_all, "王强");
		assertEquals(1, rows(R.id.list_all).size());
		assertTrue(rows(R.id.list_all).get(0).contains("王强"));
		search(R.id.list_all, "wq");
		assertTrue(rows(R.id.list_all).toString(), rows(R.id.list_all).get(0).contains("王强"));
		search(R.id.list_all, "6003");
		assertTrue(rows(R.id.list_all).toString(), rows(R.id.list_all).get(0).contains("王强"));
		search(R.id.list_all, "赵钱孙李");
		assertEquals(0, rows(R.id.list_all).size());
	}

	@Test
	public void favouriteStarredOnTheCardIsListedUntilUnstarred() throws Exception {
		tab.findViewById(R.id.iv_all).performClick();
		search(R.id.list_all, "");
		click(R.id.list_all, "L 李娜");
		NewMoCall card = Robolectric.buildActivity(NewMoCall.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		card.findViewById(R.id.iv_collect).performClick();
		card.findViewById(R.id.iv_back).performClick();
		tab.findViewById(R.id.iv_favorite).performClick();
		waitFor(() -> favourites().getAdapter().getCount() == 1);
		ListView fav = favourites();
		assertTrue(texts(fav.getAdapter().getView(0, null, fav)).contains("李娜"));
		fav.performItemClick(fav.getAdapter().getView(0, null, fav), 0, 0);
		card = Robolectric.buildActivity(NewMoCall.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		card.findViewById(R.id.iv_collect).performClick();
		card.findViewById(R.id.iv_back).performClick();
		tab.findViewById(R.id.iv_all).performClick();
		tab.findViewById(R.id.iv_favorite).performClick();
		waitFor(() -> favourites().getAdapter().getCount() == 0);
	}

	private ListView favourites() {
		return (ListView) tab.getSupportFragmentManager().findFragmentByTag("FAVORITE").getView().findViewById(R.id.list_all);
	}

	@Test
	public void multiSelectFiltersByRegionThenSendsAGroupSmsAndImportsIntoThePhone() throws Exception {
		tab.findViewById(R.id.iv_multiple).performClick();
		search(R.id.list_multiple, "");
		assertEquals(7, rows(R.id.list_multiple).size());
		tab.getSupportFragmentManager().findFragmentByTag("MULTIPLE").getView().findViewById(R.id.tv_filter).performClick();
		android.widget.ExpandableListView elv = (android.widget.ExpandableListView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.contacts_spinner_elv);
		int g = 0;
		while (!"上海".equals(elv.getExpandableListAdapter().getGroup(g)))
			g++;
		elv.expandGroup(g);
		int flat = elv.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, 0));
		elv.performItemClick(elv.getAdapter().getView(flat, null, elv), flat, 0);
		waitFor(() -> rows(R.id.list_multiple).size() == 2);
		assertEquals("上海", ((TextView) tab.findViewById(R.id.tv_multiple)).getText().toString());
		click(R.id.list_multiple, "S 孙丽");
		click(R.id.list_multiple, "Z 赵敏");
		tab.findViewById(R.id.iv_message).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent sms = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList("13800000011", "13800000012")),
				new java.util.TreeSet<String>(java.util.Arrays.asList(sms.getData().getSchemeSpecificPart().split(";"))));

		tab.findViewById(R.id.iv_import).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ContentResolver cr = tab.getContentResolver();
		waitFor(() -> count(cr) == 4);
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "number" }, null, null, "number");
		c.moveToFirst();
		assertEquals("13800000011", c.getString(0));
		c.close();
	}

	private static int count(ContentResolver cr) {
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void dialButtonOpensTheDialPad() {
		tab.findViewById(R.id.tv_dial).performClick();
		assertEquals(T9.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
