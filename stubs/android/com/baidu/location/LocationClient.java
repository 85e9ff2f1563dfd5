package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client: hands on to android.location.LocationManager.
 * start() asks the network provider (and GPS when the option opens it) for updates every scan
 * span, passes the last known fix first, and gives each fix to the registered listeners on
 * the main thread.
 */
public class LocationClient {

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener androidListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		long span = Math.max(option.getScanSpan(), 1000);
		Location last = null;
		List<String> providers = manager.getAllProviders();
		String[] wanted = option.isOpenGps()
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : wanted) {
			if (!providers.contains(provider)) {
				continue;
			}
			try {
				manager.requestLocationUpdates(provider, span, 0, androidListener, Looper.getMainLooper());
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (last != null) {
			final Location first = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					deliver(first);
				}
			});
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(androidListener);
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		BDLocation bd = new BDLocation(location);
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(bd);
		}
	}
}
