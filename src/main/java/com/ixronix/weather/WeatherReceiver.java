/*
 * Receives the weather alert broadcast and, when a current city is set and weather is switched on,
 * fetches a forecast over HTTP and shows it as a notification. getData queries by city. A reply
 * whose error field is not "0" hands off to getDataByDistrict, and a failed or null reply falls
 * back to the last reply cached in the "weather" file. Every path ends in jsonParse, which
 * recaches the reply, fills wlist and passes it to setUpNotification. The context and params
 * fields are set in onReceive and read by every later step, including the network callbacks.
 */
package com.ixronix.weather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherReceiver extends BroadcastReceiver {
	private Context context;
	public static final String WEATHER_ACTION = "com.ixronix.weather.alert";
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private ParamMng params;

	/**
	 * Parsed forecast entries. jsonParse appends to this list without clearing it, and
	 * setUpNotification reads only the first entry.
	 */
	private ArrayList<WeatherBean> wlist = new ArrayList<WeatherBean>();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// params is rebuilt on every broadcast, before the action check, because the query and the
		// notification both read the stored city from it.
		params = new ParamMng(context);
		params.init();
		if (WEATHER_ACTION.equals(intent.getAction())) {
			Log.v("WeatherReceiver", "alert  " + StringUtil.getTime("mm:ss"));
			// A request is made only when there is a non-empty current city and the weather flag
			// is on; otherwise the broadcast does nothing.
			if (!StringUtil.isEmpty(params.getCurrentCity())&&params.getIsWeather()) {
				getData();
			}
		}

	}

	// 设置通知栏提醒
	@SuppressWarnings("deprecation")
	private void setUpNotification(ArrayList<WeatherBean> wlist) {
		// A null or empty list returns early and leaves any earlier notification in place.
		if(wlist == null || wlist.size() == 0)
			return;
		// Only the first entry is shown, which is the first element of the reply's weather_data
		// array.
		WeatherBean wb = wlist.get(0);

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// weather_notification_view.xml 是自定义的布局文件
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.weather_notification_view);
		contentView.setTextViewText(R.id.tv_desc, "示例公司天气预报");
		contentView.setTextViewText(R.id.tv_temperature, wb.getTemperature()
				+ " " + wb.getWeather());
		contentView.setTextViewText(R.id.tv_city, params.getCurrentCity());
		// The time shown is when the notification was built, not a time taken from the reply.
		contentView.setTextViewText(R.id.tv_date, StringUtil.getTime("HH:mm"));

		// Tapping the notification opens ContactsPlusActivity, and auto-cancel removes the
		// notification on that tap.
		Intent intent = new Intent(context, ContactsPlusActivity.class);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_contactsplus)
				.setContentTitle("示例公司天气预报")
				.setContentText("示例公司天气预报")
				.setTicker("示例公司天气预报").setAutoCancel(true)
				.setContent(contentView).setOngoing(false)
				.setContentIntent(pintent);
		// The fixed id passed to notify below means each new forecast replaces the previous
		// notification instead of adding another.
		mNotification = mBuilder.build();
		
		// 通知
		mNotificationManager.notify(9295, mNotification);
	}

	// 调用网络接口按区县获取天气信息
	private void getDataByDistrict() {
		// This unencoded URL survives only if UTF-8 encoding throws. Otherwise it is rebuilt below
		// with the district percent-encoded.
		String url = "http://api.map.baidu.com/telematics/v3/weather?location="
				+ params.getDistrict()
				+ "&output=json&ak=YOUR_BAIDU_AK&coord_type=bd09ll";
		try {
			url = "http://api.map.baidu.com/telematics/v3/weather?location="
					+ URLEncoder.encode(params.getDistrict(), "UTF-8");
			url = url
					+ "&output=json&ak=YOUR_BAIDU_AK&coord_type=bd09ll";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		MyNetProcess netInfo = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

					// Unlike the city query, a reply with a non-"0" error ends here, with no
					// further fallback.
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess && object != null) {
							Log.v("weather object-->", object.toString());
							try {
								JSONObject json = new JSONObject(
										object.toString());
								// The reply is parsed here only to read error, and jsonParse
								// parses it again.
								if ("0".equals(json.optString("error"))) {
									jsonParse(object.toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// On failure or a null reply, the last cached reply is parsed instead,
							// so the notification can still show an older forecast.
							try {
								String str = StringUtil.readFile("weather",
										context);
								if (!StringUtil.isEmpty(str)) {
									jsonParse(str);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
		netInfo.doGet(url, context);

	}

	private void getData() {
		// Same URL building as getDataByDistrict, but keyed on the stored current city.
		String url = "http://api.map.baidu.com/telematics/v3/weather?location="
				+ params.getCurrentCity()
				+ "&output=json&ak=YOUR_BAIDU_AK&coord_type=bd09ll";
		try {
			url = "http://api.map.baidu.com/telematics/v3/weather?location="
					+ URLEncoder.encode(params.getCurrentCity(), "UTF-8");
			url = url
					+ "&output=json&ak=YOUR_BAIDU_AK&coord_type=bd09ll";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		MyNetProcess netInfo = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess && object != null) {
							Log.v("weather object-->", object.toString());
							try {
								JSONObject json = new JSONObject(
										object.toString());
								// A non-"0" error from the city query retries once by district.
								if ("0".equals(json.optString("error"))) {
									jsonParse(object.toString());
								} else{
									getDataByDistrict();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Same cache fallback as in getDataByDistrict.
							try {
								String str = StringUtil.readFile("weather",
										context);
								if (!StringUtil.isEmpty(str)) {
									jsonParse(str);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
		netInfo.doGet(url, context);

	}

	private void jsonParse(String str) {
		try {
			JSONObject json = new JSONObject(str);
			// The error check is repeated because cached text also enters here. The text is
			// written to the cache only after it passes, so a cached reply is rewritten on each
			// fallback.
			if ("0".equals(json.optString("error"))) {
				StringUtil.writeFile("weather", str, context);
				// Only the first result is used. Its weather_data array holds one object per
				// forecast day.
				JSONArray results = new JSONArray(json.optString("results"));
				JSONObject temp = new JSONObject(results.optJSONObject(0)
						.toString());
				JSONArray weather = new JSONArray(
						temp.optString("weather_data"));
				// The city name from the reply overwrites the stored current city, and later
				// alerts query by that name.
				params.setCurrentCity(temp.optString("currentCity"));
				for (int i = 0; i < weather.length(); i++) {
					JSONObject j = weather.optJSONObject(i);
					WeatherBean wb = new WeatherBean();
					wb.setDaypic(j.optString("dayPictureUrl"));
					wb.setNightpic(j.optString("nightPictureUrl"));
					wb.setTemperature(j.optString("temperature"));
					wb.setWeather(j.optString("weather"));
					wb.setWind(j.optString("wind"));
					// For the first day, the date string is split on spaces. For example, "A B
					// (实时：20℃)" gives ss[0] "A" as the date, and ss[2] stripped of the bracket
					// text gives "20℃" as the current temperature. With fewer than three parts,
					// the current temperature stays empty.
					if (i == 0) {
						String[] ss = j.optString("date").split(" ");
						wb.setDate(ss[0] + "");
						String s = ss.length > 2 ? ss[2].replace("(实时：", "").replace(")", "") : "";
						wb.setCurrentTemperature(s + "");
					} else {
						wb.setDate(j.optString("date") + "");
						wb.setCurrentTemperature("");
					}
					wlist.add(wb);
				}
				// Called only after the whole array is read. A JSONException partway through skips
				// the notification.
				setUpNotification(wlist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
