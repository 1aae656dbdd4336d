/*
 * Top-level container holding a list of Day entries and a list of ForecastSnow totals. Both lists
 * start empty, and the getters hand back the stored lists themselves, so callers add to them
 * directly.
 */
package com.jalnonex.Snow2day.objects.myweather2;

import java.util.ArrayList;

public class Myweather2Data {
	
	private ArrayList<ForecastSnow> forecastsSnow =  new ArrayList<ForecastSnow>();
	private ArrayList<Day> data = new ArrayList<Day>();
	public ArrayList<Day> getData() {
		return data;
	}
	public ArrayList<ForecastSnow> getForecastsSnow() {
		return forecastsSnow;
	}
	public void setData(ArrayList<Day> data) {
		this.data = data;
	}
	public void setForecastsSnow(ArrayList<ForecastSnow> forecastsSnow) {
		this.forecastsSnow = forecastsSnow;
	}

}
