package com.ixronix.dhjgjt;

import static com.ixronix.newUI.NoticeSession.texts;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.notifyInfoActivity;
import com.ixronix.newUI.NoticeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTzActivityTest {

	/** Search the stored notices by a word in the title; an empty word searches nothing; a hit opens. */
	@Test
	public void searchByKeyword() throws Exception {
		NoticeSession.login();
		// as the main screen's search icon starts it
		SearchTzActivity a = Robolectric.buildActivity(SearchTzActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchTzActivity.class)).setup().get();
		waitFor(() -> a.findViewById(R.id.tv_search) != null);
		EditText input = (EditText) a.findViewById(R.id.search_et_input);
		TextView alert = (TextView) a.findViewById(R.id.tv_content_alert);
		assertEquals("请输入关键词，搜索您感兴趣的内容", alert.getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listview);

		a.findViewById(R.id.tv_search).performClick();
		assertNull(list.getAdapter());

		input.setText("不存在的词");
		a.findViewById(R.id.tv_search).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("未搜索到相关内容", alert.getText().toString());

		input.setText("办公");
		a.findViewById(R.id.tv_search).performClick();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(true, texts(row).contains("新办公楼启用") || texts(row).contains("办公楼停电通知"));
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(notifyInfoActivity.class.getName(), next.getComponent().getClassName());
	}
}
