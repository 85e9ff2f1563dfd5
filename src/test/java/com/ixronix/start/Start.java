/*
 * The host of the start command (./start at the repo root): runs the app under Robolectric from its
 * launcher, WelcomeActivity, against the stub server, and takes typed steps on standard input as a
 * person's finger and eye: show, click ID [N], type ID TEXT, item ID N, back, shot FILE, quit, and
 * start (tap the launcher icon again once the app has closed). click and item also take a visible
 * text where no view of that id is shown, and click a shown notification's text. From outside the
 * app: push CHANNEL|* JSON (a message from the push service's console, through the LeanCloud
 * stand-in) and open CLASS [key=value ...] (a screen of the manifest, as `am start` starts it).
 * Every screen is reached through the app's own code. Not a test: the start script runs it with
 * JUnitCore (its name is outside surefire's patterns).
 */
package com.ixronix.start;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVPush;
import com.ixronix.ContactsPlus.WelcomeActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.jsoup.parser.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Sandbox.class })
public class Start {
	/** The open screens, oldest first, each with the request code it was started for. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The services the app has started, by class name. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final List<Integer> requests = new ArrayList<Integer>();
	private final PrintStream out = System.out;
	private StubServer server;
	private int toasts, sent, codes;
	private final Set<Notification> noticed = new HashSet<Notification>();
	private long clock = System.currentTimeMillis();

	@Test
	public void run() throws Exception {
		server = StubServer.get();
		System.setOut(new PrintStream(new FileOutputStream("target/start-app.log"), true, "UTF-8"));
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String l; (l = in.readLine()) != null;)
						lines.put(l);
				} catch (Exception e) {
				}
				lines.add("quit");
			}
		};
		reader.setDaemon(true);
		reader.start();
		launch();
		out.println("App started. Steps: show | click ID [N] | type ID TEXT | item ID N | back | shot FILE | start | quit"
				+ " | push CHANNEL|* JSON | open CLASS [key=value ...]");
		out.print("> ");
		while (true) {
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			if (line == null) {
				pump(0);
				continue;
			}
			String[] w = line.trim().split("\\s+", 3);
			try {
				if (w[0].equals("quit"))
					break;
				step(w);
			} catch (Exception e) {
				out.println("! " + e);
			}
			out.print("> ");
		}
		out.println();
	}

	private void step(String[] w) throws Exception {
		String cmd = w[0];
		if (cmd.isEmpty())
			return;
		if (cmd.equals("push") && w.length > 2) {
			// as the push service's console sends it; the stand-in delivers it if this device has subscribed
			// (* : no channel, to every installation of the app)
			AVPush push = new AVPush();
			if (!w[1].equals("*"))
				push.setChannel(w[1]);
			push.setData(new JSONObject(w[2]));
			push.sendInBackground();
			pump(1000);
			return;
		}
		if (cmd.equals("open") && w.length > 1) {
			if (enter(w))
				pump(1000);
			return;
		}
		if (cmd.equals("start") || stack.isEmpty() && !cmd.equals("click")) {
			if (stack.isEmpty() && cmd.equals("start"))
				launch();
			else
				out.println(stack.isEmpty() ? "! the app is closed: start" : "! the app is open");
			return;
		}
		if (cmd.equals("show")) {
			pump(300);
			show();
			return;
		}
		if (cmd.equals("back")) {
			View target = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (cmd.equals("shot") && w.length > 1) {
			shot(w[1]);
		} else if (w.length < 2) {
			out.println("! unknown step: " + cmd);
			return;
		} else {
			// click takes the rest of the line (a text may hold spaces), or ID N: the Nth shown view of that id
			boolean nth = cmd.equals("click") && w.length > 2 && w[2].matches("\\d+");
			String key = cmd.equals("click") && w.length > 2 && !nth ? w[1] + " " + w[2] : w[1];
			int n = (cmd.equals("item") || nth) && w.length > 2 ? Integer.parseInt(w[2]) : 0;
			View v = null;
			// as a person does, wait (up to 10 s) until the screen shows it
			for (int wait = 0; v == null && wait < 100; wait++) {
				if (wait > 0)
					pump(100);
				v = find(key, nth ? n : 0);
				while (cmd.equals("item") && v != null && !(v instanceof AdapterView))
					v = v.getParent() instanceof View ? (View) v.getParent() : null;
				if (cmd.equals("item") && v != null && ((AdapterView<?>) v).getCount() <= n)
					v = null;
				if (v == null && cmd.equals("click") && tapNotification(key)) {
					pump(1000);
					return;
				}
			}
			if (v == null) {
				out.println("! no visible view " + key + (cmd.equals("item") ? " with row " + n : ""));
				return;
			}
			if (cmd.equals("click")) {
				if (!tap(v))
					out.println("! " + key + " has no click handler");
			} else if (cmd.equals("type") && v instanceof TextView) {
				String typed = w.length > 2 ? w[2] : "";
				((TextView) v).setText(typed.equals("$code") ? code() : typed);
			} else if (cmd.equals("item") && w.length > 2) {
				AdapterView<?> list = (AdapterView<?>) v;
				View row = list.getChildAt(n - list.getFirstVisiblePosition());
				if (row == null)
					row = list.getAdapter().getView(n, null, list);
				list.performItemClick(row, n, list.getItemIdAtPosition(n));
			} else {
				out.println("! cannot " + cmd + " " + w[1]);
				return;
			}
		}
		pump(1000);
	}

	private void launch() throws Exception {
		// the device's calendar, where an attended meeting is written
		Robolectric.setupContentProvider(standin.calendar.CalendarProvider.class, "com.android.calendar");
		// the phone's contacts, call log and pictures, and its storage
		Robolectric.setupContentProvider(devicestub.ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(devicestub.CallLogProvider.class, android.provider.CallLog.AUTHORITY);
		Robolectric.setupContentProvider(devicestub.MediaImagesProvider.class, android.provider.MediaStore.AUTHORITY);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		enter(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		pump(800);
	}

	/** $code: the code of the next SMS the server sends, as the phone receives it (waits up to 10 s). */
	private String code() throws Exception {
		for (int wait = 0; wait < 100; wait++, pump(100))
			synchronized (server) {
				for (; codes < server.outbox.size(); codes++)
					if (server.outbox.get(codes).contains("验证码 ")) {
						String sms = server.outbox.get(codes++);
						return sms.substring(sms.lastIndexOf(' ') + 1);
					}
			}
		return "$code";
	}

