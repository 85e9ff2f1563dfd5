package com.ixronix.myspark.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.myspark.adapter.ChatGroupMsgViewAdapter;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.myspark.fragment.GroupFragment;
import com.ixronix.myspark.util.DateUtil;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Group chat in the room whose jid is the extra "id" (title "name"): the stored messages, sending
 * text with faces and files to the room, messages arriving while it is open (myHandler, what 1),
 * and the room's info screen, from which the user may leave or dissolve the room.
 */
public class ChatGroupActivity extends ChatBaseActivity {
	public static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public static Handler myHandler;
	/** Index of this room in XMPPHelper.listGroup. */
	public static int listid;
	/** The room jid. */
	public static String servername = "";
	private static final int INFO = 2;
	private Handler ownHandler;

	@Override
	protected void init() {
		servername = getIntent().getStringExtra("id");
		listid = getIntent().getIntExtra("listid", 0);
		for (int i = 0; i < XMPPHelper.listGroup.size(); i++) {
			if (XMPPHelper.listGroup.get(i).getRoom().equals(servername)) {
				listid = i;
			}
		}
		tvTitle.setText(getIntent().getStringExtra("name"));
		ivInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, RoomInfoActivity.class);
				i.putExtra("id", servername);
				startActivityForResult(i, INFO);
			}
		});
		XMPPHelper.IS_GROUP_CHAT = true;
		myHandler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					load();
				}
				refresh();
			}
		};
		XMPPHelper.setGroupHander(myHandler);
		adapter = new ChatGroupMsgViewAdapter(this, mDataArrays, getIntent().getStringExtra("name"));
		load();
	}

	private void load() {
		mDataArrays.clear();
		myDB.open();
		Cursor c = myDB.queryChatGroupRecord("GroupName = ?", servername);
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex("Name"));
			boolean in = c.getInt(c.getColumnIndex("IsMsgType")) == 1;
			ChatMsgEntity e = entity(c.getString(c.getColumnIndex("ID")), name, in ? myDB.getContactsName(name)
					: GlobalVariable.MYNAME, c.getString(c.getColumnIndex("DateTime")),
					c.getString(c.getColumnIndex("Text")), in, c.getString(c.getColumnIndex("SuccessSend")));
			e.imagePath = myDB.getImageByCh(name);
			mDataArrays.add(e);
		}
		c.close();
		myDB.updateUnReadChatGroupRecord(servername);
		myDB.close();
	}

	private void save(String text, int successSend) {
		ContentValues cValues = new ContentValues();
		cValues.put("GroupName", servername);
		cValues.put("Name", GlobalVariable.PHONE_NUMBER);
		cValues.put("Text", text);
		cValues.put("DateTime", DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
		cValues.put("IsMsgType", 0);
		cValues.put("SuccessSend", successSend);
		cValues.put("IsRead", 1);
		myDB.open();
		myDB.insertChatGroupRecord(cValues);
		myDB.close();
		load();
		refresh();
	}

	@Override
	protected boolean sendText(String text) {
		MultiUserChat muc = XMPPHelper.getGroupChat(servername);
		try {
			if (muc == null) {
				throw new XMPPException("not in room " + servername);
			}
			muc.sendMessage(MessageUtil.getMessage(servername, text, 0, 0));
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
		save(path, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9: the room was dissolved, 10: the user left it.
		if (requestCode == INFO && (resultCode == 9 || resultCode == 10)) {
			GroupFragment.handler.sendEmptyMessage(1);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myHandler != null && myHandler == ownHandler) {
			XMPPHelper.IS_GROUP_CHAT = false;
			XMPPHelper.setGroupHander(null);
			myHandler = null;
		}
	}
}
