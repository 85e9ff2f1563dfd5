package com.ixronix.form;

import static com.ixronix.Wait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixronix.ContactsPlus.Directory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test helper for the forms and workflow tests: the state a login of 张伟 (13800000001) leaves
 * (the "params" prefs, and the directory downloaded through the app), the stub server, and
 * waits for replies.
 */
public class FormSession {
	public static final String ME = "13800000001";

	public static StubServer login() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		StubServer s = Directory.login(c);
		c.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("jtmc", "示例集团").putString("jgmc", "示例集团")
				.commit();
		Directory.download(c);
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
