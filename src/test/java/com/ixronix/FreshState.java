package com.ixronix;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.myspark.ChatFixture;
import com.ixronix.myspark.util.XMPPHelper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stubserver.StubServer;

/**
 * Each test starts from the same state, whatever ran before it in this JVM: the stub server's data
 * as seeded, no chat login or reconnect timer, no shared database handle, no chat home tabs that
 * an earlier test's screens left current, no crash handler that an earlier screen installed
 * JVM-wide. Robolectric runs it before each test in the test's sandbox (named in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
public class FreshState implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		try {
			ChatFixture.logout();
			StubServer.reset();
			Timer t = (Timer) field(XMPPHelper.class, "timer").get(null);
			if (t != null)
				t.cancel();
			field(XMPPHelper.class, "timer").set(null, null);
			field(XMPPHelper.class, "delay").setInt(null, 1000);
			((AtomicInteger) field(MyDB.class, "mOpenCounter").get(null)).set(0);
			field(MyDB.class, "db").set(null, null);
			clear("com.ixronix.myspark.fragment.FriendFragment", "current");
			clear("com.ixronix.myspark.fragment.GroupFragment", "current");
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets a static field to null where its class is already set up in this sandbox; a class not
	 * yet set up holds nothing, and setting it up here, before the main looper, would fail.
	 */
	private void clear(String cls, String name) throws ReflectiveOperationException {
		Class<?> c = Class.forName(cls, false, getClass().getClassLoader());
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		if (!(Boolean) unsafe.getClass().getMethod("shouldBeInitialized", Class.class).invoke(unsafe, c))
			field(c, name).set(null, null);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
