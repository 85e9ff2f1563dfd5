package com.ixronix.weather;

/**
 * One day of the forecast WeatherReceiver reads: pictures, temperature range, weather, wind, the
 * date, and for the first day the temperature now.
 */
public class WeatherBean {
	private String daypic;
	private String nightpic;
	private String temperature;
	private String weather;
	private String wind;
	private String date;
	private String currentTemperature;

	public void setDaypic(String daypic) {
		this.daypic = daypic;
	}

	public void setNightpic(String nightpic) {
		this.nightpic = nightpic;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCurrentTemperature(String currentTemperature) {
		this.currentTemperature = currentTemperature;
	}
}
