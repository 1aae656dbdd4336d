/*
 * Groups the readings for one area of a forecast: wind and weather icon names, wind speed and
 * temperature kept as strings, and snow amount as a float. Defaults are empty icons, "0" strings
 * and zero snow, so no getter returns null until a setter stores one.
 */
package com.jalnonex.Snow2day.objects.myweather2;

public class DataArea {
	
	private String  wind_icon = "";
	private String  wind_speed = "0";
	private String  weather_icon = "";
	private String  temp = "0";
	private float  cmsSnow = 0 ;
	public float getCmsSnow() {
		return cmsSnow;
	}
	public String getTemp() {
		return temp;
	}
	public String getWeather_icon() {
		return weather_icon;
	}
	public String getWind_icon() {
		return wind_icon;
	}
	public String getWind_speed() {
		return wind_speed;
	}
	public void setCmsSnow(float cmsSnow) {
		this.cmsSnow = cmsSnow;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public void setWeather_icon(String weather_icon) {
		this.weather_icon = weather_icon;
	}
	public void setWind_icon(String wind_icon) {
		this.wind_icon = wind_icon;
	}
	public void setWind_speed(String wind_speed) {
		this.wind_speed = wind_speed;
	}

}
