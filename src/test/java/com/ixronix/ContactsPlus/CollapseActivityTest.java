package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import com.ixronix.dhjgjt.R;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CollapseActivityTest {
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	/** A crash in a screen's thread opens the crash screen, which sends the trace to the server and stays until 重新启动 reopens the main screen. */
	@Test
	public void crashOpensTheCrashScreenWhichReportsIt() throws Exception {
		StubServer server = StubServer.get();
		Application app = RuntimeEnvironment.getApplication();
		StartSteps.loggedIn(app);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("存储空间不足");
		});
		worker.start();
		worker.join();

		Intent crash = shadowOf(welcome).getNextStartedActivity();
		assertEquals(CollapseActivity.class.getName(), crash.getComponent().getClassName());
		assertTrue(crash.getStringExtra("ex").contains("IllegalStateException: 存储空间不足"));
		assertTrue(welcome.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		CollapseActivity collapse = Robolectric.buildActivity(CollapseActivity.class, crash).setup().get();
		assertFalse(collapse.isFinishing());
		collapse.findViewById(R.id.collapse_restart).performClick();
		assertEquals(ContactsPlusActivity.class.getName(),
				shadowOf(collapse).getNextStartedActivity().getComponent().getClassName());
		String report = waitForValue(() -> {
			synchronized (server.store) {
				for (Map<String, String> r : server.store.find("requests", "key", "BaseQuestServ:SET_YJFK"))
					if (r.get("params").contains("存储空间不足"))
						return r.get("params");
			}
			return null;
		});
		assertTrue(report, report.contains("SJHM=" + StartSteps.PHONE)
				&& report.contains("@android "));
	}
}
