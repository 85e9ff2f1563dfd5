/*
 * Uploads a chat attachment from the one-to-one or group message list, then sends the
 * server-returned file path as an XMPP message and records a send status through MyDB. Each method
 * reads the entity at a list position and builds form params: from, to, and a type of voice or
 * file. It then attaches listeners to a new UpLoading task and starts it. The static flags IS_UP
 * and IS_GROUP_UP mark an upload in progress, and upLoading holds the current task; the
 * completion, error and cancel callbacks reset both. Stored statuses are 1 for sent, 2 for send
 * failed and 0 when the server rejects the upload.
 */
package com.ixronix.myspark.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVPush;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.activity.ChatGroupActivity;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.netstatus.UpLoading;

import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class UpFile {
	/**
	 * Set at the start of upFile and cleared by its completion, error or cancel callback.
	 */
	public static boolean IS_UP = false;
	public static boolean IS_GROUP_UP = false;
	/**
	 * Shared by both methods, so a second call replaces the reference to a still-running task.
	 */
	public static UpLoading upLoading ;
	/**
	 * Copy of the one-to-one entity id, used only in the cancel log line.
	 */
	public static int id;
	public static int groupid;
	/**
	 * Overwritten on every call and passed to the UpLoading constructor.
	 */
	static Context mcontext;
	/**
	 * The value at postion indexes ChatActivity.mDataArrays, and the entity id must be numeric
	 * because it is parsed with Integer.parseInt.
	 */
	public static void upFile(final ImageView imageView,final TextView textView,final MyDB myDB,int postion,Context context) {
		mcontext =context;
		IS_UP = true;
    	final ChatMsgEntity entity = ChatActivity.mDataArrays.get(postion);
    	final int currentID = Integer.parseInt(entity.getId());
    	id = currentID;
    	// The entity text holds the local path of the file to upload.
    	final String pathName = entity.getText();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", GlobalVariable.PHONE_NUMBER);
		params.put("to", entity.getUser());
		// This is a substring test, so "rec1.amr" is sent as voice and "pic.jpg" as file.
		if(pathName.contains(".amr")){
			params.put("type", "voice");	
		}else{
			params.put("type", "file");
		}
		upLoading = new UpLoading(params,pathName,mcontext);
		upLoading.setOnCompeleteListener(new UpLoading.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean is, Object json) {
				Log.v("chat upload", is +"");
				// A true value means the transfer finished; the server's verdict is still read
				// from json below.
				if(is){
					IS_UP = false;
					//语音文件上传成功
					System.out.println(json.toString());
					myDB.open();
					try{
						JSONObject jsonObject = new JSONObject(json.toString());
						// The value is compared as a string, so both a JSON boolean true and the
						// string "true" match.
						if(jsonObject.get("success").toString().equals("true")){
							if(jsonObject.getString( "msg" ).equals("ok")){//上传成功
								// When disconnected or loading, nothing is sent and the status is
								// left as it was, but the handler below is still signalled.
								if(XMPPHelper.isConnect()&&!XMPPHelper.IS_LODING){
								imageView.clearAnimation();
								imageView.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								String path = jsonObject.getString("fnfull");
								// The status is decided before sending: with no chat open it is
								// recorded as 2.
								if(XMPPHelper.chat != null){
								entity.setSuccessSend("1");//成功发送
								myDB.updateSuccessSendChatRecord(currentID, 1);//成功发送
								}else{
								entity.setSuccessSend("2");//发送失败
								myDB.updateSuccessSendChatRecord(currentID, 2);
								}
								String message;
								String msg ="" ;
								// Type 2 is voice and passes its duration; other types pass 0.
								if(entity.getType() == 2){//发送的对方的是语音
									message =  MessageUtil.getMessage(entity.getUser(), path,entity.getType(),entity.getTimelen());
									msg  ="一段语音";
								}else{//发送的是图片或者文件
									message = MessageUtil.getMessage(entity.getUser(),path, entity.getType(),0);
									msg =  "一个文件";
								}
								System.out.println(message);
								if(XMPPHelper.chat != null){
									XMPPHelper.chat.sendMessage(message);	
									AVPush avPush = new AVPush();
									// The push goes only to iOS devices, on a channel built from
									// the recipient, e.g. user 123 gives "CH123".
									avPush.setChannel("CH"+entity.getUser());
									avPush.setMessage(GlobalVariable.MYNAME+"发送了"+msg);
							        avPush.setPushToAndroid(false);  
							        avPush.setPushToIOS(true);  
							        avPush.sendInBackground(); 
								}
								}
							}else{//上传失败
								entity.setSuccessSend("0");
								myDB.updateSuccessSendChatRecord(currentID, 0);//上传失败
							}	
							// Empty message 0 is posted to the chat screen's handler only while
							// IS_CHAT is set.
							if(XMPPHelper.IS_CHAT){
							 ChatActivity.myHandler.sendEmptyMessage(0);
							}
						}
					}catch (JSONException e) {
			            e.printStackTrace();
					}
					catch (XMPPException e) {
			            e.printStackTrace();
					}
					catch (Exception e) {
			            e.printStackTrace();
					}
					myDB.close();
					upLoading = null;
					}else{//语音文件上传不成功
						IS_UP = false;
						Log.v("isupload", "没有上传成功");
		    			myDB.open();
		    			entity.setSuccessSend("2");//发送失败
						myDB.updateSuccessSendChatRecord(currentID, 2);
						imageView.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
			    		myDB.close();
			    		upLoading = null;
			    		if(XMPPHelper.IS_CHAT){
			    		 ChatActivity.myHandler.sendEmptyMessage(0);
			    		}
					}
			}
		});
		upLoading.setOnProgressUpdateListener(new UpLoading.OnProgressUpdateListener() {
			
			@Override
			public void onProgressUpdate(int progress) {
				// A progress of 100 shows the waiting text instead of a number.
				if(progress>99){
					textView.setText("等待上传...");
				}else{
					textView.setText(String.valueOf(progress));
				}
			}
		});
		upLoading.setOnErrorListener(new UpLoading.OnErrorListener() {
			
			@Override
			public void onError(int ErrorCode) {
				IS_UP = false;
				// The row is marked failed, the progress views are hidden and upLoading is cleared.
				myDB.open();
				entity.setSuccessSend("2");//发送失败
				myDB.updateSuccessSendChatRecord(currentID, 2);
				myDB.close();
				imageView.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				upLoading = null;
				if(XMPPHelper.IS_CHAT){
				 ChatActivity.myHandler.sendEmptyMessage(0);
				}
			}
		});
		// Unlike the error path, cancelling does not signal the chat screen's handler.
		upLoading.setOnCancelListner(new UpLoading.OnCancelListener() {
			
			@Override
			public void onCancel() {
				Log.v("upfile", "上传取消    id:"+id);
				IS_UP = false;
				Log.v("isupload", "没有上传成功");
    			myDB.open();
    			entity.setSuccessSend("2");//发送失败
				myDB.updateSuccessSendChatRecord(currentID, 2);
				imageView.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
	    		myDB.close();
	    		upLoading = null;
			}
		});
		// All listeners are attached before execute starts the task.
		upLoading.execute("");
	}
	
	
	/**
	 * Group variant: it reads ChatGroupActivity.mDataArrays and sends through the room at listid,
	 * sets no cancel listener and does not update id.
	 */
	public static void upGroupFile(final ImageView imageView,final TextView textView,final MyDB myDB,int postion,Context context) {
		mcontext =context;
		IS_GROUP_UP= true;
		// The room the file was sent in, kept for when the upload completes.
		final int listid = ChatGroupActivity.listid;
    	final ChatMsgEntity entity = ChatGroupActivity.mDataArrays.get(postion);
    	final int currentID = Integer.parseInt(entity.getId());
    	final String pathName = entity.getText();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", GlobalVariable.PHONE_NUMBER);
		params.put("to", entity.getUser());
		if(pathName.contains(".amr")){
			params.put("type", "voice");	
		}else{
			params.put("type", "file");
		}
		upLoading = new UpLoading(params,pathName,mcontext);
		upLoading.setOnCompeleteListener(new UpLoading.OnCompeleteListener() {
			
			@Override
			public void onComplete(boolean is, Object json) {
				if(is){
					IS_GROUP_UP = false;
					System.out.println(json.toString());
					//文件上传成功
					myDB.open();
					try{
						JSONObject jsonObject = new JSONObject(json.toString());
						// If success is not "true", nothing is updated and the group screen is not
						// signalled.
						if(jsonObject.get("success").toString().equals("true")){
							if(jsonObject.getString( "msg" ).equals("ok")){//返回成功
								if(XMPPHelper.isConnect()&&!XMPPHelper.IS_LODING){
								imageView.clearAnimation();
								imageView.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								String path = jsonObject.getString("fnfull");
								String message;
								if(entity.getType() == 2){//发送的对方的是语音
									message =  MessageUtil.getMessage(entity.getUser(), path,entity.getType(),entity.getTimelen());
								}else{//发送的是图片或者文件
									message = MessageUtil.getMessage(entity.getUser(),path, entity.getType(),0);
								}
								// Status 1 is stored only after sendMessage returns; an
								// XMPPException skips it and leaves the row unchanged.
								XMPPHelper.listGroup.get(listid).sendMessage(message);	
								entity.setSuccessSend("1");
								myDB.updateSuccessSendChatGroupRecord(currentID, 1);//成功
								}//  end  is connection	
							}else{
								entity.setSuccessSend("0");
								myDB.updateSuccessSendChatGroupRecord(currentID, 0);//失败
							}	
							if(XMPPHelper.IS_GROUP_CHAT){
							 ChatGroupActivity.myHandler.sendEmptyMessage(0);
							}
						}//  end  的success
					}catch (JSONException e) {
			            e.printStackTrace();
					}
					catch (XMPPException e) {
			            e.printStackTrace();
					}
					myDB.close();
					upLoading = null;
					}else{
						// Here the entity is marked before the database is opened; the stored
						// value is the same 2.
						IS_GROUP_UP = false;
		    			entity.setSuccessSend("2");//失败
		    			myDB.open();
						myDB.updateSuccessSendChatGroupRecord(currentID, 2);//失败
			    		myDB.close();
						imageView.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						upLoading = null;
						if(XMPPHelper.IS_GROUP_CHAT){
			    		 ChatGroupActivity.myHandler.sendEmptyMessage(0);
			    		}
					}
			}
		});
		upLoading.setOnProgressUpdateListener(new UpLoading.OnProgressUpdateListener() {
			
			@Override
			public void onProgressUpdate(int progress) {
				if(progress>99){
					textView.setText("等待上传...");
				}else{
					textView.setText(String.valueOf(progress));
				}
			}
		});
		upLoading.setOnErrorListener(new UpLoading.OnErrorListener() {
			
			@Override
			public void onError(int ErrorCode) {
				IS_GROUP_UP = false;
    			entity.setSuccessSend("2");//失败
    			myDB.open();
				myDB.updateSuccessSendChatGroupRecord(currentID, 2);//失败
	    		myDB.close();
				imageView.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				upLoading = null;
				if(XMPPHelper.IS_GROUP_CHAT){
	    		 ChatGroupActivity.myHandler.sendEmptyMessage(0);
	    		}
			}
		});
		// Starts the group upload once all three listeners are set.
		upLoading.execute("");
	}
	
}
