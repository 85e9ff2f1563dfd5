package com.ixronix.newUI;

import static com.ixronix.Wait.waitFor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.GetCommunicateDataTask;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test helper for the notice and meeting tests: the prefs a login of 张伟 (13800000001) leaves,
 * the stub server, the notice sync the main screen runs, and row texts.
 */
public class NoticeSession {
	public static final String ME = "13800000001";

	public static StubServer login() throws Exception {
		StubServer s = StubServer.get();
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", ME)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putString("xm", "张伟")
				.putString("jtmc", "示例集团").putString("jgmc", "示例集团北京分公司").putBoolean("IsLogin", true).commit();
		GlobalVariable.PHONE_NUMBER = ME;
		GlobalVariable.JTBM = "JT001";
		GlobalVariable.PACKAGE_NAME = c.getPackageName();
		sync();
		return s;
	}

	/** The main screen's notice sync: new notices into t_tzxx, as ContactsPlusActivity runs it. */
	public static void sync() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		MyDB db = new MyDB(c);
		db.open();
		String aid = db.getMaxaId("all");
		db.close();
		final boolean[] done = new boolean[1];
		new GetCommunicateDataTask(c).setOnCommunicateCompleteListener(new GetCommunicateDataTask.GetCommunitcateComplete() {
			public void OnComplete() {
				done[0] = true;
			}
		}).execute("http://www.directory.example:80/" + GlobalVariable.COM + "/servlet/BaseQuestServ?ACTION=GET_TZGG&sjhm="
				+ ME + "&jtbm=JT001&jgbm=JG001&aid=" + aid + "&index=0&count=300&tzlx=all");
		waitFor(() -> done[0]);
	}

	/** The texts of every row of the list, in order. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** The texts of the shown TextViews under v, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The view with the id under v whose texts include t, or null. */
	public static View withText(View v, int id, String t) {
		if (v.getId() == id && texts(v).contains(t))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), id, t);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The view under v whose text is t, or null. */
	public static View withText(View v, String t) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(t))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), t);
				if (f != null)
					return f;
			}
		return null;
	}
}
