/*
 * Stores a snow amount together with the number of days it covers, starting at zero over one day.
 */
package com.jalnonex.Snow2day.objects.myweather2;

public class ForecastSnow {

	private int totalDays = 1;
	private float cms = 0;

	public float getCms() {
		return cms;
	}

	public int getTotalDays() {
		return totalDays;
	}

	public void setCms(float cms) {
		this.cms = cms;
	}

	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}

}
