package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed by screens as the default handler: a crash opens CollapseActivity with the stack
 * trace in extra "ex" (it uploads it and offers to reopen the main screen), then this process ends.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context context;

	public MyUncaughtExceptionHandler(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Intent intent = new Intent(context, CollapseActivity.class);
		intent.putExtra("ex", trace.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
