package com.ixronix.myspark.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.UpdateContactImage;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.activity.ChatBaseNewActivity;
import com.ixronix.myspark.bean.FriendChatEntity;
import com.ixronix.myspark.util.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "Friends" tab of the chat home: one row per person chatted with (newest first), with the
 * last message and the unread count; a row opens the chat. handler message 0 reloads the rows.
 */
public class FriendFragment extends Fragment {
	private static FriendFragment current;
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && current != null && current.getActivity() != null) {
				current.load();
			}
		}
	};
	private MyAdapter adapter;
	private final ArrayList<String[]> rows = new ArrayList<String[]>();
	private final List<FriendChatEntity> friends = new ArrayList<FriendChatEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_list_fragment, container, false);
		ListView list = (ListView) v.findViewById(R.id.lv_chat_list);
		adapter = new MyAdapter(inflater);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), ChatActivity.class);
				i.putExtra("name", rows.get(position)[0]);
				startActivity(i);
			}
		});
		current = this;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** Rows are {phone, name, last message, unread count}. */
	void load() {
		rows.clear();
		friends.clear();
		int unread = 0;
		MyDB db = new MyDB(getActivity());
		db.open();
		Cursor c = db.queryChatRecordByGroup();
		while (c.moveToNext()) {
			String phone = c.getString(c.getColumnIndex("Name"));
			Cursor last = db.queryChatRecord("Name = ?", phone);
			String text = "";
			int n = 0;
			while (last.moveToNext()) {
				text = MessageUtil.parseData(last.getString(last.getColumnIndex("Text"))).get("type");
				n += last.getInt(last.getColumnIndex("IsRead")) == 0 ? 1 : 0;
			}
			last.close();
			unread += n;
			rows.add(new String[] { phone, db.getContactsName(phone), text, String.valueOf(n) });
			FriendChatEntity friend = new FriendChatEntity();
			friend.setUser(phone);
			friend.imagePath = db.getImageByCh(phone);
			friends.add(friend);
		}
		c.close();
		db.close();
		adapter.notifyDataSetChanged();
		getActivity().sendBroadcast(new Intent(unread > 0 ? ChatBaseNewActivity.FRIEND_ICON_CHANGE
				: ChatBaseNewActivity.FRIEND_ICON_CLEAR));
	}

	/** The friends' rows with their head pictures, fetched once from the server when not yet here. */
	public class MyAdapter extends RowAdapter {
		MyAdapter(LayoutInflater inflater) {
			super(inflater, rows, R.drawable.default_head);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			v = super.getView(position, v, parent);
			String head = friends.get(position).imagePath;
			if (head.startsWith("/upload/headfile/") && !UpdateContactImage.IS_DOWN) {
				new UpdateContactImage(getContext()).downImage(friends, this, position);
			} else if (new File(head).isFile()) {
				((ImageView) v.findViewById(R.id.chatmaingroup_lv_iv_view)).setImageBitmap(BitmapFactory.decodeFile(head));
			}
			return v;
		}
	}

	/** A chat list row: head, name, and the last message with the unread count. */
	static class RowAdapter extends ArrayAdapter<String[]> {
		private final LayoutInflater inflater;
		private final int head;

		RowAdapter(LayoutInflater inflater, ArrayList<String[]> rows, int head) {
			super(inflater.getContext(), 0, rows);
			this.inflater = inflater;
			this.head = head;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = inflater.inflate(R.layout.chatmaingroup_lv_item, parent, false);
			}
			String[] row = getItem(position);
			((ImageView) v.findViewById(R.id.chatmaingroup_lv_iv_view)).setImageResource(head);
			((TextView) v.findViewById(R.id.chatmaingroup_lv_tv_name)).setText(row[1]);
			((TextView) v.findViewById(R.id.chatmaingroup_lv_tv_content)).setText(row[3].equals("0") ? row[2]
					: "(" + row[3] + ") " + row[2]);
			return v;
		}
	}
}
