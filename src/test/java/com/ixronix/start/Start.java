/*
 * The host of the start command (./start at the repo root): runs the app under Robolectric from its
 * launcher, WelcomeActivity, against the stub server, and takes typed steps on standard input as a
 * person's finger and eye: show, click ID, type ID TEXT, item ID N, back, shot FILE, quit, and
 * start (tap the launcher icon again once the app has closed).
 * Every screen is reached through the app's own code. Not a test: the start script runs it with
 * JUnitCore (its name is outside surefire's patterns).
 */
package com.ixronix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.WelcomeActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Sandbox.class })
public class Start {
	/** The open screens, oldest first, each with the request code it was started for. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requests = new ArrayList<Integer>();
	private final PrintStream out = System.out;
	private StubServer server;
	private int toasts, sent;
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
		out.println("App started. Steps: show | click ID | type ID TEXT | item ID N | back | shot FILE | start | quit");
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
		if (stack.isEmpty() || cmd.equals("start")) {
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
			View v = find(w[1]);
			if (v == null) {
				out.println("! no visible view " + w[1]);
				return;
			}
			if (cmd.equals("click")) {
				if (!v.performClick())
					out.println("! " + w[1] + " has no click handler");
			} else if (cmd.equals("type") && v instanceof TextView) {
				((TextView) v).setText(w.length > 2 ? w[2] : "");
			} else if (cmd.equals("item") && v instanceof AdapterView && w.length > 2) {
				AdapterView<?> list = (AdapterView<?>) v;
				int n = Integer.parseInt(w[2]);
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
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		open(Robolectric.buildActivity(WelcomeActivity.class, launch), -1);
		pump(800);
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

	private Dialog dialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int k = all.size() - 1; k >= 0; k--)
			if (all.get(k).isShowing())
				return all.get(k);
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
				: v instanceof TextView ? ((TextView) v).getText()
						+ (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "")
				: v.getContentDescription() != null ? String.valueOf(v.getContentDescription()) : "";
		String id = name(v);
		if (text.length() > 0 || id != null && (v.isClickable() || v instanceof ImageView || v instanceof AdapterView))
			out.println(indent + (id == null ? "-" : id) + " (" + v.getClass().getSimpleName() + ")"
					+ (text.length() > 0 ? ": " + text : v instanceof ImageView ? " [image]" : "")
					+ (v instanceof AdapterView ? " " + ((AdapterView<?>) v).getCount() + " rows" : ""));
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				list(((ViewGroup) v).getChildAt(k), v instanceof AdapterView ? indent + "  row " + k + " " : indent);
	}

	private static String name(View v) {
		try {
			return v.getId() <= 0 ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The first visible view of that id name: in the open dialog first, then on the screen. */
	private View find(String id) {
		View in = dialog() != null ? find(dialog().getWindow().getDecorView(), id) : null;
		return in != null ? in : find(top().getWindow().getDecorView(), id);
	}

	private static View find(View v, String id) {
		if (!v.isShown())
			return null;
		if (id.equals(name(v)))
			return v;
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), id);
				if (f != null)
					return f;
			}
		return null;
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
