package com.ixronix.myspark.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.myspark.adapter.ChatGroupMsgViewAdapter;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.myspark.util.DateUtil;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * One-to-one chat with the person whose phone number is the extra "name": the stored messages,
 * sending text with faces and files, and messages arriving while it is open (XMPPHelper hands
 * them to myHandler, what 1; what 0 only shows the rows again).
 */
public class ChatActivity extends ChatBaseActivity {
	public static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public static Handler myHandler;
	private String user;
	private String userName;
	private Handler ownHandler;

	@Override
	protected void init() {
		user = getIntent().getStringExtra("name");
		myDB.open();
		userName = myDB.getContactsName(user);
		myDB.close();
		tvTitle.setText(userName);
		ivInfo.setVisibility(View.GONE);
		XMPPHelper.IS_CHAT = true;
		XMPPHelper.SERVER_NAME = user + "@wzim1";
		XMPPHelper.connectChat();
		myHandler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && !user.equals(((String[]) msg.obj)[0])) {
					return;
				}
				if (msg.what == 1) {
					load();
				}
				refresh();
			}
		};
		XMPPHelper.setHandler(myHandler);
		adapter = new ChatGroupMsgViewAdapter(this, mDataArrays);
		load();
	}

	private void load() {
		mDataArrays.clear();
		myDB.open();
		Cursor c = myDB.queryChatRecord("Name = ?", user);
		while (c.moveToNext()) {
			boolean in = c.getInt(c.getColumnIndex("IsMsgType")) == 1;
			mDataArrays.add(entity(c.getString(c.getColumnIndex("ID")), user, in ? userName : GlobalVariable.MYNAME,
					c.getString(c.getColumnIndex("DateTime")), c.getString(c.getColumnIndex("Text")), in,
					c.getString(c.getColumnIndex("SuccessSend"))));
		}
		c.close();
		myDB.updateUnReadChatRecord(user);
		myDB.close();
	}

	private void save(String text, int successSend) {
		ContentValues cValues = new ContentValues();
		cValues.put("Name", user);
		cValues.put("Text", text);
		cValues.put("DateTime", DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
		cValues.put("IsMsgType", 0);
		cValues.put("SuccessSend", successSend);
		cValues.put("IsRead", 1);
		myDB.open();
		myDB.insertChatRecord(cValues);
		myDB.close();
		load();
		refresh();
	}

	@Override
	protected boolean sendText(String text) {
		if (XMPPHelper.chat == null) {
			XMPPHelper.SERVER_NAME = user + "@wzim1";
			XMPPHelper.connectChat();
		}
		try {
			XMPPHelper.chat.sendMessage(MessageUtil.getMessage(user, text, 0, 0));
		} catch (XMPPException e) {
			e.printStackTrace();
			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		save(text, 1);
		return true;
	}

	@Override
	protected void sendFile(String path) {
		// Stored as pending: the list row uploads it (UpFile) and then sends its server path.
		save(path, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myHandler != null && myHandler == ownHandler) {
			XMPPHelper.IS_CHAT = false;
			XMPPHelper.setHandler(null);
			myHandler = null;
			if (XMPPHelper.SERVER_NAME.equals(user + "@wzim1")) {
				XMPPHelper.SERVER_NAME = "";
				XMPPHelper.chat = null;
			}
		}
	}
}
