/*
 * Background service that, each time it is started with a network connection, posts the stored
 * phone number to the room-list endpoint. It then rebuilds the cached room list from the JSON
 * reply in its own statics, in GlobalVariable and in the local database, and connects and logs in
 * over XMPP. The network callback drives the sequence: getRoomInfo must report success before
 * XMPPHelper.connectAndLogin runs. onCreate sets up the database and handler that later steps
 * share, and onDestroy starts the service again.
 */
package com.ixronix.ContactsPlus;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ixronix.myspark.bean.RoomData;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetHandler;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务：获取房间列表并登录XMPP
 */
public class IMService extends Service{
	
	/** 本地房间信息 */
	public static ArrayList<RoomData> ROOMDATA = new ArrayList<RoomData>(); 
	public static HashMap<String, String> ROOMDATE = new HashMap<String, String>();
	public static HashMap<String, String> ROOMINFO = new HashMap<String, String>();
	Context context;
	/**
	 * Base URL built once per instance from GlobalVariable's IM address and port; onStartCommand
	 * appends the request path to it.
	 */
	String host = "http://"+GlobalVariable.IM_IP+":"+GlobalVariable.IM_PORT;
	ParamMng params;
	NetHandler netHandler;
	MyDB dba;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		dba = new MyDB(context);
		netHandler = new NetHandler(context);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("imservice----> ", "ONSTART");
		
		// A fresh ParamMng is created and initialised on every start command, before the network
		// check.
		params = new ParamMng(this);
		params.init();
		if(NetStatus.isConnecting(context)){
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", params.GetPhoneNumber());
			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
				
				@Override
				public void onComplete(boolean result, Object message) {
					// A null reply is ignored silently: neither the login nor the failure toast
					// runs.
					if(message != null){
						Log.v("imservice roomInfo",""+message.toString());
						if(getRoomInfo(message.toString())){
							//XMPP连接并登录
							XMPPHelper.connectAndLogin(dba,netHandler,params.GetPhoneNumber(),"1");
							Log.v("phone number",""+GlobalVariable.PHONE_NUMBER);
						}else{
							Toast.makeText(context, "获取房间失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}).doPost(host+ "/" + GlobalVariable.IMHELPERPY+"/autofun/ofroom/listRoom.py", param, this);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean getRoomInfo(String roomInfo){
		boolean success = false;
		JSONObject rooms;
		try {
			rooms = new JSONObject(roomInfo);
			// optBoolean yields false when SUCCESS is absent or unparsable, so such a reply leaves
			// the cached rooms and database untouched.
			success = rooms.optBoolean("SUCCESS");
			if(success){
				/** 如果成功先清空现有房间信息 */
				dba.open();
				// Existing rooms are wiped before insertion, so each successful reply replaces the
				// whole room set rather than merging with it.
				dba.deleteDBRoom();
				ROOMDATA.clear();
				GlobalVariable.ROOMDATA.clear();
				ROOMINFO = new HashMap<String, String>();
				/** 遍历msg数组分别缓存 */
				JSONArray jsonarray = rooms.optJSONArray("MSG");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject j = jsonarray.optJSONObject(i);
					RoomData rd = new RoomData();
					rd.setTitle(j.optString("title"));
					rd.setDes(j.optString("des"));
					rd.setJid(j.optString("jid"));
					rd.setPassword(j.optString("pwd"));
					ROOMDATA.add(rd);
					GlobalVariable.ROOMDATA.add(rd);
					GlobalVariable.ROOMINFO.put(j.optString("jid"),
							j.optString("pwd"));
					ContentValues values = new ContentValues();
					values.put("Jid", j.optString("jid"));
					values.put("PassWord", j.optString("pwd"));
					values.put("Des", j.optString("des"));
					values.put("Title", j.optString("title"));
					dba.insertDBRoom(values);
				}
				dba.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("imservice----> ", "DESTROY");
		// Starting the service from its own onDestroy brings it back after each stop, which runs
		// onStartCommand and the room fetch again.
		startService(new Intent(context,IMService.class));
	}
}
