package com.ixronix.myspark;

import static com.ixronix.Wait.waitFor;
import static com.ixronix.Wait.waitForDialog;
import static com.ixronix.Wait.waitForValue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.Directory;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.FilesActivity;
import com.ixronix.myspark.util.XMPPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ChatApi;
import stubserver.StubServer;

/** For the chat tests: the user's login and directory, a second chat user, its messages, dialogs. */
public class ChatFixture {
	public static final String ME = "13800000001", PEER = "13800000002", THIRD = "13800000003",
			FOURTH = "13800000004";

	/** Starts the servers, writes what the app's login stores and downloads the directory through the app. */
	public static StubServer login(Context c) throws Exception {
		StubServer s = Directory.login(c);
		ChatApi.ejabberd();
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putBoolean("isbmmc", true).commit();
		Directory.download(c);
		return s;
	}

	/** The names in the rows of a list of people (the rows' R.id.name texts). */
	public static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		return out;
	}

	/** The main screen, after the app's login, fetches the user's rooms and logs in to the chat. */
	public static ActivityController<ContactsPlusActivity> mainScreen() throws Exception {
		ActivityController<ContactsPlusActivity> main = Robolectric.buildActivity(ContactsPlusActivity.class).setup();
		waitFor(() -> XMPPHelper.IS_LOGIN && XMPPHelper.getChatManager() != null
				&& !XMPPHelper.getChatManager().getChatListeners().isEmpty());
		// Screens the main screen opened on its own are left aside.
		while (shadowOf(main.get()).getNextStartedActivity() != null)
			;
		return main;
	}

	/** A call to the IM helper, as another user's phone makes it. */
	public static JSONObject post(String script, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://im.shortnum.example:8443/imhelperpy/autofun/ofroom/"
				+ script).openConnection();
		c.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/**
	 * Runs a chat disconnect. Smack 3.2.1's packet writer can miss the wake-up that ends it, and the
	 * disconnect then waits for ever on its reader; after five seconds a closed socket frees it.
	 */
	public static void disconnect(XMPPConnection c, Runnable disconnect) {
		Thread rescue = new Thread(() -> {
			try {
				Thread.sleep(5000);
				((Socket) ReflectionHelpers.getField(c, "socket")).close();
			} catch (Exception e) {
				// ended in time, or already closed
			}
		});
		rescue.setDaemon(true);
		if (c != null)
			rescue.start();
		disconnect.run();
		rescue.interrupt();
	}

	/**
	 * Logs the app out of the chat. A login still running is first let end: interrupted, it would go on
	 * with the next login's connection and database, and its failure would start the reconnect timer.
	 */
	public static void logout() throws InterruptedException {
		Thread login = XMPPHelper.myThread;
		if (login != null)
			login.join(30000);
		disconnect(XMPPHelper.connection, XMPPHelper::disConnect);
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

	/** The next message a user gets, while the app's main thread goes on. */
	public static String next(PacketCollector inbox) throws Exception {
		return waitForValue(() -> (Message) inbox.pollResult()).getBody();
	}

	/** Presses the positive button of the shown dialog whose title or message holds the text. */
	public static void confirm(String text) throws Exception {
		waitForDialog(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small picture under dh/ on the phone's storage. */
	public static File picture(String name) throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "dh/" + name);
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return pic;
	}

	/** In the file picker the chat screen opened, taps the folders down to the file, then the file. */
	public static void pickFile(Activity chat, File file) {
		Intent pick = shadowOf(chat).getNextStartedActivity();
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, pick).setup().get();
		ListView list = (ListView) files.findViewById(R.id.list);
		String path = file.getPath().substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
		for (String part : path.split("/"))
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i).toString().replace("/", "").equals(part)) {
					shadowOf(list).performItemClick(i);
					break;
				}
		shadowOf(chat).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
	}

	/** A message body as the app writes it (MessageUtil.getMessage). */
	public static String body(String from, String to, String content, int type) {
		return "{\"messageFrom\":\"" + from + "\",\"messageTo\":\"" + to + "\",\"messageContent\":\"" + content
				+ "\",\"messageType\":" + type + ",\"messageTimelen\":0,\"messageDate\":\"2026-01-01 10:00:00\","
				+ "\"fileData\":\"null\"}";
	}
}
