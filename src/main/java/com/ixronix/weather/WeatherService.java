package com.ixronix.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Started at boot: sets a daily alarm (7:00) that sends the weather alert broadcast, on which
 * WeatherReceiver fetches the forecast and shows it.
 */
public class WeatherService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent alert = new Intent("com.ixronix.weather.alert").setPackage(getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, alert, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 7);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
