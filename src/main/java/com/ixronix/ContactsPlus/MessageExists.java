package com.ixronix.ContactsPlus;

import android.content.Context;
import android.database.Cursor;

/** 是否有更新的聊天信息 */
public class MessageExists {

	/** 上下文 */
	Context context;
	MyDB myDB;
	
	public MessageExists(Context context) {
		this.context = context;
		this.myDB = new MyDB(context);
	}
	
	/** 点对点或群聊是否有新信息 */
	public boolean isChatMessageUnRead() {
		boolean isUnReadRecord = false;
		myDB.open();
		Cursor cursor = myDB.queryChatRecord("IsRead = 0");
		if (cursor.getCount() > 0) {
			isUnReadRecord = true;
		}
		cursor.close();
		cursor = myDB.queryChatGroupRecord("IsRead = 0");
		if(cursor.getCount() > 0){
			isUnReadRecord = true;
		}
		cursor.close();
		myDB.close();
		return isUnReadRecord;
	}
	
	
	/** 获取typeId未阅读消息数 */
	public int getMessageTypeCount(String typeId){
		int count = 0;
		try{
			myDB.open();
			Cursor cursor = myDB.getNotificationTypeIdIsRead(typeId);
			try {
				count = cursor.getCount();
			} catch (Exception e) {
				
			} finally {
				cursor.close();
			}
			myDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	/** 判断消息是否已阅读 */
	public boolean isMessageRead(int aId){
		myDB.open();
		boolean isRead = myDB.getNotificationAId(aId);
		myDB.close();
		return isRead;
	}

}
