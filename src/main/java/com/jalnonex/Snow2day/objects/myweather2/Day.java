/*
 * Pairs a day label with its Data; both start non-null, as an empty label and a fresh Data.
 */
package com.jalnonex.Snow2day.objects.myweather2;

public class Day {

	private String day = "";
	private Data  data = new Data();

	public Data getData() {
		return data;
	}

	public String getDay() {
		return day;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setDay(String day) {
		this.day = day;
	}

}
