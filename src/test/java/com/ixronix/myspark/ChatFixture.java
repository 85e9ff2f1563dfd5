package com.ixronix.myspark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixronix.ContactsPlus.ContactInfo;
import com.ixronix.ContactsPlus.MyDB;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;

import stubserver.ChatApi;
import stubserver.StubServer;

/** For the chat tests: the user's login, the directory rows, a second chat user, waiting. */
public class ChatFixture {
	public static final String ME = "13800000001", PEER = "13800000002", THIRD = "13800000003";

	/** Starts the servers, writes what the app's login stores and the directory's first people. */
	public static StubServer login(Context c) throws Exception {
		StubServer s = StubServer.get();
		ChatApi.ejabberd();
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", ME)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putString("xm", "张伟").commit();
		MyDB db = new MyDB(c);
		db.open();
		String[][] people = { { ME, "张伟", "zhangwei" }, { PEER, "李娜", "lina" }, { THIRD, "王强", "wangqiang" } };
		for (String[] p : people) {
			ContactInfo ci = new ContactInfo();
			ci.C_CH = p[0];
			ci.C_XM = p[1];
			ci.C_QP = p[2];
			ci.C_JP = p[2].substring(0, 1);
			ci.C_JTMC = "示例集团";
			ci.C_QY = "北京";
			ci.C_BMMC = "示例集团@办公室";
			ci.C_JTBM = "JT001";
			ci.C_JGBM = "JG001";
			db.insertContact(ci);
		}
		db.close();
		return s;
	}

	/** A second user on the chat server, as another phone would be. */
	public static XMPPConnection peer(String phone) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "wzim1");
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection x = new XMPPConnection(config);
		x.connect();
		x.login(phone, "1");
		return x;
	}

	public static PacketCollector chats(XMPPConnection x, Message.Type type) {
		return x.createPacketCollector(new MessageTypeFilter(type));
	}

	/** A message body as the app writes it (MessageUtil.getMessage). */
	public static String body(String from, String to, String content, int type) {
		return "{\"messageFrom\":\"" + from + "\",\"messageTo\":\"" + to + "\",\"messageContent\":\"" + content
				+ "\",\"messageType\":" + type + ",\"messageTimelen\":0,\"messageDate\":\"2026-01-01 10:00:00\","
				+ "\"fileData\":\"null\"}";
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
