package com.ixronix.form;

import static com.ixronix.Wait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactInfo;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test helper for the forms and workflow tests: the state a login of 张伟 (13800000001) leaves
 * (the "params" prefs and the contacts the directory download writes), the stub server, and
 * waits for replies.
 */
public class FormSession {
	public static final String ME = "13800000001";

	public static StubServer login() {
		StubServer s = StubServer.get();
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("phoneNumber", ME)
				.putString("jtbm", "JT001").putString("jgbm", "JG001").putString("xm", "张伟")
				.putString("jtmc", "示例集团").putString("jgmc", "示例集团").commit();
		GlobalVariable.PHONE_NUMBER = ME;
		GlobalVariable.JTBM = "JT001";
		MyDB db = new MyDB(c);
		MyDB.open();
		synchronized (s.store) {
			for (Map<String, String> p : s.store.rows("people")) {
				ContactInfo ci = new ContactInfo();
				ci.C_CH = p.get("CH");
				ci.C_XM = p.get("XM");
				ci.C_JTMC = p.get("JTMC");
				ci.C_JTBM = p.get("JTBM");
				ci.C_JGBM = p.get("JGBM");
				ci.C_QY = p.get("QY");
				ci.C_DH = p.get("DH");
				ci.C_QP = p.get("QP");
				ci.C_JP = p.get("JP");
				ci.C_BMMC = p.get("BMMC");
				ci.C_CZ = p.get("CZ");
				db.insertContact(ci);
			}
		}
		MyDB.close();
		return s;
	}

	/** The visible TextView under root whose text is the given one, or null. */
	public static TextView text(View root, String text) {
		for (View v : all(root))
			if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
				return (TextView) v;
		return null;
	}

	public static List<View> all(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(all(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** Hands the result a started screen gave back to the screen that started it. */
	public static void result(Activity from, Intent started, Activity picker) {
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Rows the stub server recorded for a key. */
	public static List<Map<String, String>> requests(StubServer s, String key) {
		synchronized (s.store) {
			return new ArrayList<Map<String, String>>(s.store.find("requests", "key", key));
		}
	}
}