	/** A screen started from outside the app (the launcher, a notification, am start) comes on top. */
	private void enter(Intent i) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		if (!stack.isEmpty() && !top().isFinishing())
			stack.get(stack.size() - 1).pause();
		open(Robolectric.buildActivity(c, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)), -1);
	}

	/** open CLASS [key=value ...]: a screen the manifest declares (by its full or short class name), with string extras. */
	private boolean enter(String[] w) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (!a.name.equals(w[1]) && !a.name.endsWith("." + w[1]))
				continue;
			Intent i = new Intent().setClassName(app, a.name);
			for (String pair : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
				if (pair.indexOf('=') <= 0) {
					out.println("! not key=value: " + pair);
					return false;
				}
				i.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			enter(i);
			return true;
		}
		out.println("! the manifest declares no screen " + w[1]);
		return false;
	}

	/** Taps the shown notification of that text (or title): opens the screen it leads to. */
	private boolean tapNotification(String text) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification s : nm.getActiveNotifications()) {
			Notification n = s.getNotification();
			if (!text.equals(String.valueOf(shadowOf(n).getContentText())) && !text.equals(String.valueOf(shadowOf(n).getContentTitle()))
					|| n.contentIntent == null || !shadowOf(n.contentIntent).isActivityIntent())
				continue;
			if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				nm.cancel(s.getTag(), s.getId());
			enter(shadowOf(n.contentIntent).getSavedIntent());
			return true;
		}
		return false;
	}

	/** Runs the main thread for the real time that passed, follows started and finished screens. */
	private void pump(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			follow();
			if (ms > 0 && !stack.isEmpty()) {
				// a frame: views that animate (scrolling) move on when drawn
				View screen = top().getWindow().getDecorView();
				if (screen.getWidth() > 0)
					screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
				Thread.sleep(50);
			}
		} while (System.currentTimeMillis() < end);
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++)
			out.println("[toast] " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification s : nm.getActiveNotifications())
			if (noticed.add(s.getNotification()))
				out.println("[notification] " + shadowOf(s.getNotification()).getContentTitle() + ": "
						+ shadowOf(s.getNotification()).getContentText());
		synchronized (server) {
			for (; sent < server.outbox.size(); sent++)
				out.println("[server sends] " + server.outbox.get(sent));
		}
	}

	private void follow() {
		if (stack.isEmpty())
			return;
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent i = next.intent;
			if (i.getComponent() == null) {
				out.println("[outside the app] " + i);
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
				if (!top().isFinishing())
					stack.get(stack.size() - 1).pause();
				open(Robolectric.buildActivity(c, i), next.requestCode);
			} catch (ClassNotFoundException e) {
				out.println("! no screen " + i.getComponent().getClassName());
			}
		}
		// a started service runs (created once, then each start handed to it), as the system runs it
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
			try {
				if (!services.containsKey(name))
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
				services.get(name).withIntent(started).startCommand(0, services.size());
			} catch (Exception e) {
				out.println("! service " + name + ": " + e);
			}
		}
		// a tab's screen has the screen that holds it as its parent, and finishing it finishes that, as on Android
		if (top() instanceof ActivityGroup) {
			Activity tab = ((ActivityGroup) top()).getLocalActivityManager().getCurrentActivity();
			if (tab != null && tab.getParent() == null)
				shadowOf(tab).setParent(top());
			if (tab != null && tab.isFinishing())
				top().finish();
		}
		// a finished screen goes; the one below comes back, with the result if it asked for one
		for (int k = stack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = stack.get(k);
			if (!c.get().isFinishing())
				continue;
			stack.remove(k);
			int request = requests.remove(k);
			if (k == stack.size())
				c.pause().stop();
			c.destroy();
			if (k > 0 && k == stack.size()) {
				Activity below = stack.get(k - 1).get();
				if (request >= 0)
					shadowOf(below).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(),
							shadowOf(c.get()).getResultIntent());
				if (!below.isFinishing())
					stack.get(k - 1).restart().resume().visible();
			}
		}
		if (stack.isEmpty())
			out.println("[the app has closed; start opens it again]");
	}

	private void open(ActivityController<? extends Activity> c, int request) {
		if (!stack.isEmpty() && !top().isFinishing())
			stack.get(stack.size() - 1).stop();
		stack.add(c);
		requests.add(request);
		c.setup();
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The open dialog of the top screen (one of a screen below is hidden under it). */
	private Dialog dialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int k = all.size() - 1; k >= 0; k--) {
			Context c = all.get(k).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (all.get(k).isShowing() && (c == top() || !(c instanceof Activity)))
				return all.get(k);
		}
		return null;
	}

	private void show() {
		out.println("activity: " + top().getClass().getName());
		list(top().getWindow().getDecorView(), "  ");
		if (dialog() != null) {
			out.println("dialog:");
			list(dialog().getWindow().getDecorView(), "  ");
		}
	}

	private void list(View v, String indent) {
		if (!v.isShown() || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect())))
			return;
		String text = v instanceof EditText ? "\"" + ((EditText) v).getText() + "\" hint: " + ((EditText) v).getHint()
				: v instanceof TextView && ((TextView) v).length() == 0 && ((TextView) v).getHint() != null
						? "hint: " + ((TextView) v).getHint() // shown in grey where the text is empty
				: v instanceof TextView ? ((TextView) v).getText()
						+ (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "")
				: v.getContentDescription() != null ? String.valueOf(v.getContentDescription()) : "";
		String id = name(v);
		if (text.length() > 0 || id != null && (v.isClickable() || v instanceof ImageView || v instanceof AdapterView))
			out.println(indent + (id == null ? "-" : id) + " (" + v.getClass().getSimpleName() + ")"
					+ (text.length() > 0 ? ": " + text : v instanceof ImageView ? " [image]" : "")
					+ (v instanceof AdapterView ? " " + ((AdapterView<?>) v).getCount() + " rows" : ""));
		if (v instanceof WebView)
			page((WebView) v, indent);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				list(((ViewGroup) v).getChildAt(k), v instanceof AdapterView ? indent + "  row " + k + " " : indent);
	}

	/** Robolectric draws no page: the address a web view loaded, or the text of the HTML it was given. */
	private void page(WebView v, String indent) {
		ShadowWebView web = shadowOf(v);
		out.println(indent + (name(v) == null ? "-" : name(v)) + " (WebView)"
				+ (web.getLastLoadedUrl() != null ? " url: " + web.getLastLoadedUrl() : ""));
		String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
				: web.getLastLoadData() == null ? null
				: "base64".equals(web.getLastLoadData().encoding) ? new String(Base64.decode(web.getLastLoadData().data, 0), UTF_8)
				: web.getLastLoadData().data;
		if (html == null)
			return;
		html = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", "").replaceAll("(?i)<(br|p|div|li|tr|h\\d)\\b[^>]*>", "\n");
		int lines = 0;
		for (String l : Parser.unescapeEntities(html.replaceAll("<[^>]*>", ""), false).split("\n"))
			if (l.trim().length() > 0 && lines++ < 6)
				out.println(indent + "  | " + l.trim());
	}

	private static String name(View v) {
		try {
			return v.getId() <= 0 ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first visible view of that id name, else the first that shows that text: in the open dialog
	 * first, then on the screen; skip views of it passed over first.
	 */
	private View find(String id, int skip) {
		if (stack.isEmpty())
			return null;
		for (boolean text : new boolean[] { false, true }) {
			int[] left = { skip };
			View in = dialog() != null ? find(dialog().getWindow().getDecorView(), id, text, left) : null;
			if (in == null)
				in = find(top().getWindow().getDecorView(), id, text, left);
			if (in != null)
				return in;
		}
		return null;
	}

	private static View find(View v, String id, boolean text, int[] skip) {
		if (!v.isShown())
			return null;
		if ((text ? v instanceof TextView && id.equals(((TextView) v).getText().toString().trim())
				|| id.equals(String.valueOf(v.getContentDescription())) : id.equals(name(v))) && skip[0]-- == 0)
			return v;
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), id, text, skip);
				if (f != null)
					return f;
			}
		return null;
	}

	/** A finger's tap on v: the nearest view that takes clicks, or else the list row v lies in (if it takes taps). */
	private static boolean tap(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.isClickable())
				return p.performClick();
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int n = list.getPositionForView(p);
				return (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(n))
						&& list.performItemClick(p, n, list.getItemIdAtPosition(n));
			}
		}
		return false;
	}

	private void shot(String file) throws Exception {
		View screen = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		screen.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		FileOutputStream o = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		out.println("saved " + file + " (" + b.getWidth() + "x" + b.getHeight() + ")");
	}
}
