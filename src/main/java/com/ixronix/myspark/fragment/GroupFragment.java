package com.ixronix.myspark.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.ChatBaseNewActivity;
import com.ixronix.myspark.activity.ChatGroupActivity;
import com.ixronix.myspark.bean.RoomData;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "Groups" tab of the chat home: the user's rooms with their last message and unread count;
 * a row opens the group chat. handler message 0 (a room got a message) reloads the rows; message 1
 * (rooms changed: created, joined, left) fetches the room list again, joins the rooms and reloads.
 */
public class GroupFragment extends Fragment {
	private static GroupFragment current;
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (current == null || current.getActivity() == null) {
				return;
			}
			if (msg.what == 0) {
				current.load();
			} else if (msg.what == 1) {
				current.fetchRooms();
			}
		}
	};
	private FriendFragment.RowAdapter adapter;
	private final ArrayList<String[]> rows = new ArrayList<String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_list_fragment, container, false);
		ListView list = (ListView) v.findViewById(R.id.lv_chat_list);
		adapter = new FriendFragment.RowAdapter(inflater, rows, R.drawable.default_group_head);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), ChatGroupActivity.class);
				i.putExtra("id", rows.get(position)[0]);
				i.putExtra("name", rows.get(position)[1]);
				i.putExtra("listid", position);
				startActivity(i);
			}
		});
		current = this;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		XMPPHelper.IS_MAIN_GROUP = true;
		load();
	}

	@Override
	public void onPause() {
		super.onPause();
		XMPPHelper.IS_MAIN_GROUP = false;
	}

	/** Rows are {room jid, title, last message, unread count}. */
	void load() {
		rows.clear();
		int unread = 0;
		MyDB db = new MyDB(getActivity());
		db.open();
		Cursor c = db.queryRoomData();
		while (c.moveToNext()) {
			String jid = c.getString(c.getColumnIndex("Jid"));
			Cursor last = db.queryChatGroupRecord("GroupName = ?", jid);
			String text = "";
			int n = 0;
			while (last.moveToNext()) {
				text = MessageUtil.parseData(last.getString(last.getColumnIndex("Text"))).get("type");
				n += last.getInt(last.getColumnIndex("IsRead")) == 0 ? 1 : 0;
			}
			last.close();
			unread += n;
			rows.add(new String[] { jid, c.getString(c.getColumnIndex("Title")), text, String.valueOf(n) });
		}
		c.close();
		db.close();
		adapter.notifyDataSetChanged();
		getActivity().sendBroadcast(new Intent(unread > 0 ? ChatBaseNewActivity.GROUP_ICON_CHANGE
				: ChatBaseNewActivity.GROUP_ICON_CLEAR));
	}

	/** Asks the IM helper for the user's rooms, keeps them, joins them and shows them. */
	void fetchRooms() {
		final MyDB db = new MyDB(getActivity());
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("username", GlobalVariable.PHONE_NUMBER);
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean ok, Object body) {
				if (!ok || body == null || !saveRooms(db, body.toString())) {
					return;
				}
				new Thread() {
					@Override
					public void run() {
						if (XMPPHelper.isConnect() && XMPPHelper.IS_LOGIN) {
							XMPPHelper.refreshnewGroup(db);
						}
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		}).doPost("http://" + GlobalVariable.IM_IP + ":" + GlobalVariable.IM_PORT + "/" + GlobalVariable.IMHELPERPY
				+ "/autofun/ofroom/listRoom.py", param, getActivity());
	}

	static boolean saveRooms(MyDB db, String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			if (!json.optBoolean("SUCCESS")) {
				return false;
			}
			JSONArray rooms = json.optJSONArray("MSG");
			db.open();
			db.deleteDBRoom();
			GlobalVariable.ROOMDATA.clear();
			GlobalVariable.ROOMINFO.clear();
			for (int i = 0; i < rooms.length(); i++) {
				JSONObject j = rooms.optJSONObject(i);
				RoomData rd = new RoomData();
				rd.setTitle(j.optString("title"));
				rd.setDes(j.optString("des"));
				rd.setJid(j.optString("jid"));
				rd.setPassword(j.optString("pwd"));
				GlobalVariable.ROOMDATA.add(rd);
				GlobalVariable.ROOMINFO.put(j.optString("jid"), j.optString("pwd"));
				ContentValues values = new ContentValues();
				values.put("Jid", j.optString("jid"));
				values.put("PassWord", j.optString("pwd"));
				values.put("Des", j.optString("des"));
				values.put("Title", j.optString("title"));
				db.insertDBRoom(values);
			}
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
