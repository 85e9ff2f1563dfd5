package com.ixronix.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.XMPPHelper;

/**
 * Handles both the registration broadcast and connectivity changes. A new ParamMng and NetHandler
 * are built on every broadcast.
 */
public class NetBroadcast extends BroadcastReceiver {
	private static final String tag = "NetBroadcast";
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	public final static String REGISTER_NOTIFICATION = "com.ixronix.myspark.RegisterNotification";
	ParamMng params;
	@Override
	public void onReceive(final Context context, Intent intent) {// 接收上下文和意图
		String action = intent.getAction();
		params = new ParamMng(context);
		params.init();
		// Created here on the main thread, so messages sent from the worker thread below are
		// handled on the main thread.
		final NetHandler netHandler = new  NetHandler(context);
		//注册
		if (action.equals(REGISTER_NOTIFICATION)) {
			XMPPHelper.setContext(context);
		}
		// 判断广播是否是网络状态广播
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			System.out.println("网络状态已经改变");
			if (context != null) {
				// 网络相关操作，应先获取管理者
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 通过管理者获取网络对象
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					// IS_LODING stops overlapping connectivity broadcasts from starting a second
					// reconnect while one is still running.
					if (!XMPPHelper.IS_LODING) {
						XMPPHelper.IS_LODING = true;
						XMPPHelper.disConnect();

						// 获取网络连接类型名称
						String name = info.getTypeName();
						System.out.println("当前网络名称：" + name);
						// isConnecting makes an HTTP request, which cannot run on the main thread
						// where onReceive is called.
						new Thread() {

							@Override
							public void run() {
								if (NetStatus.isConnecting(context)) {
									XMPPHelper.IS_NET = true;
									XMPPHelper.connectAndLogin(new MyDB(context),
											netHandler,params.GetPhoneNumber(), "1");
								}else {
									XMPPHelper.IS_LODING = false;
									XMPPHelper.IS_NET = false;
									// No "network unavailable" toast is shown once IS_EXIT is set.
									if (!XMPPHelper.IS_EXIT) {
										netHandler.sendEmptyMessage(99);
									}
								}
							}

						}.start();

					}
				} else {
					Log.d(tag, "没有可用网络");
					XMPPHelper.disConnect();
					if (!XMPPHelper.IS_EXIT) {
						netHandler.sendEmptyMessage(99);
					}
				}

			}

		}
	}
}
