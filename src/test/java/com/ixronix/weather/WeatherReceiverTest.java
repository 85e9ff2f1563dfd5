package com.ixronix.weather;

import static com.ixronix.Wait.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherReceiverTest {

	/** The daily 7:00 alarm fetches the city's forecast and shows it as a notification. */
	@Test
	public void morningAlarmShowsTheForecast() throws Exception {
		StubServer.get();
		Application app = RuntimeEnvironment.getApplication();
		// the city as the last forecast kept it, and the weather switched on by the start info
		app.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putString("currentCity", "北京")
				.putBoolean("isweather", true).commit();
		Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		alarm.operation.send();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = waitForValue(() -> shadowOf(nm).getNotification(9295));
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("2 ~ -8℃ 晴", ((TextView) v.findViewById(R.id.tv_temperature)).getText().toString());
		assertEquals("北京", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
	}
}
