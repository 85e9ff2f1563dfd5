/*
 * Shows a chat room's name, description and member grid, and lets the user dissolve or leave the
 * room. The "id" extra gives the room: the part before "@" is the room name sent to the helper
 * service and the full value is the jid. Member ids are fetched over HTTP into the static mList,
 * then paths and names are filled from the local database in the same order, so the adapter can
 * index all three lists by grid position. Dissolving or leaving posts to the helper service and
 * closes with result 9 or 10, while results from child screens trigger a reload or a close with
 * result 4.
 */
package com.ixronix.myspark.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.NewMoCall;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.slide.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfoActivity extends Activity {
	private String roomId;
	private String jid;
	private Context context;
		/**
		 * Base address of the helper service, built once from GlobalVariable's IM_IP and IM_PORT;
		 * the three request URLs below are built from it.
		 */
		private String host = "http://"+ GlobalVariable.IM_IP+":"+
				GlobalVariable.IM_PORT;
		private String url = host+"/"+GlobalVariable.IMHELPERPY+"/autofun/ofroom/listRoomMember.py";
		private String delelteUrl = host+"/"+GlobalVariable.IMHELPERPY+"/autofun/ofroom/deleteRoom.py";
		private String quitGroup = host+"/"+GlobalVariable.IMHELPERPY+"/autofun/ofroom/delMember.py";
		private ParamMng params;
	private GridView grid;
	private MyAdapter adapter;
	private MyDB db; // 数据库
	/**
	 * Directory prefix that refresh puts before each stored image name.
	 */
	private	String Path = Environment.getExternalStorageDirectory()+"/dh/.icon/";
	private ImageView back;
	private TextView cancel,tv_manage;
	private TextView roomname;
	private TextView roomdes;
	/**
	 * paths and names are filled so that index i in each matches mList index i.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Static, so the list is shared by every instance and is read by the adapter, the click
	 * listener and noticeOthers.
	 */
	public static ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Chooses what the cancel view does: dissolve the room when true, leave it when false.
	 */
	private boolean isAdmin = false;
	private  boolean isGroup = false;
	private boolean isAdd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roominfo);
		findById();
		initData();
		setListener();
	}
	
	public void initData() {
		context = this;
		db = new MyDB(context);
		params = new ParamMng(context);
		params.init();
		adapter = new MyAdapter();
		// For an id such as "r1380@conf", roomId becomes "r1380" while jid keeps the whole value.
		roomId = getIntent().getStringExtra("id").split("@")[0];
		jid = getIntent().getStringExtra("id");
		// Ownership is inferred from the room name containing the user's phone number; a non-owner
		// sees "leave group" text and no manage button.
		if(!roomId.contains(GlobalVariable.PHONE_NUMBER)) {
			cancel.setText("退出该群");
            tv_manage.setVisibility(View.GONE);
            isAdmin = false;
		}
		 else isAdmin = true;
		// Rooms whose jid contains "jt" get no cancel view, so neither dissolve nor leave is
		// offered.
		if(jid.contains("jt")){
			cancel.setVisibility(View.GONE);
			isGroup = true;
		}
   
		String name = "";
		String des = "";
		db.open();
		// Only the first matching row is used; with no row the title and description views keep
		// their layout text.
		Cursor c = db.getRoomInfo(jid);
		if(c.moveToFirst()) {
			name = c.getString(c.getColumnIndex("Title"));
			des = c.getString(c.getColumnIndex("Des"));
			Log.v("roomname",name+"___");
			roomname.setText(name);
			roomdes.setText(des);
			 
		}
		c.close();
		db.close();
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("roomname", roomId);
		
		
 
		new ProgressDialog(context);
		// The dialog is dismissed in the callback whatever the reply, so a failed request still
		// unblocks the screen.
		final ProgressDialog dialog = ProgressDialog.show(context,"系统提示","正在加载...");
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				
				if(object != null) {
					Log.v("memberList",  object.toString());
				 	// On success mList is replaced, and paths and names are rebuilt in the same
				 	// order so positions stay aligned.
				 	if(getMembers( object.toString())) {
				 		paths.clear();
						names.clear();
				 		db.open();
				 		for(int i=0;i<mList.size();i++) {
				 			String path = db.getImageByCh(mList.get(i));
				 			String name = db.getContactsName(mList.get(i));
				 			
				 				names.add(name);
				 				// Members without an image still get an empty entry so the lists
				 				// keep the same length as mList.
				 				if(path.equals("")){
				 					paths.add("");
				 				}
					 			else {
					 				paths.add(path);
					 			}
				 		}
				 		
				 		
				 		db.close();
				 		// The adapter and click listener are attached only here, after a
				 		// successful first load, so a failed load leaves the grid empty.
				 		grid.setAdapter(adapter);
				 		grid.setOnItemClickListener(itemlisten);
				 		 
				 		 
				 	}
				 }
				
				dialog.dismiss();
				
			}
		}).doPost(url, param, context);
		
	}
	
	/**
	 * Repeats the member request of initData but notifies the adapter that is already attached.
	 * Paths are stored as Path + name + ".jpg", and getView keeps only the final segment without
	 * ".jpg", so both stored forms give the same URL name.
	 */
	public void refresh(){
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("roomname", roomId);
		
		
 
		new ProgressDialog(context);
		final ProgressDialog dialog = ProgressDialog.show(context,"系统提示","正在加载...");
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				
				if(object != null) {
					Log.v("memberList",  object.toString());
				 	if(getMembers( object.toString())) {
				 		paths.clear();
						names.clear();
				 		db.open();
				 		for(int i=0;i<mList.size();i++) {
				 			String path = db.getImageByCh(mList.get(i));
				 			String name = db.getContactsName(mList.get(i));
				 			
				 				names.add(name);
				 				if(path.equals("")){
				 					paths.add("");
				 				}
					 			else {
					 				paths.add(Path+path+".jpg");
					 			}
				 		}
				 		
				 		
				 		db.close();
				 		 adapter.notifyDataSetChanged();
				 		 
				 	 
				 	}
				 }
				
				dialog.dismiss();
				
			}
		}).doPost(url, param, context);
		
	}
	
	/** Whether the IM helper answered with SUCCESS true. */
	private static boolean succeeded(boolean isSuccess, Object object) {
		try {
			return isSuccess && object != null && new JSONObject(object.toString()).optBoolean("SUCCESS");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Parses a reply such as {"SUCCESS":true,"MSG":["a","b"]} into mList, replacing its contents
	 * only when SUCCESS is true. A false flag or unparsable text returns false and leaves mList
	 * unchanged.
	 */
	public boolean getMembers (String str) {
		try {
			JSONObject json;
			boolean flag = false;
			json = new JSONObject(str);
			flag = json.optBoolean("SUCCESS");
			if(flag) {
				 
				mList.clear();
				JSONArray jarray = json.optJSONArray("MSG");
			   	 	for(int i=0;i<jarray.length();i++) {
			   	 		mList.add(jarray.optString(i));
			   	 	}
			   	 	
				
			}
			return flag;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	public void findById() {
		back = (ImageView)findViewById(R.id.roominfo_iv_back);
		cancel = (TextView)findViewById(R.id.cancle_room);
		roomname = (TextView)findViewById(R.id.tv_groupname);
		roomdes = (TextView)findViewById(R.id.tv_groupdes);
		grid = (GridView)findViewById(R.id.gv_room_member);
		tv_manage = (TextView)findViewById(R.id.tv_manage_room);
	}
	
	/**
	 * The manage view opens ManageMemberActivity with request code 2, passing roomId as "jid" and
	 * the shown title.
	 */
	public void setListener() {
		tv_manage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent i = new Intent(RoomInfoActivity.this,ManageMemberActivity.class); 
				 i.putExtra("jid", roomId);
				 i.putExtra("name", ""+roomname.getText().toString());
				startActivityForResult(i,2);
			} 
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Without a network connection the click does nothing and shows no message.
				if(NetStatus.isConnecting(context)) {
					if(isAdmin) {
						HashMap<String,String> param = new HashMap<String,String>();
			 			// Dissolving sends the full jid, whereas leaving sends the short roomId.
			 			param.put("roomjid", jid);
			 			new ProgressDialog(context);
			 			final ProgressDialog dialog = ProgressDialog.show(context,"系统提示","正在删除...");
			 		    
			 			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			 				
			 				@Override
			 				public void onComplete(boolean isSuccess, Object object) {
			 					 
			 					 // Members are notified and the activity closes with result 9
			 					 // only when the server replied SUCCESS true.
			 					 if (!succeeded(isSuccess, object)) {
			 						dialog.dismiss();
			 						Toast.makeText(context, "解散失败", Toast.LENGTH_SHORT).show();
			 						return;
			 					 }
			 					 // Members are notified from mList, which still holds the list
			 					 // loaded for this screen.
			 					 noticeOthers(mList);
			 					dialog.dismiss();
			 					RoomInfoActivity.this.setResult(9);
			 					finish();
			 				}
			 			}).doPost(delelteUrl, param, context);
					}
					else {
						 
						
						HashMap<String,String> param = new HashMap<String,String>();
			 			// The user removes themself, so the same phone number is sent as member
			 			// and as czy.
			 			param.put("member", GlobalVariable.PHONE_NUMBER);
			 			param.put("czy", GlobalVariable.PHONE_NUMBER);
			 			param.put("roomname", roomId);
			 		 
			 			new ProgressDialog(context);
			 			final ProgressDialog quitDialog = ProgressDialog.show(context,"系统提示","正在删除...");
			 			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			 				
			 				@Override
			 				public void onComplete(boolean isSuccess, Object object) {
			 					// Dismissed before the reply is checked, so it closes on both
			 					// outcomes.
			 					quitDialog.dismiss();
			 					if (!succeeded(isSuccess, object)) {
			 						Toast.makeText(context, "退出失败", Toast.LENGTH_SHORT).show();
			 						return;
			 					}
			 					RoomInfoActivity.this.setResult(10);
			 					finish();
			 				}
			 			}).doPost(quitGroup, param, context);
					}
				}
				
			}
		});
	}
	
	class MyAdapter extends BaseAdapter {
		private ImageLoader mLoader;
		public MyAdapter() {
			mLoader = ImageLoader.getInstance();
		}
		@Override
		public int getCount() {
			// the last cell is the "add member" button
			return mList.size() + 1;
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
				holder = new HolderView();
				v = LayoutInflater.from(context).inflate(
						R.layout.member_item, null);
				// The holder caches the two child views in the cell's tag, so a reused cell skips
				// the lookups.
				holder.head = (CircleImageView) v
						.findViewById(R.id.iv_member_item);
				holder.name = (TextView) v.findViewById(R.id.tv_member_item);
				v.setTag(holder);
			} else
				holder = (HolderView) v.getTag();
 
			
			// Every position except the last shows a member. The default head is set before
			// loading, so a reused cell starts from it instead of a previous member's picture.
			if (position != getCount() - 1) {
				holder.name.setText(names.get(position));
				String path = "";
				try {
				// "/dh/.icon/abc.jpg" yields ".../upload/headfile/abc". An empty path splits to
				// [""], giving a URL that ends in "headfile/", and any exception leaves path
				// empty.
				String[] ss = paths.get(position).split("/");
				String name = ss[ss.length-1].replaceAll(".jpg", "");
				  path = "http://"+GlobalVariable.IM_IP+"/"+GlobalVariable.IMHELPER+"/upload/headfile/"+name;
				}catch(Exception e) {
					e.printStackTrace();
				}
				holder.head.setImageResource(R.drawable.default_head);
				mLoader.loadImage(path, holder.head);
				Log.v("path", paths.get(position)+"__");
			} else {
				holder.head.setImageResource(R.drawable.add_member);
				holder.name.setText("添加");
			}
			
			return v;
		}

	}
	class HolderView {
		CircleImageView head;
		TextView name;
	}
	AdapterView.OnItemClickListener itemlisten = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position equal to the member count is the trailing add cell; it opens
			// AddNewMember with request code 3 and passes that count.
			if( position == mList.size()) {
				Intent i = new Intent(RoomInfoActivity.this,AddNewMember.class); 
				 i.putExtra("jid", roomId);
				 i.putExtra("name", ""+roomname.getText().toString());
				 i.putExtra("count", position);
				startActivityForResult(i,3);
		 
			} else {
				Intent intent = new Intent(context, NewMoCall.class);
				String str_name = "";
				String str_number = "";

				db.open();
				String[] projection = {"DH", "XM"};
				// sqlEscapeString wraps the member id in single quotes and doubles any quote
				// inside it.
				String selection = "CH = " + DatabaseUtils.sqlEscapeString(mList.get(position));
				// 获取联系人姓名电话
				Cursor c = db.getContacts(projection, selection, null, null);
				if (c.moveToFirst()) {
					str_name = c.getString(c
							.getColumnIndex("XM"));
					str_number = c.getString(c
							.getColumnIndex("DH"));
				}
				c.close();
				db.close();
				// If no contact row matches, an empty name and number are passed to NewMoCall.
				intent.putExtra("name", str_name);
				intent.putExtra("number", str_number);
				startActivity(intent);
			}
		}

	};
	
	/**
	 * Reads MSG as a boolean; a missing value or unparsable text gives false.
	 */
	public boolean getJson(String str){
		JSONObject json;
		try {
			json = new JSONObject(str);
			return json.optBoolean("MSG");
		} catch (JSONException e) {
			e.printStackTrace();
		};
		return false;
	}
	
	/**
	 * Sends a dissolve notice only when XMPPHelper reports logged in, not loading and connected;
	 * otherwise nobody is notified. For each member the shared SERVER_NAME is pointed at
	 * member@wzim1, a chat is opened and the message is sent. SERVER_NAME and chat are then
	 * cleared before the next member, and a send failure is only logged.
	 */
	public void noticeOthers(ArrayList<String > member) {
		 
		 if (XMPPHelper.IS_LOGIN && !XMPPHelper.IS_LODING&&XMPPHelper.getConnection().isConnected()) {
				String msgStr =params.GetXM() +"解散了\""+roomname.getText()+"\"群";
			 	for(int i=0;i<member.size();i++) {
			 		Log.v("member",member.get(i));
			 		String msg = MessageUtil.getMessage(member.get(i)
						,msgStr, 5, 0);
				 	XMPPHelper.SERVER_NAME = member.get(i)+"@wzim1";
				 	XMPPHelper.connectChat();
				 	
				
				if(msgStr.length()>0){
					try {
						XMPPHelper.chat.sendMessage(msg);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					XMPPHelper.SERVER_NAME = "";
					XMPPHelper.chat = null;
				
					
				}
				}
			}
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// The switch is on resultCode, not requestCode, so either child screen can return 1 to
		// close this one with result 4, or 2 to reload members; any other code only clears isAdd.
		switch(resultCode) {
		case 1:
			this.setResult(4);
			isAdd = true;
			finish();
			break;
		case 2:
			refresh();
			break;
		default:
			isAdd = false;
			
		}
	}
}
