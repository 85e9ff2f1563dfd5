package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewMoCallTest {
	private StubServer server;
	private NewMoCall card;

	/** The card of 李娜 as the all-contacts list opens it: her name and short number. */
	@Before
	public void start() throws Exception {
		server = Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		card = Robolectric.buildActivity(NewMoCall.class, new Intent(RuntimeEnvironment.getApplication(), NewMoCall.class)
				.putExtra("name", "李娜").putExtra("number", "6002").putExtra("position", 1)).setup().get();
	}

	private String text(int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	private Intent click(int id) {
		card.findViewById(id).performClick();
		return shadowOf(card).getNextStartedActivity();
	}

	@Test
	public void cardShowsThePersonAndCallsTextsSharesAndMails() {
		assertEquals("李娜", text(R.id.tv_name));
		assertEquals("北京", text(R.id.tv_qy));
		assertEquals("示例集团@办公室", text(R.id.tv_bmmc));
		assertEquals("秘书", text(R.id.tv_zw));
		assertEquals("13800000002", text(R.id.tv_phone));
		assertEquals("010-88886002", text(R.id.tv_zj));
		assertEquals("今天也要加油", text(R.id.tv_description));
		Intent call = click(R.id.ll_call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:6002", call.getDataString());
		assertEquals("tel:13800000002", click(R.id.ll_phone).getDataString());
		assertEquals("smsto:6002", click(R.id.ll_msg).getDataString());
		Intent share = click(R.id.tv_share);
		assertTrue(share.getStringExtra("sms_body").startsWith("姓名：李娜\n区域：北京\n部门：示例集团@办公室\n手机：13800000002"));
		assertEquals("mailto:lina@company.example", click(R.id.tv_email).getDataString());
	}

	@Test
	public void copyPutsTheNumberOnTheClipboard() {
		card.findViewById(R.id.iv_copy_phone).performClick();
		ClipboardManager cm = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800000002", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制13800000002", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatWithoutTheChatLoginSaysSo() {
		card.findViewById(R.id.ll_chat).performClick();
		assertEquals("聊天登录不成功，可能是网络原因，请稍候重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headPictureFromTheServerOpensFullSize() throws Exception {
		// the card asks the server for the head picture; once the answer is in, a tap shows it
		Intent show = waitForValue(() -> {
			Intent tapped = click(R.id.iv_head);
			return "/upload/headfile/13800000002.jpg".equals(tapped.getStringExtra("path")) ? tapped : null;
		});
		assertTrue(server.store.find("requests", "key", "ImQuestServ:GET_MYHEADURL").size() > 0);
		assertEquals(ImageShow.class.getName(), show.getComponent().getClassName());
		assertEquals("/upload/headfile/13800000002.jpg", show.getStringExtra("path"));
	}
}
