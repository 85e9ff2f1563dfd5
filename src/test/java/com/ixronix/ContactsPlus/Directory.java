package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;

import android.content.Context;
import android.provider.ContactsContract;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import devicestub.ContactsProvider;
import stubserver.StubServer;

/** Test support for the directory screens: the login's prefs, the phone's contacts, the download. */
public class Directory {
	public static final String ME = "13800000001";

	/** What the login leaves: the user's number and codes in the "params" prefs, the phone's contacts. */
	public static StubServer login(Context c) {
		StubServer s = StubServer.get();
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", ME)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putString("xm", "张伟").commit();
		GlobalVariable.PHONE_NUMBER = ME;
		GlobalVariable.JTBM = "JT001";
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		return s;
	}

	/** Downloads the directory the way the update screen does (downloadTask, then the import and heads). */
	public static void download(Context c) throws Exception {
		ActivityController<ContactUpdateActivity> ctl = Robolectric.buildActivity(ContactUpdateActivity.class).setup();
		final ContactUpdateActivity a = ctl.get();
		ParamMng p = new ParamMng(a);
		p.init();
		p.refresh();
		new downloadTask(a).execute("http://" + p.m_ip + ":" + p.m_port + "/" + GlobalVariable.COM
				+ "/itf?czdm=ryxx&sjlx=android&charset=UTF-8&sjhm=" + ME + "&app=" + a.getPackageName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		ctl.destroy();
	}
}
