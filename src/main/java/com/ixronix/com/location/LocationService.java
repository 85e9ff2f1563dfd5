package com.ixronix.com.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client (held by FBReaderApplication): screens set its option, register
 * a listener, start it and stop it again.
 */
public class LocationService {

	private LocationClient client;
	private LocationClientOption option;

	public LocationService(Context context) {
		client = new LocationClient(context.getApplicationContext());
		option = getDefaultLocationClientOption();
		client.setLocOption(option);
	}

	/** A fresh default option: Baidu coordinates, a fix every 3 s, network and GPS. */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption opt = new LocationClientOption();
		opt.setCoorType(Utils.CoorType_BD09LL);
		opt.setScanSpan(3000);
		opt.setOpenGps(true);
		return opt;
	}

	public void setLocationOption(LocationClientOption opt) {
		if (opt != null) {
			if (client.isStarted()) {
				client.stop();
			}
			option = opt;
			client.setLocOption(opt);
		}
	}

	public LocationClientOption getOption() {
		return option;
	}

	public void registerListener(BDLocationListener listener) {
		if (listener != null) {
			client.registerLocationListener(listener);
		}
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public LocationClient getClient() {
		return client;
	}

	public void start() {
		if (!client.isStarted()) {
			client.start();
		}
	}

	public void stop() {
		if (client.isStarted()) {
			client.stop();
		}
	}
}
