package com.ixronix.netstatus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 根据消息类型显示网络相关的提示
 */
public class NetHandler extends Handler {
	Context context;


	/**
	 * super() binds this handler to the Looper of the calling thread, so it must be constructed on
	 * a thread that has one.
	 */
	public NetHandler(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes 0, 3, 98 and 99 each show a short toast; any other code is ignored.
		switch (msg.what) {

		case 0:
			Toast.makeText(context, "当前的聊天不可用，可能是网络原因，请稍候重试！", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(context, "当前的聊天登录不成功，可能是网络原因，请稍候重试！", Toast.LENGTH_SHORT).show();
			break;
		case 98:
			Toast.makeText(context, "失丢当前网络！", Toast.LENGTH_SHORT).show();
			break;
		case 99:
			Toast.makeText(context, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}
}
