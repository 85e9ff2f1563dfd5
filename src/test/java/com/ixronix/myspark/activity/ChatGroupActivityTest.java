package com.ixronix.myspark.activity;

import static com.ixronix.myspark.ChatFixture.FOURTH;
import static com.ixronix.myspark.ChatFixture.ME;
import static com.ixronix.myspark.ChatFixture.PEER;
import static com.ixronix.myspark.ChatFixture.THIRD;
import static com.ixronix.myspark.ChatFixture.body;
import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.ChatFixture;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.myspark.util.XMPPHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupActivityTest {
	private Application app;
	private StubServer server;
	private XMPPConnection peer;
	private PacketCollector peerInbox;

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

	/** From the chat home's "+": picks the people, names the group and confirms. */
	private CreateRoomActivity createRoom(ChatBaseNewActivity home, String title, int... people) {
		home.findViewById(R.id.iv_addgroup).performClick();
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		for (int p : people)
			shadowOf(create.getListView()).performItemClick(p);
		((EditText) create.findViewById(R.id.et_room_title)).setText(title);
		create.findViewById(R.id.tv_submit).performClick();
		return create;
	}

	private Map<String, String> room(String title) {
		synchronized (server.store) {
			return server.store.first("rooms", "title", title);
		}
	}

	/** The position of the group list's row with this title, or -1. */
	private static int row(ListView rows, String title) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((String[]) rows.getAdapter().getItem(i))[1].equals(title))
				return i;
		return -1;
	}

	private String lastRow(ChatGroupActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		return ((ChatMsgEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText();
	}

	@Test
	public void createGroupWithMembersAndChatInIt() throws Exception {
		ChatFixture.mainScreen();
		ChatBaseNewActivity home = Robolectric.buildActivity(ChatBaseNewActivity.class).setup().get();
		home.findViewById(R.id.ll_group).performClick();
		CreateRoomActivity create = createRoom(home, "项目组", 0, 1);
		ChatFixture.confirm("你确定邀请了以下成员加入群吗");
		waitFor(() -> create.isFinishing());
		Map<String, String> room = room("项目组");
		assertTrue(room.get("jid").startsWith("u_" + ME));
		assertTrue(ChatFixture.next(peerInbox).contains("张伟邀请你加入"));

		ListView rows = (ListView) home.getSupportFragmentManager().findFragmentByTag("group").getView()
				.findViewById(R.id.lv_chat_list);
		waitFor(() -> XMPPHelper.getGroupChat(room.get("jid")) != null && row(rows, "项目组") >= 0);
		MultiUserChat peerRoom = new MultiUserChat(peer, room.get("jid"));
		peerRoom.join(PEER, room.get("pwd"));
		shadowOf(rows).performItemClick(row(rows, "项目组"));
		ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("项目组", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
		chat.findViewById(R.id.btn_send).performClick();
		String said = waitForValue(() -> peerRoom.pollMessage().getBody());
		assertTrue(said.contains("\"messageContent\":\"大家好\""));
		peerRoom.sendMessage(body(PEER, room.get("jid"), "欢迎[微笑]", 0));
		waitFor(() -> lastRow(chat).equals("欢迎[微笑]"));
	}

	/** A file goes to the group it was sent in, though another group was opened while it uploaded. */
	@Test
	public void fileGoesToTheGroupItWasSentIn() throws Exception {
		String[] jids = new String[2];
		MultiUserChat[] peerRooms = new MultiUserChat[2];
		String[] titles = { "周会", "读书会" };
		for (int i = 0; i < 2; i++)
			jids[i] = ChatFixture.post("addRoomByUser.py", "roomcreate", ME, "roomtitle", titles[i], "roomdes", "",
					"member", PEER + "," + THIRD).getJSONObject("MSG").getString("roomJID");
		ChatFixture.mainScreen();
		waitFor(() -> XMPPHelper.getGroupChat(jids[0]) != null && XMPPHelper.getGroupChat(jids[1]) != null);
		for (int i = 0; i < 2; i++) {
			peerRooms[i] = new MultiUserChat(peer, jids[i]);
			peerRooms[i].join(PEER, room(titles[i]).get("pwd"));
		}
		// the upload is held at the server until the other group is open
		String path = "/imhelper/servlet/offlinefile_up";
		StubServer.Api upload = server.routeOf(path);
		CountDownLatch arrived = new CountDownLatch(1), go = new CountDownLatch(1);
		server.route(path, r -> {
			arrived.countDown();
			go.await(10, TimeUnit.SECONDS);
			return upload.handle(r);
		});
		try {
			ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class, new Intent(app,
					ChatGroupActivity.class).putExtra("id", jids[0]).putExtra("name", titles[0])).setup().get();
			chat.findViewById(R.id.iv_file).performClick();
			ChatFixture.pickFile(chat, ChatFixture.picture("agenda.png"));
			waitFor(() -> arrived.getCount() == 0);
			Robolectric.buildActivity(ChatGroupActivity.class, new Intent(app, ChatGroupActivity.class)
					.putExtra("id", jids[1]).putExtra("name", titles[1])).setup();
			go.countDown();
			String said = waitForValue(() -> peerRooms[0].pollMessage().getBody());
			assertTrue(said, said.contains("\"messageType\":1"));
		} finally {
			go.countDown();
			server.route(path, upload);
		}
	}

	@Test
	public void groupWithOneInviteeIsRefused() throws Exception {
		ChatFixture.mainScreen();
		ChatBaseNewActivity home = Robolectric.buildActivity(ChatBaseNewActivity.class).setup().get();
		createRoom(home, "两人组", 0);
		assertEquals("请邀请2位以上成员", ShadowToast.getTextOfLatestToast());
		assertNull(room("两人组"));
	}

	private RoomInfoActivity roomInfo(String jid, int cells) throws Exception {
		RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class,
				new Intent(app, RoomInfoActivity.class).putExtra("id", jid)).setup().get();
		GridView grid = (GridView) info.findViewById(R.id.gv_room_member);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells);
		return info;
	}

	private boolean isMember(String jid, String phone) throws Exception {
		return ChatFixture.post("listRoomMember.py", "roomname", jid.split("@")[0]).toString().contains(phone);
	}

	/** Group info of a room the user made: members, adding and removing one, then dissolving it. */
	@Test
	public void ownerAddsAndRemovesMembersThenDissolves() throws Exception {
		String jid = ChatFixture.post("addRoomByUser.py", "roomcreate", ME, "roomtitle", "周会", "roomdes", "每周一",
				"member", PEER + "," + THIRD).getJSONObject("MSG").getString("roomJID");
		ChatFixture.mainScreen();
		RoomInfoActivity info = roomInfo(jid, 4);
		assertEquals("周会", ((TextView) info.findViewById(R.id.tv_groupname)).getText().toString());

		// The last cell adds people: only those not in the group are offered.
		shadowOf((GridView) info.findViewById(R.id.gv_room_member)).performItemClick(3);
		Intent adding = shadowOf(info).getNextStartedActivity();
		AddNewMember add = Robolectric.buildActivity(AddNewMember.class, adding).setup().get();
		List<String> offered = ChatFixture.names(add.getListView());
		assertEquals(new TreeSet<String>(Arrays.asList("刘洋", "陈静", "赵敏", "孙丽")), new TreeSet<String>(offered));
		assertEquals(4, offered.size());
		shadowOf(add.getListView()).performItemClick(offered.indexOf("刘洋"));
		add.findViewById(R.id.tv_submit).performClick();
		ChatFixture.confirm("你确定邀请了以下成员加入群吗");
		waitFor(() -> add.isFinishing());
		assertTrue(isMember(jid, FOURTH));
		// Group info then closes; opened again, it has five cells.
		shadowOf(info).receiveResult(adding, shadowOf(add).getResultCode(), null);
		assertTrue(info.isFinishing());
		info = roomInfo(jid, 5);

		info.findViewById(R.id.tv_manage_room).performClick();
		ManageMemberActivity manage = Robolectric.buildActivity(ManageMemberActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		for (int i = 0; i < manage.getListView().getAdapter().getCount(); i++)
			if (((TextView) manage.getListView().getAdapter().getView(i, null, manage.getListView())
					.findViewById(R.id.name)).getText().toString().equals("刘洋"))
				shadowOf(manage.getListView()).performItemClick(i);
		manage.findViewById(R.id.tv_submit).performClick();
		ChatFixture.confirm("你确定踢出以下成员吗");
		waitFor(() -> manage.isFinishing());
		assertFalse(isMember(jid, FOURTH));

		RoomInfoActivity last = info;
		assertEquals("解散该群", ((TextView) last.findViewById(R.id.cancle_room)).getText().toString());
		last.findViewById(R.id.cancle_room).performClick();
		waitFor(() -> last.isFinishing());
		assertFalse(ChatFixture.post("listRoomMember.py", "roomname", jid.split("@")[0]).getBoolean("SUCCESS"));
		assertTrue(ChatFixture.next(peerInbox).contains("解散了"));
	}

	/** When the server refuses, neither dissolving nor leaving closes group info as if it were done. */
	@Test
	public void refusedDissolveAndLeaveKeepTheScreen() throws Exception {
		String mine = ChatFixture.post("addRoomByUser.py", "roomcreate", ME, "roomtitle", "周会", "roomdes", "",
				"member", PEER + "," + THIRD).getJSONObject("MSG").getString("roomJID");
		String theirs = ChatFixture.post("addRoomByUser.py", "roomcreate", PEER, "roomtitle", "读书会", "roomdes", "",
				"member", ME + "," + THIRD).getJSONObject("MSG").getString("roomJID");
		ChatFixture.mainScreen();
		RoomInfoActivity dissolve = roomInfo(mine, 4);
		RoomInfoActivity leave = roomInfo(theirs, 4);
		synchronized (server.store) {
			server.store.rows("rooms").clear();
		}
		dissolve.findViewById(R.id.cancle_room).performClick();
		waitFor(() -> ShadowToast.showedToast("解散失败"));
		leave.findViewById(R.id.cancle_room).performClick();
		waitFor(() -> ShadowToast.showedToast("退出失败"));
		assertFalse(dissolve.isFinishing() || leave.isFinishing());
	}

	@Test
	public void memberLeavesAGroupSomeoneElseMade() throws Exception {
		String jid = ChatFixture.post("addRoomByUser.py", "roomcreate", PEER, "roomtitle", "读书会", "roomdes", "",
				"member", ME + "," + THIRD).getJSONObject("MSG").getString("roomJID");
		ChatFixture.mainScreen();
		RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class,
				new Intent(app, RoomInfoActivity.class).putExtra("id", jid)).setup().get();
		TextView quit = (TextView) info.findViewById(R.id.cancle_room);
		assertEquals("退出该群", quit.getText().toString());
		quit.performClick();
		waitFor(() -> info.isFinishing());
		assertFalse(isMember(jid, ME));
	}
}
