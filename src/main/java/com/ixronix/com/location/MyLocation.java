/*
 * Wraps the system LocationManager so location fixes reach one callback. A constructor that starts
 * updates registers the same LocationListener with both the network and GPS providers, plus a GPS
 * status listener. onLocationChanged calls the callback without a null check, so set it through
 * the chained setOnCompleteLocation right after construction. removeListener unregisters both
 * listeners. isGpsEnable and checkGPS look up their own manager, so they work whether or not
 * updates were started.
 */
package com.ixronix.com.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;

/**
 * 封装了定位的基本方法
 * 
 *
 */
public class MyLocation {
	private Context context;
	/**
	 * Fetched only when updates are started; it stays null when the two-argument constructor gets
	 * false, which removeListener checks for.
	 */
	private LocationManager loctionManager;
	private String TAG = "GPS";

	/**
	 * Receives every fix; only a non-null argument to setOnCompleteLocation replaces it.
	 */
	private OnCompleteLocation loclistener;

	public MyLocation(Context c)
	{
		context = c;
		String serviceName = Context.LOCATION_SERVICE;
		loctionManager = (LocationManager) c.getSystemService(serviceName);

		loctionManager.getBestProvider(getCriteria(), true);
		loctionManager.addGpsStatusListener(listener);

		// The minimum interval is 1000 ms and the minimum distance 0 m, so updates are limited by
		// time alone. Both providers share mlocationListener, so the callback can get fixes from
		// either source, interleaved.
		loctionManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mlocationListener);
		loctionManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mlocationListener);
	}

	/**
	 * With start false only the context is kept: no manager is fetched and no listener is
	 * registered.
	 */
	public MyLocation(Context c, boolean start) {
		context = c;
		if (start) {
			String serviceName = Context.LOCATION_SERVICE;
			loctionManager = (LocationManager) c.getSystemService(serviceName);

			loctionManager.getBestProvider(getCriteria(), true);
			loctionManager.addGpsStatusListener(listener);

			loctionManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mlocationListener);
			loctionManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mlocationListener);
		}
	}

	public void start()
	{
	}

	/**
	 * 检查GPS是否开启
	 */
	public boolean isGpsEnable() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 弹出dialog,提示打开GPS
	 */
	public void checkGPS()
	{
		boolean gpsFlag = isGpsEnable();
		if (!gpsFlag) {
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("系统提示").setMessage("请打开GPS，否则无法准确定位")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							// The positive button opens the system location source settings; the
							// negative button only dismisses the dialog.
							Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(callGPSSettingIntent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{

						}
					}).create();
			dialog.show();
		}
	}

	public void removeListener()
	{
		if (loctionManager != null)
		{
			loctionManager.removeGpsStatusListener(listener);
			loctionManager.removeUpdates(mlocationListener);
		}
	}

	/**
	 * 返回查询条件
	 */
	private Criteria getCriteria()
	{
		// Asks for fine accuracy at low power, with cost allowed and no speed, bearing or
		// altitude. It is used only by the getBestProvider calls in the constructors.
		Criteria criteria = new Criteria();
		// 设置定位精确度	通常设置为高精度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(true);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * On a satellite status event it reads the current GpsStatus and walks its satellites. On the
	 * first fix it logs, shows a long toast and calls start(). Engine start and stop events are
	 * only logged.
	 */
	GpsStatus.Listener listener = new GpsStatus.Listener()
	{

		public void onGpsStatusChanged(int event)
		{
			switch (event)
			{
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					GpsStatus gpsstatus = loctionManager.getGpsStatus(null);
					int maxStallite = gpsstatus.getMaxSatellites();
					Iterator<GpsSatellite> iters = gpsstatus.getSatellites().iterator();
					int count = 0;
					while (iters.hasNext() && count <= maxStallite)
					{
						GpsSatellite s = iters.next();
						count++;
					}

					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					Log.i(TAG, "第一次定位");
					Toast.makeText(context, "定位成功！！", Toast.LENGTH_LONG).show();
					start();
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					Log.i(TAG, "定位启动");
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					Log.i(TAG, "定位结束");
					break;
			}
		}
	};

	// 定位监听
	private LocationListener mlocationListener = new LocationListener()
	{

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Log.v("loc listener:", "onStatusChanged");
		}

		public void onProviderEnabled(String provider)
		{
			Log.v("loc listener:", "onProviderEnabled" + "   " + provider);
		}

		public void onProviderDisabled(String provider)
		{
			Log.v("loc listener:", "onProviderDisabled" + "   " + provider);
			System.out.println("onProviderDisabled" + "   " + provider);
		}

		public void onLocationChanged(Location location)
		{
			Log.v("loc listener:", "onLocationChanged");
			Log.v("location", location.getLatitude() + "  " + location.getLongitude() + "  " + location.getTime() + "   " + "---");

			if (location != null)
			{
				loclistener.onComplete(location);
			}
		}
	};

	// 设置位置监听
	public MyLocation setOnCompleteLocation(OnCompleteLocation l)
	{
		// A null argument is ignored and the previous callback is kept; returning this lets the
		// call chain onto the constructor.
		if (l != null)
		{
			loclistener = l;
		}
		return this;
	}

	// 定位完成接口
	public interface OnCompleteLocation
	{
		public void onComplete(Location location);
	}

}
