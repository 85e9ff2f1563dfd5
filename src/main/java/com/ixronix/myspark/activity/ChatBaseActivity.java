package com.ixronix.myspark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.adapter.ChatFaceGridAdapter;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.XMPPHelper;

/**
 * What the one-to-one and the group chat screens share: the message list, the input with the face
 * grid, the send button, picking a file to send, and text shared into the chat from another app
 * (extras "isSend" and "shareText"), which is sent when the screen opens. The subclasses say where
 * messages go.
 */
public class ChatBaseActivity extends Activity {
	public static final int PICK_FILE = 1;
	protected Context context;
	protected MyDB myDB;
	protected TextView tvTitle;
	protected ImageView ivInfo;
	protected ListView lvChat;
	protected EditText etMessage;
	protected GridView gvFace;
	protected BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		context = this;
		myDB = new MyDB(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivInfo = (ImageView) findViewById(R.id.iv_info);
		lvChat = (ListView) findViewById(R.id.lv_chat);
		etMessage = (EditText) findViewById(R.id.et_sendmessage);
		gvFace = (GridView) findViewById(R.id.gv_face);
		gvFace.setAdapter(new ChatFaceGridAdapter(this));
		gvFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int start = Math.max(etMessage.getSelectionStart(), 0);
				etMessage.getText().insert(start, GlobalVariable.FACES_STATIC_NAME[position]);
			}
		});
		findViewById(R.id.iv_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gvFace.setVisibility(gvFace.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, FilesActivity.class), PICK_FILE);
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etMessage.getText().toString();
				if (text.trim().length() > 0 && canSend() && sendText(text)) {
					etMessage.setText("");
				}
			}
		});
		init();
		lvChat.setAdapter(adapter);
		lvChat.setSelection(adapter.getCount() - 1);
		String share = getIntent().getStringExtra("shareText");
		if (getIntent().getBooleanExtra("isSend", false) && share != null && share.length() > 0 && canSend()) {
			sendText(share);
		}
	}

	private boolean canSend() {
		if (!XMPPHelper.isConnect() || !XMPPHelper.IS_LOGIN) {
			Toast.makeText(context, "聊天登录不成功，可能是网络原因，请稍候重试！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("filepath") != null && canSend()) {
			sendFile(data.getStringExtra("filepath"));
		}
	}

	/** Shows the rows again after the list changed, at its end. */
	protected void refresh() {
		adapter.notifyDataSetChanged();
		lvChat.setSelection(adapter.getCount() - 1);
	}

	/** A list row from a stored message; a file's kind comes from its name. */
	protected ChatMsgEntity entity(String id, String user, String name, String date, String text, boolean in,
			String successSend) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setId(id);
		e.setUser(user);
		e.setName(name);
		e.setDate(date);
		e.setText(text);
		e.setMsgType(in);
		e.setSuccessSend(successSend);
		int type = typeOf(MessageUtil.parseData(text).get("data"));
		// A file of another kind goes out as a text file.
		e.setType(type == 0 && !in && "0".equals(successSend) ? 6 : type);
		e.imagePath = "";
		return e;
	}

	/** The message type (MessageUtil.MessageType) a file is sent as, by its name; 0 for text. */
	public static int typeOf(String path) {
		String[] ends = { ".png", ".jpg", ".amr", ".txt", ".mp4", ".mp3", ".doc" };
		int[] types = { 1, 1, 2, 6, 7, 8, 9 };
		for (int i = 0; i < ends.length; i++) {
			if (path != null && path.toLowerCase().endsWith(ends[i])) {
				return types[i];
			}
		}
		return 0;
	}

	/** Sets the adapter and fills the list; here, a screen with no messages. */
	protected void init() {
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
	}

	/** Sends the text; true when it went out. */
	protected boolean sendText(String text) {
		return false;
	}

	protected void sendFile(String path) {
	}
}
