package com.ixronix.myspark.activity;

import static com.ixronix.myspark.ChatFixture.ME;
import static com.ixronix.myspark.ChatFixture.PEER;
import static com.ixronix.myspark.ChatFixture.body;
import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.ChatFixture;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.shared.ReceiveSharesActivity;

import java.io.File;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	private Application app;
	private StubServer server;
	private XMPPConnection peer;
	private PacketCollector peerInbox;
	private ActivityController<ContactsPlusActivity> main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = ChatFixture.login(app);
		peer = ChatFixture.peer(PEER);
		peerInbox = ChatFixture.chats(peer, Message.Type.chat);
	}

	@After
	public void stop() throws Exception {
		ChatFixture.logout();
		ChatFixture.disconnect(peer, peer::disconnect);
	}

	private void mainScreen() throws Exception {
		main = ChatFixture.mainScreen();
	}

	private void peerSays(String text, int type) throws Exception {
		peer.getChatManager().createChat(ME + "@wzim1", null).sendMessage(body(PEER, ME, text, type));
	}

	private ChatActivity chatWithPeer(Intent intent) {
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private Intent chatIntent() {
		return new Intent(app, ChatActivity.class).putExtra("name", PEER);
	}

	private String lastRow(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_chat);
		return ((ChatMsgEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText();
	}

	private String peerGets() throws Exception {
		return ChatFixture.next(peerInbox);
	}

	@Test
	public void mainScreenLogsInAndTextGoesBothWays() throws Exception {
		mainScreen();
		// the login goes through SASL, not the legacy plain-text one
		assertTrue(XMPPHelper.connection.getSASLAuthentication().isAuthenticated());
		assertTrue(server.store.rows("requests").stream().anyMatch(r -> r.get("key").endsWith("listRoom.py")
				&& r.get("params").contains("username=" + ME)));
		peerSays("你好[微笑]", 0);
		// The chat home lists the conversation; its row opens the chat.
		ActivityController<ChatBaseNewActivity> home = Robolectric.buildActivity(ChatBaseNewActivity.class).setup();
		ListView friends = (ListView) home.get().findViewById(R.id.lv_chat_list);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		shadowOf(friends).performItemClick(0);
		ChatActivity chat = chatWithPeer(shadowOf(home.get()).getNextStartedActivity());
		assertEquals("李娜", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("你好[微笑]", lastRow(chat));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到[色]");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(peerGets().contains("\"messageContent\":\"收到[色]\""));
		assertEquals("收到[色]", lastRow(chat));
	}

	/** A message that came while offline shows at the next login; deleted, it stays deleted. */
	@Test
	public void offlineMessageArrivesAtNextLoginAndIsDeleted() throws Exception {
		peerSays("昨晚的消息", 0);
		mainScreen();
		ChatActivity chat = chatWithPeer(chatIntent());
		assertEquals("昨晚的消息", lastRow(chat));
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, ((ListView) chatWithPeer(chatIntent()).findViewById(R.id.lv_chat)).getAdapter().getCount());
	}

	@Test
	public void pictureIsUploadedAndSentAndOneReceivedIsDownloaded() throws Exception {
		mainScreen();
		ChatActivity chat = chatWithPeer(chatIntent());
		File pic = ChatFixture.picture("photo.png");
		chat.findViewById(R.id.iv_file).performClick();
		ChatFixture.pickFile(chat, pic);
		String sent = peerGets();
		assertTrue(sent, sent.contains("\"messageType\":1"));
		String path = sent.replaceAll(".*\"messageContent\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
		assertEquals(pic.length(), server.store.files.get(path).length);

		// The peer sends the same picture back: it is fetched from the server and shown from here.
		peerSays(path, 1);
		waitFor(() -> lastRow(chat).endsWith(".png") && new File(lastRow(chat)).isFile());
		assertEquals(pic.length(), new File(lastRow(chat)).length());
		waitFor(() -> server.store.files.get(path) == null);
	}

	@Test
	public void textSharedFromAnotherAppGoesToTheChosenChat() throws Exception {
		mainScreen();
		peerSays("在吗", 0);
		waitFor(() -> {
			MyDB db = new MyDB(app);
			db.open();
			int chats = db.queryChatRecordByGroup().getCount();
			db.close();
			return chats >= 1;
		});
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "会议纪要");
		ReceiveSharesActivity picker = Robolectric.buildActivity(ReceiveSharesActivity.class, share).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.share_list);
		shadowOf(list).performItemClick(0);
		ChatFixture.confirm("确定将分享内容发送给 李娜吗?");
		chatWithPeer(shadowOf(picker).getNextStartedActivity());
		assertTrue(peerGets().contains("\"messageContent\":\"会议纪要\""));
	}

	@Test
	public void shareWithoutChatLoginClosesWithItsMessage() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "x");
		ReceiveSharesActivity picker = Robolectric.buildActivity(ReceiveSharesActivity.class, share).setup().get();
		assertEquals("您还未登陆聊天", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void messageWhileAppIsInBackgroundShowsNotification() throws Exception {
		mainScreen();
		main.pause().stop();
		peerSays("有空吗", 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		assertEquals(PEER, shadowOf(nm).getAllNotifications().get(0).contentIntent == null ? null
				: shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()
						.getStringExtra("name"));
	}

	@Test
	public void chatLogsInAgainWhenTheNetworkReturns() throws Exception {
		mainScreen();
		ChatFixture.disconnect(XMPPHelper.connection, XMPPHelper::disConnect);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> XMPPHelper.IS_LOGIN && !XMPPHelper.getChatManager().getChatListeners().isEmpty());
		ChatActivity chat = chatWithPeer(chatIntent());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我回来了");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(peerGets().contains("我回来了"));
	}
}
