/*
 * Receives text or an image shared from another app and lets the user pick a chat contact or group
 * to forward the shared text to. It only goes ahead when the chat connection is up and logged in.
 * Otherwise it starts a connect and login, shows a toast and closes. Contacts come from grouped
 * chat records and groups from the stored rooms, both read through MyDB into mlist, tagged type
 * "0" and "1". A confirmed tap opens the matching chat activity with the shared text and closes
 * this one. XMPPHelper.IS_SHARE is true from onCreate until onDestroy.
 */
package com.ixronix.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.activity.ChatGroupActivity;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.NetHandler;

import java.util.ArrayList;

public class ReceiveSharesActivity extends Activity{
	
	private Context context;
	private NetHandler netHandler;
	private ParamMng params;
	
	private MyAdapter adapter;
	private ArrayList<ShareBean> mlist = new ArrayList<ShareBean>();
	private ListView list;
	/**
	 * Stays empty unless a text/plain share carried text, and is forwarded as shareText on
	 * confirmation.
	 */
	private String content = "";
	private MyDB dba;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		// Installed before anything else, so any crash later in this process goes to this handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		setContentView(R.layout.receive_shared_activity);		
		params=new ParamMng(this);
		params.init();
		// Copied into the global before connectAndLogin, which is passed this number for the
		// fallback login.
		GlobalVariable.PHONE_NUMBER=params.GetPhoneNumber();
		
		netHandler=new NetHandler(this);
		XMPPHelper.IS_SHARE = true;
		if(XMPPHelper.isConnect()&&XMPPHelper.IS_LOGIN){
			// Reads the share intent first, so content is set before the list can be tapped.
			getintent();
			init();
		}else{
			XMPPHelper.connectAndLogin(new MyDB(this),netHandler,GlobalVariable.PHONE_NUMBER,"1");
			Toast.makeText(this, "您还未登陆聊天", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	public void init(){
		// context is assigned here and used later by the adapter and the dialog, so init must run
		// before the list is shown.
		context = this;
		dba = new MyDB(context);
		adapter = new MyAdapter();
		initFindView();
		initSql();
	}
	
	/**
	 * Rebuilds mlist with contact rows first and then group rows. If a query throws, a toast is
	 * shown, the database is still closed, and whatever rows were added before the failure are
	 * displayed.
	 */
	public void initSql(){
		ArrayList<ShareBean> mlist = new ArrayList<ShareBean>();
		this.mlist.clear();
		try {
			
			dba.open();
			Cursor c=dba.queryChatRecordByGroup();
			if (c.moveToFirst()) {
				do {
					ShareBean sb = new ShareBean();
					sb.uid = c.getString(c.getColumnIndex("Name"));
					// The display name is looked up separately for each uid while the database is
					// open.
					sb.name =dba.getContactsName(sb.uid);
					sb.type = "0";
					this.mlist.add(sb);
				} while (c.moveToNext());				
			}
			c.close();
			Cursor cg = dba.queryRoomData();
			if(cg.moveToFirst()){
				do{
					ShareBean sb = new ShareBean();
					sb.uid = cg.getString(cg.getColumnIndex("Jid"));
					sb.name = cg.getString(cg.getColumnIndex("Title"));
					sb.type = "1";
					this.mlist.add(sb);
					Log.v("share_groupname",sb.name+"_");
				}while(cg.moveToNext());
			}
			cg.close();
		} catch (Exception e) {
			Log.e("share_initSql", "load chat list failed", e);
			Toast.makeText(this, "读取聊天列表失败", Toast.LENGTH_SHORT).show();
		} finally {
			
			dba.close();
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initFindView() {
		list = (ListView) findViewById(R.id.share_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onitemListener);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			HolderView holder;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.chatmaingroup_lv_item,
						null);
				holder = new HolderView();
				holder.iv_head = (ImageView) v.findViewById(R.id.chatmaingroup_lv_iv_view);
				holder.name = (TextView) v.findViewById(R.id.chatmaingroup_lv_tv_name);
				v.setTag(holder);
			} else {
				holder = (HolderView) v.getTag();
			}
				// Type "0" rows get the single-person avatar; every other type gets the group
				// avatar.
				if(mlist.get(position).type.equals("0")){
					holder.iv_head.setImageResource(R.drawable.default_head);
				}else{
					holder.iv_head.setImageResource(R.drawable.default_group_head);
				}
				
				holder.name.setText(mlist.get(position).name);
			return v;
		}
	}

	class HolderView {
		ImageView iv_head;
		TextView name;
	}
	AdapterView.OnItemClickListener onitemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position,
				long id) {
			// The prompt wording depends on whether the row is a contact or a group.
			String title="";
			if(mlist.get(position).type.equals("0")){
				title = "确定将分享内容发送给 "+mlist.get(position).name+"吗?";			
			}else{
				title = "确定将分享内容发送给群组 "+mlist.get(position).name+"吗?";
			}
			AlertDialog exitDialog = new AlertDialog.Builder(context)
					.setTitle("提示").setMessage(title)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
								// Contacts go to ChatActivity keyed by uid as "name". Groups go to
								// ChatGroupActivity with uid as "id" plus the title, and both
								// carry isSend set to true with the shared text.
								if(mlist.get(position).type.equals("0")){
									Intent i = new Intent(context, ChatActivity.class);
									i.putExtra("name", mlist.get(position).uid);
									i.putExtra("isSend", true);
									i.putExtra("shareText", content);
									startActivity(i);
									ReceiveSharesActivity.this.finish();
								}else{									
									Intent intent = new Intent(context, ChatGroupActivity.class);
									intent.putExtra("id",mlist.get(position).uid);
									intent.putExtra("name",mlist.get(position).name);
									intent.putExtra("isSend", true);
									intent.putExtra("shareText", content);
									startActivity(intent);
									ReceiveSharesActivity.this.finish();
								}
							
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();

		}
	};
	/**
	 * Only ACTION_SEND with a non-null MIME type is handled. text/plain fills content, and any
	 * image/ type is passed to handleSendImage.
	 */
	public void getintent() {
		    Intent intent = getIntent();
		    String action = intent.getAction();
		    String type = intent.getType();

		    if (Intent.ACTION_SEND.equals(action) && type != null) {
		        if ("text/plain".equals(type)) {
		            handleSendText(intent); // Handle text being sent
		        } else if (type.startsWith("image/")) {
		            handleSendImage(intent); // Handle single image being sent
		        }
		    }
		    
	}
	
	/**
	 * Of the extras read, only EXTRA_TEXT is used. A share with no text leaves content empty.
	 */
	private void handleSendText(Intent intent) {
	    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	    String title = intent.getStringExtra(Intent.EXTRA_TITLE);
	    String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
	    if (sharedText != null) {
	    	content = sharedText;
	    }
	}

	/**
	 * Only logs the image URI, so content stays empty for image shares.
	 */
	private void handleSendImage(Intent intent) {
	    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	      Log.v("imageUri", imageUri.toString());
	    }
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Cleared here so the flag is true only while this activity exists.
		XMPPHelper.IS_SHARE = false;
	}
}
