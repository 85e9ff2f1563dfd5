/*
 * Keeps one process-wide XMPP session in static fields and drives it from background threads.
 * connectAndLogin (for callers with a Handler) and connectByService (for callers without one)
 * build a connection with TLS allowed, then connect and log in. They copy queued offline messages
 * into the local MyDB, send presence, attach a one-to-one chat listener and join every room in
 * GlobalVariable.ROOMDATA. Incoming chat and room messages are stored, then may trigger vibration,
 * a sound, fragment refreshes, a Handler message to an open chat screen, or a status-bar
 * notification; the shared IS_* flags, set by the UI and by these threads, decide which. A failure
 * inside a connect thread calls disConnect to clear the connection, chat manager and room lists,
 * and a daemon Timer retries after a growing delay.
 */
package com.ixronix.myspark.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixronix.ContactsPlus.ChatNotification;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.activity.ChatGroupActivity;
import com.ixronix.myspark.activity.MucHistory;
import com.ixronix.myspark.bean.RoomData;
import com.ixronix.myspark.fragment.FriendFragment;
import com.ixronix.myspark.fragment.GroupFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DelayInformation;

public class XMPPHelper {
	/**
	 * Codes for the what field of Handler messages. The Handler passed to connectAndLogin receives
	 * only 0 (connect returned without a live connection) and 21 (rooms rejoined while a room chat
	 * is open).
	 */
	public static final int CONNECT_FAIL = 0;
	public static final int CONNECT_SUCCESS = 1;
	/**
	 * 登录成功
	 */
	public static final int LOGIN_SUCCESS = 2;
	/**
	 * 登录失败
	 */
	public static final int LOGIN_FAIL = 3;
	/**
	 * 注册无回馈
	 */
	public static final int REG_NO_RESPONSE = 4;
	/**
	 * 注册成功
	 */
	public static final int REG_SUCCESS = 5;
	/**
	 * 409冲突
	 */
	public static final int REG_FAIL_409 = 6;
	/**
	 * 注册失败 其他异常
	 */
	public static final int REG_FAIL_OTHER = 7;
	/**
	 * 修改密码成功
	 */
	public static final int CHANGE_PASSWORD_SUCCESS = 8;
	/**
	 * 修改密码失败
	 */
	public static final int CHANGE_PASSWORD_FAIL = 9;
	/**
	 * 删除成功
	 */
	public static final int DELETE_SUCCESS = 10;
	/**
	 * 删除失败
	 */
	public static final int DELETE_FAIL = 11;
	public static final int STATUS_UNAVAILABLE = 12;
	public static final int STATUS_NOT_AVAILABLE = 13;
	public static final int STATUS_AWAY = 14;
	public static final int STATUS_DND = 15;

	public static final int STATUS_CHAT = 16;

	public static final int STATUS_AVAILABLE = 17;

	public static final int ADD_SUCCESS = 18;
	public static final int ADD_FAIL = 19;

	public static final int SINGLE_CHAT = 20;

	public static final int GROUP_CHAT = 21;

	public static final int LOST_NETWORK_CONNECT = 98;

	public static final int NO_NETWORK_CONNECT = 99;

	/**
	 * Server host for every connection built here, always on the standard XMPP client port 5222.
	 */
	public static final String IP = GlobalVariable.IM_IP + "";// IP

	// 为true时收到消息显示通知栏
	public static boolean IS_EXIT = false;

	/**
	 * Set true in a connect thread only after login, offline sync and the chat manager fetch;
	 * cleared by disConnect. Together with connection.isConnected() it decides whether a new
	 * connect attempt is started.
	 */
	public static boolean IS_LOGIN = false;

	/**
	 * True while a one-to-one chat screen is open. Incoming messages are then saved as read
	 * (unless IS_EXIT is set), vibration and sound are muted, and connectChat runs after login.
	 */
	public static boolean IS_CHAT = false;

	/**
	 * Room counterpart of IS_CHAT. It mutes room alerts, and together with a matching sender JID
	 * it marks room messages as read.
	 */
	public static boolean IS_GROUP_CHAT = false;

	public static boolean IS_NET = false;

	/**
	 * When true, every vibration and sound for incoming chat and room messages is skipped.
	 */
	public static boolean IS_RING = false;

	public static boolean IS_SHARE = false;

	/**
	 * Peer JID that connectChat opens a Chat with; an empty value means no chat is created.
	 */
	public static String SERVER_NAME = "";

	// 群的主机
	public static List<HostedRoom> roomHostRooms = new ArrayList<HostedRoom>();

	/**
	 * Rooms that joined successfully, in join order. Entry i pairs with listGroupListener entry i,
	 * and disConnect relies on that pairing to detach listeners. Failed joins add nothing, so
	 * indices here need not match ROOMDATA.
	 */
	public static List<MultiUserChat> listGroup = new ArrayList<MultiUserChat>();

	public static List<MultiListener> listGroupListener = new ArrayList<MultiListener>();

	/**
	 * Single instance created lazily; refreshGroup calls getRooms on it directly, so getInstance
	 * or a connect call must have run first.
	 */
	private static XMPPHelper helper;

	/**
	 * Replaced by every connect attempt and by reconnect, and set to null by disConnect, so
	 * callers must check for null before using it.
	 */
	public static XMPPConnection connection;

	public static Chat chat;

	private static ChatManagerListener chatManagerListener;

	private static FileTransferManager fileTransferManager;

	private static FileTransferListener fileTransferListener;

	/**
	 * Cached by getChatManager from the current connection and nulled by disConnect, so the next
	 * login fetches a manager from the new connection.
	 */
	private static ChatManager cm;

	private static Vibrator vibrator;

	/**
	 * When true, GroupFragment.handler is told to refresh after login and again for every stored
	 * room message.
	 */
	public static boolean IS_MAIN_CHAT = false;

	public static boolean IS_MAIN_GROUP = false;

	public static boolean IS_LODING = false;

	/**
	 * Thread running the latest connect attempt; disConnect interrupts it only when it is alive
	 * and did not fail on its own.
	 */
	public static Thread myThread = null;

	public static Thread freshThread = null;

	/**
	 * Set by a connect thread when it fails, so the disConnect it then calls from its own catch
	 * block does not interrupt the thread it is running on.
	 */
	private static Boolean IS_CATCH = false;

	/**
	 * Held true for the duration of disConnect, so a nested call during teardown returns at once.
	 */
	public static Boolean IS_DISCONNECT = false;

	/**
	 * While true, refreshnewGroup refuses to run, so a manual refresh and a connect path do not
	 * rejoin rooms at the same time.
	 */
	public static boolean IS_REFRESH = false;

	/**
	 * One shared instance, so the remove in disConnect detaches exactly the listener that the
	 * connect thread added.
	 */
	private static TaxiConnectionListener taxiConnectionListener = new TaxiConnectionListener() {};

	/**
	 * Must be set through setContext before any connect or incoming message; reconnect tasks,
	 * vibration, sound and notifications all read it.
	 */
	private static Context context;

	/**
	 * Handler of the open one-to-one chat screen. For each incoming message it gets what=1 with
	 * obj [sender, text, row id, date, "IN"].
	 */
	private static Handler myHandler;

	private static Handler groupHandler;

	public static String account;

	public static XMPPHelper getInstance() {
		if (helper == null) {
			helper = new XMPPHelper();
		}
		return helper;
	}

	private static Timer timer;
	private static TimerTask task;
	/**
	 * Milliseconds before the next retry. It starts at 1000, grows by 10000 each time a retry
	 * fires, and is reset to 10000 after a connect that reached the server.
	 */
	private static int delay = 1000;

	/**
	 * Schedules a single retry through connectAndLogin, reusing the same Handler, the stored phone
	 * number and a fixed password literal. Example: starting from 1000, the first retry waits 1 s
	 * and leaves delay at 11000; a failure after that waits 11 s, then 21 s.
	 */
	public static synchronized void ReconnectTimer(final Handler handler) {
		// A new daemon Timer is made on every call, so pending retries never keep the process
		// alive.
		timer = new Timer(true);
		task = new TimerTask() {
			public void run() {
				final MyDB myDB = new MyDB(context);
				connectAndLogin(myDB, handler, GlobalVariable.PHONE_NUMBER, "1");

				Log.v("timer", delay + "s后连接");
				// 每次连接延迟10秒再次
				delay += 10000;
			}
		};
		timer.schedule(task, delay);
	}

	/**
	 * Same as the Handler version, but the retry goes through connectByService.
	 */
	public static synchronized void ReconnectTimer() {
		timer = new Timer(true);
		task = new TimerTask() {
			public void run() {
				final MyDB myDB = new MyDB(context);
				connectByService(myDB, GlobalVariable.PHONE_NUMBER, "1");

				Log.v("timer", delay + "s后连接");
				// 每次连接延迟10秒再次
				delay += 10000;
			}
		};
		timer.schedule(task, delay);
	}

	/**
	 * Also caches the Vibrator service that both message listeners use.
	 */
	public static void setContext(Context _context) {
		context = _context;
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Creates a Chat only when logged in, a peer name is set and the chat manager exists;
	 * otherwise chat keeps its previous value.
	 */
	public static void connectChat() {
		if (IS_LOGIN && !SERVER_NAME.equals("") && cm != null) {
			chat = cm.createChat(SERVER_NAME, null);
		}
	}

	/**
	 * Stores the account globally. Then, only when the account is non-empty and there is no live,
	 * logged-in connection, it builds a new connection and runs connect, login, offline sync,
	 * presence, listener setup and room joins on myThread. The class lock covers only this setup
	 * and the thread start, not the thread's work.
	 */
	public static synchronized void connectAndLogin(final MyDB myDB,
			final Handler handler, final String account, final String password) {
		GlobalVariable.PHONE_NUMBER = account;
		XMPPHelper.account = account;
		Log.v("xmpp login", "0");
		if (account != null && !account.equals("")) {
			Log.v("xmpp login", "1");
			if (helper == null) {
				Log.v("xmpp login", "2");
				helper = new XMPPHelper();
			}
			if (connection == null || !IS_LOGIN || !connection.isConnected()) {
				Log.v("xmpp login", "3");

				IS_REFRESH = true;
				XMPPUtil.configure(ProviderManager.getInstance());

				ConnectionConfiguration config = new ConnectionConfiguration(IP, 5222, "wzim1");

				config.setReconnectionAllowed(true);
				// With automatic presence off, the server keeps offline messages queued, so
				// OfflineMessageManager can fetch them first; the available presence is sent
				// explicitly once they are stored.
				config.setSendPresence(false);
				config.setSASLAuthenticationEnabled(true);
				config.setSecurityMode(SecurityMode.enabled);
				config.setDebuggerEnabled(false);
				new Runnable() {
					@Override
					public void run() {
					}
				};
				// Only the object is built here; the network connect happens on myThread.
				connection = new XMPPConnection(config);
				myThread = new Thread() {
					@Override
					public void run() {
						super.run();
						IS_CATCH = false;
						try {
							// A failed connect throws XMPPException, which goes to the shared
							// failure path below.
							connection.connect();

							if (connection != null && connection.isConnected()) {
								connection.addConnectionListener(taxiConnectionListener);
								if (!IS_LOGIN && connection.isConnected()) {
									connection.login(account, password);

									OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
									// 处理离线消息
									myDB.open();// 连接数据库
									// All offline rows go into one transaction.
									// setTransactionSuccessful is reached only after every row is
									// inserted and the server copies are deleted, and
									// endTransaction in finally runs on every path.
									myDB.beginTransaction();// 开启事务
									try {
										if (offlineManager.getMessageCount() > 0) {
											Iterator<Message> it = XMPPUtil.offlineMessages(offlineManager);
											while (it.hasNext()) {
												Message message = it.next();
												String xml = message.toXML();
												String userName = message.getFrom();
												// Removes the domain and resource, so "u1@host/res"
												// becomes "u1"; a sender without "@" is kept whole.
												if (userName.indexOf("@") >= 0) {
													userName = userName.substring(0, userName.indexOf("@"));
												}
												Log.v("xmpp", "userName");
												// MessageUtil.parseData splits the wire body into
												// fields; "data" holds the text and "type" holds the
												// kind of message.
												String body = MessageUtil.parseData(message.getBody()).get("data").toString();
												ContentValues cValues = new ContentValues();
												cValues.put("Name", userName);
												// Offline rows take their time from a date read out
												// of the message XML, not from the arrival time.
												cValues.put("DateTime", DateUtil.getOfflineDate(DateUtil.xml2Str(xml)));
												cValues.put("IsMsgType", 1);
												// A body that refers to the upload path stores the
												// full raw body with SuccessSend 0; plain text
												// stores only the data field with SuccessSend 1.
												if (body.contains("/"+GlobalVariable.IMHELPER+"/upload")) {
													cValues.put("SuccessSend", 0);
													cValues.put("Text",message.getBody());
												}else {
													cValues.put("SuccessSend", 1);
													cValues.put("Text",body);
												}
												// A row counts as read only when a chat screen is
												// open and IS_EXIT is false.
												if (IS_CHAT && !IS_EXIT) {
													cValues.put("IsRead", 1);
												} else {
													cValues.put("IsRead", 0);
												}
												myDB.insertChatRecord(cValues);
											}
											XMPPUtil.deleteOfflineMessages(connection);
											myDB.setTransactionSuccessful();// 事务结束并提交
										}
									} catch (Exception e) {
										e.printStackTrace();
										System.out.println("offline-catch");
									} finally {
										myDB.endTransaction();
										myDB.close();
									}
									// Sent only after the offline block, which runs the same
									// whether the sync succeeded or failed.
									Presence presence = new Presence(Presence.Type.available);
									connection.sendPacket(presence);
									System.out.println("offline-end");

									// Caches cm from this connection; the addChatListener call
									// further down is skipped if cm is still null.
									getChatManager();
									IS_LOGIN = true;

									// Every new Chat, whether created here or by a peer, gets a
									// MessageListener that parses, stores and announces each
									// incoming message.
									chatManagerListener = new ChatManagerListener() {
										@Override
										public void chatCreated(final Chat msg, final boolean createdLocally) {
											msg.addMessageListener(new MessageListener() {
												@Override
												public void processMessage(Chat currentChat, Message message) {
													HashMap<String, String> map = new HashMap<String, String>();
													map = MessageUtil.parseData(message.getBody());
													String body = map.get("data");
													String type = map.get("type");

													// 接收新的信息并刷新
													if (type.equals("[消息]")) {
														try {
															GroupFragment.handler.sendEmptyMessage(1);
														} catch (Exception e) {
															e.printStackTrace();
														}
														Log.v("fresh", "信息来刷新了");
													} else {
														Log.v("fresh",
																"信息来没有刷新" + type);
													}

													// For "[退出]", the body is split on "@" and
													// GroupFragment is sent what=0.
													if (type.equals("[退出]")) {
														String parts[] = body.split("@");
														String username = parts[1];
														try {
															GroupFragment.handler.sendEmptyMessage(0);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													String userName = message.getFrom();
													if (userName.indexOf("@") >= 0) {
														userName = userName.substring(0,userName.indexOf("@"));
													}

													ContentValues cValues = new ContentValues();
													cValues.put("Name",userName);
													// Live messages are stamped with the local clock,
													// unlike offline ones.
													cValues.put("DateTime",DateUtil.getDate("yyyy-MM-dd  HH:mm:ss"));
													cValues.put("IsMsgType",1);
													if (body.contains("/"+GlobalVariable.IMHELPER+"/upload")) {
														cValues.put("SuccessSend", 0);
														cValues.put("Text",message.getBody());
													}else {
														cValues.put("Text",body);
														cValues.put("SuccessSend", 1);
													}
													if (IS_CHAT && !IS_EXIT) {
														cValues.put("IsRead",1);
													} else {
														cValues.put("IsRead",0);
													}
													// Opened and closed around the insert; the returned
													// row id is forwarded to the chat screen below.
													myDB.open();
													int id =myDB.insertChatRecord(cValues);
													myDB.close();

													// Alerts need IS_RING off, the user's vibrate or
													// voice setting on, and no chat screen open.
													if (!IS_RING) {
														if (GlobalVariable.IS_VIBRATOR  && !IS_CHAT) {
															// Android vibrate pattern: wait 45 ms, vibrate 250
															// ms, pause 45 ms, vibrate 250 ms; -1 means it plays
															// once without repeating.
															vibrator.vibrate(new long[] { 45, 250, 45, 250 },-1);
														}
														if (GlobalVariable.IS_VOICE  && !IS_CHAT) {
															playMusic();
														}
													}

													try {
														// The friend list refresh is posted with a 1 s
														// delay.
														FriendFragment.handler.sendEmptyMessageDelayed(0, 1000);
													} catch (Exception e) {
														e.printStackTrace();
													}

													if (myHandler != null) {
														String[] newMsgs = new String[]{
																userName,body,String.valueOf(id),DateUtil.getDate(),"IN"};
														android.os.Message msgToMainUIThread = myHandler.obtainMessage();
														msgToMainUIThread.what = 1;
														msgToMainUIThread.obj = newMsgs;
														msgToMainUIThread.sendToTarget();
													} else {
														Log.v("myHandler--->","myHandler is null");
													}
													// With IS_EXIT set, a ChatNotification is built from
													// the contact's display name and image path read
													// from MyDB.
													if (IS_EXIT) {
														Log.v("notify", "0");
														// 显示通知栏
														myDB.open();
														String displayName = myDB.getContactsName(userName);
														String imgpath = myDB.getImageByCh(userName);
														myDB.close();
														Log.v("notify", "1");
														ChatNotification cn = new ChatNotification(
																context);
														Log.v("notify", "2");
														cn.createNotification(
																displayName,
																userName,
																type, imgpath);
														Log.v("notify", "3");
													}
													Log.v("notify", "4");
												}
											});
										}

									};
									Log.v("xmpp point----->", "0");
									// 清空上次建立的多用户聊天室Group以及其监听器
									if (GlobalVariable.ROOMDATA.size() > 0) {
										listGroup.clear();
										listGroupListener.clear();
										Log.v("xmpp point----->", "1");
									}
									Log.v("xmpp point----->", "2");
									// 0 marks a joined room and i+1 a failed one; using i+1 keeps
									// a failure at index 0 non-zero.
									int[] loseId = new int[GlobalVariable.ROOMDATA
											.size()];
									for (int i = 0; i < GlobalVariable.ROOMDATA
											.size(); i++) {
										String jid = "";
										String password = "";
										String date = "";
										Log.v("xmpp point----->", "3");
										jid = GlobalVariable.ROOMDATA.get(i)
												.getJid();

										System.out.println("jid" + jid);
										myDB.open();
										try {
											// An IllegalStateException from MyDB leaves date and
											// password empty for this room.
											date = myDB.getGroupLastDate(jid);
											password = myDB.getRoomPassWord(jid);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										}
										myDB.close();

										// ROOMDATE keeps the raw stored date so refreshnewGroup
										// can reuse it without reading the database.
										GlobalVariable.ROOMDATE.put(jid, date);
										Log.v("password", password + "___");
										// With no stored message, history starts at
										// GROUP_UPDATE_DATE; otherwise it starts from the stored
										// last date passed through DateUtil.addOneSecond.
										if (date.equals("")) {
											date = GlobalVariable.GROUP_UPDATE_DATE;
										} else {
											date = DateUtil
													.addOneSecond(date);
										}
										System.out.println(date);

										MultiUserChat group = null;

										// The join is attempted only while still connected;
										// otherwise group stays null and the room counts as
										// failed.
										if (connection.isConnected()) {
											// The nickname is the phone number and the password
											// comes from ROOMINFO. MultiListener compares senders
											// against this nickname to drop the user's own
											// messages.
											group = joinMultiUserChat(
													date,
													GlobalVariable.PHONE_NUMBER,
													GlobalVariable.ROOMINFO
															.get(jid), jid,
													connection);
										}

										// 状态处理
										if (group != null) {
											MultiListener mListener = new MultiListener(
													jid, myDB);
											group.addMessageListener(mListener);
											listGroup.add(group);
											listGroupListener.add(mListener);
											loseId[i] = 0;
											Log.v("建立房间", "成功");
										} else {
											loseId[i] = i + 1;
											Log.v("建立房间", "失败");
										}
									}

									Log.v("xmpp point----->", "4");
									// The chat listener is registered only after the rooms are
									// joined, and only if a chat manager was obtained.
									if (chatManagerListener != null
											&& cm != null) {
										cm.addChatListener(chatManagerListener);
									}
									if (IS_CHAT) {
										connectChat();
									}

									if (IS_MAIN_GROUP) {
										GroupFragment.handler
												.sendEmptyMessage(1);
										Log.v("isfresh", "刷新了啦啦啦啦啦");
									} else {
										Log.v("isfresh", "没有刷新了啦啦啦啦啦");
									}

									if (IS_GROUP_CHAT) {
										// 21 is the GROUP_CHAT value; it tells an open room screen
										// that the rooms have been rejoined.
										handler.sendEmptyMessage(21);
									}

									IS_LODING = false;
									IS_REFRESH = false;
								}
								// Any connect that reached the server resets the retry delay, even
								// if the login branch was skipped.
								delay = 10000;
							} else {
								// Sends CONNECT_FAIL's value 0 and schedules no retry; only the
								// exception paths below retry.
								handler.sendEmptyMessage(0);
							}
						} catch (XMPPException e) {
							// Every failure type takes the same path: clear the progress flags,
							// set IS_CATCH so disConnect leaves this thread alone, tear the
							// session down, and schedule a retry with the same Handler.
							System.out.println("XMPPException");
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer(handler);
						} catch (NullPointerException e) {
							System.out.println("NullPointerException:" + e);
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer(handler);
						} catch (IllegalStateException e) {
							System.out.println("connect-catch:" + e);
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer(handler);
						} catch (Exception e) {
							System.out.println("exception:" + e);
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer(handler);
						}
					}
				};
				myThread.start();

				// Cleared as soon as the thread starts; the thread clears it again when it
				// finishes or fails.
				IS_REFRESH = false;

			}
		}
	}

	/**
	 * Same sequence as connectAndLogin for callers without a Handler. It sends no failure message,
	 * retries through ReconnectTimer(), and builds background notifications itself instead of
	 * through ChatNotification.
	 */
	public static synchronized void connectByService(final MyDB myDB,
			final String account, final String password) {
		GlobalVariable.PHONE_NUMBER = account;
		XMPPHelper.account = account;
		Log.v("xmpp login", "0");
		if (account != null && !account.equals("")) {
			Log.v("xmpp login", "1");
			if (helper == null) {
				Log.v("xmpp login", "2");
				helper = new XMPPHelper();
			}
			if (connection == null || !IS_LOGIN || !connection.isConnected()) {
				Log.v("xmpp login", "3");

				IS_REFRESH = true;
				XMPPUtil.configure(ProviderManager.getInstance());

				// 连接状态配置
				ConnectionConfiguration config = new ConnectionConfiguration(IP, 5222, "wzim1");

				config.setReconnectionAllowed(true);
				config.setSendPresence(false);
				config.setSASLAuthenticationEnabled(true);
				config.setSecurityMode(SecurityMode.enabled);
				config.setDebuggerEnabled(false);
				new Runnable() {
					@Override
					public void run() {
					}
				};
				connection = new XMPPConnection(config);
				myThread = new Thread() {
					@Override
					public void run() {
						super.run();
						IS_CATCH = false;
						try {
							connection.connect();
							if (connection != null && connection.isConnected()) {
								connection.addConnectionListener(taxiConnectionListener);
								if (!IS_LOGIN && connection.isConnected()) {
									connection.login(account, password);

									OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
									// 处理离线消息
									myDB.open();// 连接数据库
									myDB.beginTransaction();// 开启事务
									try {
										if (offlineManager.getMessageCount() > 0) {
											Iterator<Message> it = XMPPUtil.offlineMessages(offlineManager);
											while (it.hasNext()) {
												Message message = it.next();
												String xml = message.toXML();
												String userName = message.getFrom();
												userName = userName.substring(0, userName.indexOf("@"));
												Log.v("xmpp", "userName");
												String body = MessageUtil.parseData(message.getBody()).get("data").toString();
												ContentValues cValues = new ContentValues();
												cValues.put("Name", userName);
												cValues.put("DateTime", DateUtil.getOfflineDate(DateUtil.xml2Str(xml)));
												cValues.put("IsMsgType", 1);
												if (body.contains("/"+GlobalVariable.IMHELPER+"/upload")) {
													cValues.put("SuccessSend", 0);
													cValues.put("Text",message.getBody());
												}else {
													cValues.put("SuccessSend", 1);
													cValues.put("Text",body);
												}
												if (IS_CHAT && !IS_EXIT) {
													cValues.put("IsRead", 1);
												} else {
													cValues.put("IsRead", 0);
												}
												myDB.insertChatRecord(cValues);
											}
											XMPPUtil.deleteOfflineMessages(connection);
											myDB.setTransactionSuccessful();
										}
										// Here the available presence is sent inside the try, so
										// an exception during offline processing also skips it.
										Presence presence = new Presence(Presence.Type.available);
										connection.sendPacket(presence);
									} catch (Exception e) {
										e.printStackTrace();
										System.out.println("offline-catch");
									} finally {
										myDB.endTransaction();
										myDB.close();
									}
									System.out.println("offline-end");

									getChatManager();
									IS_LOGIN = true;

									chatManagerListener = new ChatManagerListener() {
										@Override
										public void chatCreated(final Chat msg,final boolean createdLocally) {
											msg.addMessageListener(new MessageListener() {
												@Override
												public void processMessage(Chat currentChat, Message message) {
													HashMap<String, String> map = new HashMap<String, String>();
													map = MessageUtil.parseData(message.getBody());
													String body = map.get("data");
													String type = map.get("type");
													// 接收新的信息并刷新
													if (type.equals("[消息]")) {
														GroupFragment.handler.sendEmptyMessage(1);
														Log.v("fresh", "信息来刷新了");
													} else {
														Log.v("fresh","信息来没有刷新" + type);
													}

													if (type.equals("[退出]")) {
														String parts[] = body
																.split("@");
														String username = parts[1];
														GroupFragment.handler
																.sendEmptyMessage(0);
													}
													String userName = message.getFrom();
													userName = userName.substring(0, userName.indexOf("@"));

													ContentValues cValues = new ContentValues();
													cValues.put("Name", userName);
													cValues.put("DateTime", DateUtil.getDate("yyyy-MM-dd  HH:mm:ss"));
													cValues.put("IsMsgType", 1);
													if (body.contains("/"+GlobalVariable.IMHELPER+"/upload")) {
														cValues.put("SuccessSend", 0);
														cValues.put("Text",message.getBody());
													}else {
														cValues.put("Text",body);
														cValues.put("SuccessSend", 1);
													}
													if (IS_CHAT && !IS_EXIT) {
														cValues.put("IsRead", 1);
													} else {
														cValues.put("IsRead", 0);
													}
													myDB.open();
													int id = myDB.insertChatRecord(cValues);
													myDB.close();

													if (!IS_RING) {
														if (GlobalVariable.IS_VIBRATOR  && !IS_CHAT) {
															vibrator.vibrate(new long[] { 45, 250, 45, 250 }, -1);
														}
														if (GlobalVariable.IS_VOICE  && !IS_CHAT) {
															playMusic();
														}
													}

													FriendFragment.handler.sendEmptyMessageDelayed(0, 1000);

													// Background mode: the notification is built inline
													// and opens ChatActivity with the sender's name.
													if (IS_EXIT) {
														// 显示通知栏
														myDB.open();
														String displayName = myDB.getContactsName(userName);
														myDB.close();
														// 创建一个NotificationManager的引用
														NotificationManager notificationManager=(NotificationManager)context.getSystemService
																(Context.NOTIFICATION_SERVICE);
														// 定义Notification的各种属性
														Notification notification = new Notification();
														notification =new Notification(R.drawable.ic_contactsplus,type,System.currentTimeMillis());
														notification.flags = Notification.FLAG_AUTO_CANCEL;
														// 点击跳转
														Intent notificationIntent =new Intent(context, ChatActivity.class);
														notificationIntent.putExtra("name", userName);
														// Request code 0 with FLAG_UPDATE_CURRENT reuses one
														// PendingIntent and replaces its "name" extra with
														// the latest sender.
														PendingIntent contentItent= PendingIntent.getActivity(context,
																0,notificationIntent,
																PendingIntent.FLAG_UPDATE_CURRENT);
														NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
														// The second setDefaults call replaces the first,
														// which leaves lights and sound.
														builder.setTicker("消息").setContentTitle(""+displayName).setSmallIcon(R.drawable.ic_contactsplus).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
														.setContentText(""+type).setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND).setContentIntent(contentItent);

														// The fixed id 99 means each new one-to-one
														// notification replaces the previous one.
														notificationManager.notify(99, builder.build());
													}
													if (myHandler != null) {
														String[] newMsgs = new String[] {
																userName, body,String.valueOf(id),DateUtil.getDate(),"IN"};
														android.os.Message msgToMainUIThread = myHandler.obtainMessage();
														msgToMainUIThread.what = 1;
														msgToMainUIThread.obj = newMsgs;
														msgToMainUIThread.sendToTarget();
													}
												}
											});
										}

									};

									Log.v("xmpp point----->", "0");
									// 加入聊天室
									// 清空上次建立的多用户聊天室Group以及其监听器
									if (GlobalVariable.ROOMDATA.size() > 0) {
										listGroup.clear();
										listGroupListener.clear();
										Log.v("xmpp point----->", "1");
									}
									Log.v("xmpp point----->", "2");
									// 向服务器请求加入房间
									int[] loseId = new int[GlobalVariable.ROOMDATA.size()];
									for (int i = 0; i < GlobalVariable.ROOMDATA.size(); i++) {
										String jid = "";
										String password = "";
										String date = "";
										Log.v("xmpp point----->", "3");
										jid = GlobalVariable.ROOMDATA.get(i)
												.getJid();
										System.out.println("jid" + jid);
										myDB.open();
										try {
											date = myDB.getGroupLastDate(jid);
											password = myDB
													.getRoomPassWord(jid);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										}
										myDB.close();

										GlobalVariable.ROOMDATE.put(jid, date);
										Log.v("password", password + "___");
										if (date.equals("")) {
											date = GlobalVariable.GROUP_UPDATE_DATE;
										} else {
											date = DateUtil.addOneSecond(date);
										}
										System.out.println(date);

										MultiUserChat group = null;
										if (connection.isConnected()) {
											group = joinMultiUserChat(date,
													GlobalVariable.PHONE_NUMBER,
													GlobalVariable.ROOMINFO
													.get(jid), jid,
													connection);
										}

										if (group != null) {
											MultiListener mListener = new MultiListener(
													jid, myDB);
											group.addMessageListener(mListener);
											listGroup.add(group);
											listGroupListener.add(mListener);
											loseId[i] = 0;
											Log.v("建立房间", "成功");
										} else {
											loseId[i] = i + 1;
											Log.v("建立房间", "失败");
										}
									}
									Log.v("xmpp point----->", "4");

									if (chatManagerListener != null
											&& cm != null) {
										cm.addChatListener(chatManagerListener);
									}
									if (IS_CHAT) {
										connectChat();
									}
									// 判断是否刷新
									if (IS_MAIN_GROUP) {
										GroupFragment.handler
												.sendEmptyMessage(1);
										Log.v("isfresh", "刷新了啦啦啦啦啦");
									} else {
										Log.v("isfresh", "没有刷新了啦啦啦啦啦");
									}
									if (IS_GROUP_CHAT) {

									}
									IS_LODING = false;
									IS_REFRESH = false;
								}
								delay = 10000;
							} else {
								// No retry is scheduled here; only the exception paths retry.
								Log.v("connectbyservice", "登录失败");
							}
						} catch (XMPPException e) {
							System.out.println("XMPPException");
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer();
						} catch (NullPointerException e) {
							System.out.println("NullPointerException:" + e);
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer();
						} catch (IllegalStateException e) {
							System.out.println("connect-catch:" + e);
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer();
						} catch (Exception e) {
							System.out.println("exception:" + e);
							IS_REFRESH = false;
							IS_CATCH = true;
							IS_LODING = false;
							e.printStackTrace();
							disConnect();
							ReconnectTimer();
						}
					}
				};
				myThread.start();

				IS_REFRESH = false;

			}
		}
	}

	/**
	 * Pass null when the chat screen closes; incoming messages are then no longer posted to it.
	 */
	public static void setHandler(Handler _handler) {
		myHandler = _handler;
	}

	public static void setGroupHander(Handler _handler) {
		groupHandler = _handler;
	}

	/**
	 * Indexes listGroup in join order, not ROOMDATA order; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public static MultiUserChat getGroupChat(int id) {
		return listGroup.get(id);
	}

	/**
	 * Returns the first joined room whose getRoom() equals jid exactly, or null if none matches.
	 */
	public static MultiUserChat getGroupChat(String jid) {
		MultiUserChat groupItem = null;
		for (int i = 0; i < listGroup.size(); i++) {
			if (listGroup.get(i).getRoom().equals(jid)) {
				groupItem = listGroup.get(i);
				break;
			}
		}
		return groupItem;
	}

	/**
	 * Only builds a fresh, unconnected XMPPConnection when there is no live login; it neither
	 * connects nor logs in.
	 */
	public static void reconnect() {
		if (connection == null || !IS_LOGIN || !connection.isConnected()) {
			XMPPUtil.configure(ProviderManager.getInstance());

			// 连接状态配置
			ConnectionConfiguration config = new ConnectionConfiguration(IP, 5222, "wzim1");
			config.setReconnectionAllowed(true);
			config.setSendPresence(false);
			config.setSASLAuthenticationEnabled(true);
			config.setSecurityMode(SecurityMode.enabled);
			config.setDebuggerEnabled(false);
			connection = new XMPPConnection(config);
			Log.v("connect", "被调用了");
		}
	}

	/**
	 * Rejoins every room in ROOMDATA on the current connection, using cached passwords (ROOMINFO)
	 * and dates (ROOMDATE) instead of the database, then removes rooms that failed from ROOMDATA.
	 * It does nothing while IS_REFRESH is set, and an IllegalStateException stops the loop but
	 * still clears the flag.
	 */
	public static void refreshnewGroup(MyDB myDB) {
		if (IS_REFRESH == false) {
			try {
				IS_REFRESH = true;
				Log.v("room size", GlobalVariable.ROOMDATA.size() + "_____");
				if (GlobalVariable.ROOMDATA.size() > 0) {
					listGroup.clear();
					listGroupListener.clear();
				}
				int[] loseId = new int[GlobalVariable.ROOMDATA.size()];
				for (int i = 0; i < GlobalVariable.ROOMDATA.size(); i++) {
					String jid = "";
					String password = "";
					String date = "";
					jid = GlobalVariable.ROOMDATA.get(i).getJid();
					System.out.println("jid" + jid);
					if (GlobalVariable.ROOMINFO.get(jid) != null) {
						password = GlobalVariable.ROOMINFO.get(jid);
					}
					if (GlobalVariable.ROOMDATE.get(jid) != null) {
						date = GlobalVariable.ROOMDATE.get(jid);
					}
					if (date.equals("")) {
						date = GlobalVariable.GROUP_UPDATE_DATE;
					} else {
						date = DateUtil.addOneSecond(date);
					}

					System.out.println(date);
					// joinMultiUserChat returns null on XMPPException, which is recorded as a
					// failure below.
					MultiUserChat group = joinMultiUserChat(date, GlobalVariable.PHONE_NUMBER, password, jid, connection);
					if (group != null) {
						MultiListener mListener = new MultiListener(jid,myDB);
						group.addMessageListener(mListener);
						listGroup.add(group);
						listGroupListener.add(mListener);
						loseId[i] = 0;
						Log.v("建立房间", "成功");
					} else {
						loseId[i] = i + 1;
						Log.v("建立房间", "失败");
					}
				}
				// Example: with three rooms where only the second fails, loseId is {0, 2, 0}, so
				// tempRoom keeps rooms 0 and 2 and ROOMDATA is rebuilt with those two.
				List<RoomData> tempRoom = new ArrayList<RoomData>();
				for (int i = 0; i < GlobalVariable.ROOMDATA.size(); i++) {
					if (loseId[i] == 0) {
						tempRoom.add(GlobalVariable.ROOMDATA.get(i));
					}
				}
				GlobalVariable.ROOMDATA.clear();
				for (int j = 0; j < tempRoom.size(); j++) {
					GlobalVariable.ROOMDATA.add(tempRoom.get(j));
				}
				if (chatManagerListener != null
						&& cm != null) {
					cm.addChatListener(chatManagerListener);
				}
				IS_REFRESH = false;
			} catch (IllegalStateException e) {
				IS_REFRESH = false;
			}
		} else {
			Log.v("isfresh", "it is refreshing");
		}
	}

	public static boolean isConnect() {
		return (connection != null && connection.isConnected());
	}

	/**
	 * Rebuilds roomHostRooms from the server's hosted services and their sub-rooms. A room is kept
	 * only if its JID has "@" after the first character and either it or its parent JID contains
	 * GlobalVariable.JTBM or "u_". If the top-level query returns nothing, the list is left as it
	 * was.
	 */
	public static void refreshGroup() {
		// Snapshot taken before clearing, used when a service returns no sub-rooms.
		List<HostedRoom> temp = new ArrayList<HostedRoom>(roomHostRooms);
		Collection<HostedRoom> hostrooms = helper.getRooms();
		if (hostrooms != null && hostrooms.size() > 0) {
			roomHostRooms.clear();
			for (final HostedRoom entry : hostrooms) {
				System.out.println("groupHostRooms");
				Collection<HostedRoom> groupHostRooms;

				// 获得群子房间
				if (IS_LOGIN) {
					groupHostRooms = getInstance().getGroupRooms(entry);

					if (groupHostRooms != null && groupHostRooms.size() > 0) {
						for (HostedRoom room : groupHostRooms) {
							Log.v("refresh JID", room.getJid());
							if (room.getJid().indexOf("@") > 0) {
								if (entry.getJid().contains(GlobalVariable.JTBM)
										|| room.getJid().contains(
												GlobalVariable.JTBM)) {
									roomHostRooms.add(room);
								} else if (room.getJid().contains("u_")
										|| entry.getJid().contains("u_")) {
									roomHostRooms.add(room);
								}
							}
						}
					} else {
						// Replaces the list with the snapshot. Rooms added earlier in this pass
						// are dropped, and later services add onto the snapshot.
						roomHostRooms = temp;
					}
				}
			}
		}
	}

	/**
	 * Joins roomsName with nickname user, asks for history since date, and waits up to Smack's
	 * packet reply timeout. It returns the joined room, or null on XMPPException; other exceptions
	 * reach the caller.
	 */
	public static MultiUserChat joinMultiUserChat(String date, String user,
			String password, String roomsName, XMPPConnection connection) {
		MultiUserChat muc = null;
		try {
			// 使用XMPPConnection创建一个MultiUserChat窗口
			muc = new MultiUserChat(connection, roomsName);
			DiscussionHistory history = new DiscussionHistory();
			history.setSince(DateUtil.str2Date(date));
			Log.v("date", date);
			muc.join(user, password, history,
					SmackConfiguration.getPacketReplyTimeout());
			System.out.println("会议室加入成功........");
		} catch (XMPPException e) {
			e.printStackTrace();
			System.out.println("会议室加入失败........" + e.toString());
			muc = null;
		}
		return muc;
	}

	/**
	 * Holds only the most recently created player.
	 */
	static MediaPlayer mMediaPlayer;

	/**
	 * Creates a new player for the msg sound on every call and releases it when playback
	 * completes. Any exception, including one caused by MediaPlayer.create returning null, is
	 * caught and printed.
	 */
	public static void playMusic() {
		try {
			mMediaPlayer = MediaPlayer.create(context, R.raw.msg);
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取分组
	public List<RosterGroup> getGroups() {
		// Copies the roster groups into a new list; it needs a non-null connection.
		Roster roster = connection.getRoster();
		List<RosterGroup> grouplist = new ArrayList<RosterGroup>();
		Collection<RosterGroup> rosterGroup = roster.getGroups();
		Iterator<RosterGroup> i = rosterGroup.iterator();
		while (i.hasNext()) {
			grouplist.add(i.next());
		}
		return grouplist;
	}

	// 返回房间列表
	public Collection<HostedRoom> getRooms() {
		// Returns null unless logged in and connected; otherwise it lists the hosted services
		// under the connection's service name. On XMPPException it calls reconnect, which only
		// rebuilds the connection object.
		Collection<HostedRoom> hostrooms = null;
		try {
			if (IS_LOGIN && connection.isConnected()) {
				Log.v("connect", connection.getServiceName());
				hostrooms = MultiUserChat.getHostedRooms(connection,
						connection.getServiceName());
			}
		} catch (XMPPException e) {
			System.out.println("获取房间失败 " + e.toString());
			reconnect();
			e.printStackTrace();
		}
		return hostrooms;
	}

	// 获取房间的成员
	public Collection<HostedRoom> getGroupRooms(HostedRoom hostrooms) {
		// Lists the items under a hosted service's JID; returns null on XMPPException.
		Collection<HostedRoom> groupHostRooms = null;
		try {
			groupHostRooms = MultiUserChat.getHostedRooms(connection,
					hostrooms.getJid());

		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return groupHostRooms;
	}

	// 返回房间信息
	public RoomInfo getRoomInfo(HostedRoom room) {
		// Returns the room's disco info, or null on XMPPException.
		RoomInfo roomInfo = null;
		try {
			roomInfo = MultiUserChat.getRoomInfo(connection, room.getJid());

		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return roomInfo;
	}

	/**
	 * 关闭连接
	 */
	public static void disConnect() {
		// Runs only when a connection exists and no teardown is in progress. The connection
		// listener is removed before disconnect, so connectionClosed is not delivered back into
		// this method. Room listeners are then removed pair by pair before both lists are cleared.
		if (connection != null && !IS_DISCONNECT) {
			IS_DISCONNECT = true;
			System.out.println("disconect");
			// A connect thread that failed calls this from its own catch with IS_CATCH set, so it
			// is not interrupted here.
			if (myThread.isAlive() && !IS_CATCH) {
				System.out.println("mythread-stop");
				myThread.interrupt();
				myThread = null;
				IS_LODING = false;
			}
			connection.removeConnectionListener(taxiConnectionListener);
			try {
				connection.disconnect();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Nulling these makes the next connect, getChatManager and getFileTransferManager
			// build fresh objects.
			connection = null;
			cm = null;
			chatManagerListener = null;
			fileTransferManager = null;
			IS_LOGIN = false;
			IS_NET = false;

			// 停止聊天室监听
			for (int i = 0; i < listGroup.size(); i++) {
				listGroup.get(i).removeMessageListener(
						listGroupListener.get(i));
			}
			listGroup.clear();
			listGroupListener.clear();
			IS_DISCONNECT = false;
		}
	}

	public XMPPConnection getConnect() {
		return connection;
	}

	public static XMPPConnection getConnection() {
		return connection;
	}

	public static ChatManager getChatManager(){
		// Fetched only once per connection; while disconnected it returns whatever is cached,
		// which is null after disConnect.
		if ((cm == null) && isConnect()) {
			cm = connection.getChatManager();
			Log.v("xmpp cm", "取得ChatManager");
		} else {
			Log.v("xmpp cm", "没有取得ChatManager");
		}
		return cm;
	}

	public static FileTransferManager getFileTransferManager() {
		// Created lazily on the current connection and reset to null by disConnect.
		if (fileTransferManager == null) {
			fileTransferManager = new FileTransferManager(getConnection());
		}
		return fileTransferManager;
	}

	/**
	 * Reacts to Smack connection events. A normal close, or any error other than a resource
	 * conflict, tears the session down through disConnect; the reconnection callbacks only log.
	 */
	static class TaxiConnectionListener implements ConnectionListener {
		private Timer tExit;
		@SuppressWarnings("unused")
		private int logintime = 3 * 1000;

		@Override
		public void connectionClosed() {
			System.out.println("連接關閉");

			disConnect();
			if (tExit != null) {
				tExit.cancel();
			}
			tExit = new Timer(true);

		}

		@Override
		public void connectionClosedOnError(Exception e) {
			System.out.println("連接關閉異常");
			// Only a message exactly equal to "stream:error (conflict)" skips disConnect; any
			// other error tears the session down.
			boolean error = "stream:error (conflict)".equals(e.getMessage());
			if (!error) {
				disConnect();
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
			System.out.println(seconds + "s 后重连");
		}

		@Override
		public void reconnectionFailed(Exception e) {
			System.out.println("重连失败");
		}

		@Override
		public void reconnectionSuccessful() {
			System.out.println("重连成功");

		}
	}

	/**
	 * @功能监听群的一些状态
	 */
	public static class MultiListener implements PacketListener {
		/**
		 * Room JID this listener is attached to; it labels stored rows, refresh messages and
		 * notifications.
		 */
		String servername;
		/**
		 * MyDB shared with the connect call; processPacket opens it on entry and closes it on
		 * exit.
		 */
		MyDB myDB;

		public MultiListener(String servername, MyDB myDB) {
			this.servername = servername;
			this.myDB = myDB;
		}

		/**
		 * Drops messages sent under the user's own nickname and ones already stored, then inserts
		 * the rest. Every stored message refreshes the group list, notifies in background mode and
		 * reaches the open room screen; only live messages vibrate or play a sound.
		 */
		@Override
		public void processPacket(Packet packet) {
			// MultiUserChat.addMessageListener delivers Message packets, so the cast holds.
			Message message = (Message) packet;
			myDB.open();
			System.out.println(message.toXML());
			String from = StringUtils.parseResource(message.getFrom());
			Log.v("from " + servername, "from:" + from + "\nid:"
					+ message.getPacketID());
			if (!from.equals(GlobalVariable.PHONE_NUMBER)) {
				// First duplicate check, by packet id.
				if (!myDB.isExistsID(message.getPacketID())) {
					MucHistory mh = new MucHistory();
					String name = StringUtils.parseName(message.getFrom());
					String xml = message.toXML();
					ContentValues cValues = new ContentValues();
					cValues.put("GroupId", message.getPacketID());
					cValues.put("Name", from);
					cValues.put("GroupName", servername);
					String body = MessageUtil.parseData(message.getBody())
							.get("data").toString();
					String type = MessageUtil.parseData(message.getBody()).get("type").toString();
					Log.v("groupMsg", body + "  servername" + servername
							+ "  name" + from);
					cValues.put("Text", body);
					String offlineDate = DateUtil.xml2Str(xml);
					cValues.put("DateTime", DateUtil.getOfflineDate(offlineDate));
					cValues.put("IsMsgType", 1);
					if (body.contains("/"+GlobalVariable.IMHELPER+"/upload")) {
						cValues.put("SuccessSend", 0);
					}else {
						cValues.put("SuccessSend", 1);
					}
					Log.v("groupbody", body);
					// Marked read only when a room screen is open and the sender's JID contains
					// that screen's room name.
					if (IS_GROUP_CHAT && message.getFrom().contains(ChatGroupActivity.servername)) {
						cValues.put("IsRead", 1);
					} else {
						cValues.put("IsRead", 0);
					}
					// Second duplicate check, by text, time and sender, for messages that repeat
					// with a new packet id.
					if (myDB.isNotExistMsg(body,
							DateUtil.getOfflineDate(offlineDate), from)) {
						int id = myDB.insertChatGroupRecord(cValues);
						// History replayed on join carries a jabber:x:delay extension; only
						// messages without it trigger vibration or sound.
						DelayInformation inf = (DelayInformation) message
								.getExtension("x", "jabber:x:delay");
						System.out.println("判断消息");
						if (inf == null) {
							System.out.println("新消息来了");
							if (!IS_RING) {
								if (GlobalVariable.IS_GROUP_VIBRATOR  && !IS_GROUP_CHAT) {
									vibrator.vibrate(new long[] { 45, 250, 45,
											250 }, -1);
								}
								if (GlobalVariable.IS_GROUP_VOICE && !IS_GROUP_CHAT) {
									playMusic();
								}
							}
						} else
							System.out.println("这是旧的消息");
						// Posts what=0 with the room JID to GroupFragment after 1 s.
						if (IS_MAIN_GROUP) {
							android.os.Message msg = new android.os.Message();
							msg.what = 0;
							msg.obj = servername;
							GroupFragment.handler
									.sendMessageDelayed(msg, 1000);
						}

						// Background mode: opens ChatGroupActivity with the room JID, display name
						// and list id 0. The fixed id 999 means each room notification replaces
						// the previous one.
						if (IS_EXIT) {
							// 显示通知栏
							myDB.open();
							String displayName = myDB.getRoomName(servername);
							myDB.close();
							// 创建一个NotificationManager的引用
							NotificationManager notificationManager=(NotificationManager)context.getSystemService
									(Context.NOTIFICATION_SERVICE);
							// 定义Notification的各种属性
							Notification notification = new Notification();
							notification =new Notification(R.drawable.ic_contactsplus,"消息",System.currentTimeMillis());
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							// 点击跳转
							Intent notificationIntent =new Intent(context, ChatGroupActivity.class);
							notificationIntent.putExtra("id", servername);
							notificationIntent.putExtra("name", displayName);
							notificationIntent.putExtra("listid", 0);
							PendingIntent contentItent= PendingIntent.getActivity(context,
									0,notificationIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
							builder.setTicker("消息").setContentTitle(""+displayName).setSmallIcon(R.drawable.ic_contactsplus).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
							.setContentText(""+type).setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND).setContentIntent(contentItent);

							notificationManager.notify(999, builder.build());
						}
						// Forwarded only when the sender's JID contains the name of the room
						// currently open on screen.
						if (groupHandler!= null
								&& message.getFrom().contains(
										ChatGroupActivity.servername)) {
							String[] newMsgs = new String[] {
									from,
									body,
									String.valueOf(id),
									DateUtil.getDate(),
									"IN" };
							android.os.Message msgToMainUIThread = groupHandler.obtainMessage();
							msgToMainUIThread.what = 1;
							msgToMainUIThread.obj = newMsgs;
							msgToMainUIThread.sendToTarget();
							mh.setMhInfo(message.getBody());
						}
					}
				}
			}
			// Closes the database opened on entry, whether or not a row was stored.
			myDB.close();
		}
	}
}
