/*
 * Holds one resort's weather values as strings, with "NULL" or codes such as "daynoweather" and
 * "winderror" as defaults for values not yet set. The text getters for wind speed and temperatures
 * convert integer strings to the user's units through UnitConverter. They pass other text through
 * unchanged and give "--" when a value is null, blank or "NULL". getDisplayValue picks the minimum
 * or maximum temperature by time of day. The raw weather JSON is kept as a string and parsed into
 * Myweather2Data with Gson on each getWeatherData call.
 */
package com.jalnonex.Snow2day;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jalnonex.Snow2day.objects.myweather2.Myweather2Data;
import com.jalnonex.Snow2day.util.UnitConverter;

public class ResortWeather {
	
    private String dayNote = new String("");
    private String weatherIconCode = new String("");
    private String lightning = new String("");
    /**
     * getWindSpeedText, getMaxTempText and getMinTempText treat the text "NULL", in any case, the
     * same as null or blank.
     */
    private String windGust = new String("NULL");
    private String precipitation = new String("NULL");
    private String dewPoint = new String("NULL");
    private String iconName = new String("NULL");
    private String uvIndex = new String("NULL");
    private String windSpeed = new String("NULL");
    private String minTemp = new String("NULL");
    private String maxTemp = new String("NULL");
    private String humidity = new String("NULL");
    private String windChill = new String("NULL");
    private String isMoon = new String("daynoweather");
    private String dayStatus = new String("daynoweather");
    private String pressure = new String("NULL");
    private int alertLevel = 0;
    
    private String dawn = new String("NULL");
    private String sunrise = new String("NULL");
    private String sunset = new String("NULL");
    private String tide = new String("NULL");
    private String nightNote = new String ("NULL");
    private String nightStatus = new String("daynoweather");
    
    private String windDirection = new String("winderror");
    private String windNote = new String("NULL");
    private String windWeather = new String("winderror");
    
    private String visibility= new String("NULL");
    private String dusk = new String("NULL");
    private String moon = new String("NULL");
    private String moonPhase = new String("daynoweather");
    private String cloudCover = new String("NULL");
    
    private Myweather2Data weatherData;
    
    
    private int windDirectionCode;
    private String windAlert = new String("winderror");
    /**
     * Returned by the text getters for a missing value; getDisplayValue compares against it to
     * spot that case.
     */
    private String emptyValue = "--";
    /**
     * Defaults to an empty JSON object, so getWeatherData can parse before any setWeatherJson
     * call.
     */
    private String weatherJson = "{}";
    
    private boolean daylight;

    /**
     * Whether the conditions have a temperature to show (see getDisplayValue).
     */
    private boolean hasValue;
    
    
    
    

	public void setDayNote(String dayNote) {
		this.dayNote = dayNote;
	}

	public void setWeatherJson(String weatherJsonResult) {
		this.weatherJson = weatherJsonResult;
	}

	public void setAlertLevel(int alertLevel) {
		this.alertLevel = alertLevel;
	}

	public void setDayStatus(String dayStatus) {
		this.dayStatus = dayStatus;
	}

	public void setNightStatus(String nightStatus) {
		this.nightStatus = nightStatus;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setWindNote(String windNote) {
		this.windNote = windNote;
	}

	public void setWindGust(String windGust) {
		this.windGust = windGust;
	}

	public void setWindAlert(String windAlert) {
		this.windAlert = windAlert;
	}

	public void setWindDirectionCode(int windDirectionCode) {
		this.windDirectionCode = windDirectionCode;
	}

	


	public void setIconCode(String iconCode) {
		
	}

	public void setNightNote(String nightNote) {
		this.nightNote = nightNote;
		
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
		
	}

	public void setMinTemp(String minTemp) {
		this.minTemp = minTemp;
		
	}

	public void setMaxTemp(String maxTemp) {
		this.maxTemp = maxTemp;
		
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
		
	}

	public void setUvIndex(String uvIndex) {
		this.uvIndex = uvIndex;
		
	}

	public void setSnowAmount(String snowAmount) {
		
	}

	public void setTideTime(String tideTime) {
		
	}

	public void setTideLevel(String tideLevel) {
		
	}

	public void setSeaTemp(String seaTemp) {
		
	}

	
	public void setAirTempFeel(String airTempFeel) {
		
	}
	
	public void setDewPoint(String dewPoint) {
		
	}
	
 
	public void setRainChance(String rainChance) {
		
	}
	
	public void setDaylight(boolean onOff) {
		
	}

	public void setPressure(String pressure) {
		
	}
	
	
	public void setVisibility(String visibility) {
		
	}

	public void setMoonPhase(String moonPhase) {
		
	}

	public void setCloudCover(String cloudCover) {
	
	}

	/**
	 * Parses weatherJson afresh on every call and keeps the result in weatherData; the "" + prefix
	 * means a null weatherJson reaches Gson as the text "null", never as a null reference.
	 */
	public Myweather2Data getWeatherData() {

	    Gson gson = new Gson();
	    weatherData = gson.fromJson("" + weatherJson,
	            new TypeToken<Myweather2Data>() {
	            }.getType());

		return weatherData;
	}

	/**
	 * Returns "--" for null, blank or "NULL" in any case. A string that UnitConverter.isInteger
	 * accepts is converted with convertSpeedValue mode 0 and truncated to int, and any other text
	 * is returned unchanged, so "calm" stays "calm".
	 */
	public String getWindSpeedText(Context context) {
		String result= emptyValue;
		
		if (windSpeed !=null && windSpeed.trim().length()!=0 && !windSpeed.equalsIgnoreCase("NULL")  )
			if (UnitConverter.isInteger(windSpeed))
				result = (int) UnitConverter.convertSpeedValue(Integer.parseInt(windSpeed), 0, context)+"";
			else
				result = windSpeed;
		
		return result;
	}

	/**
	 * Same checks as getWindSpeedText, but integer strings go through convertTemperature;
	 * getMinTempText below does the same for minTemp.
	 */
	public String getMaxTempText(Context context) {
		String result= emptyValue;
		
		if (maxTemp !=null && maxTemp.trim().length()!=0  && !maxTemp.equalsIgnoreCase("NULL")  )
			if (UnitConverter.isInteger(maxTemp))
				result = UnitConverter.convertTemperature(Integer.parseInt(maxTemp), context)+"";
			else
				result = maxTemp;
		
		return result;
	}
	public String getMinTempText(Context context) {
		String result= emptyValue;
		
		if (minTemp !=null && minTemp.trim().length()!=0 && !minTemp.equalsIgnoreCase("NULL")  )
			if (UnitConverter.isInteger(minTemp))
				result = UnitConverter.convertTemperature(Integer.parseInt(minTemp), context)+"";
			else
				result = minTemp;
		
		return result;
	}
	/**
	 * The temperature shown for the current time of day (lowest before noon, highest after), or
	 * "**" when neither temperature has a value.
	 */
	public String getDisplayValue(Context context) {
		String min = getMinTempText(context);
		String max = getMaxTempText(context);
		if (min.equals(emptyValue) && max.equals(emptyValue))
			return "**";
		// Only both values missing gives "**": a minimum of "--" and a maximum of "5" before noon
		// still returns "--".
		return TimestampFormatter.isBeforeNoon() ? min : max;
	}

	public void setHasValue(boolean hasValue) {
		this.hasValue = hasValue;
	}

	public void setWindChill(String windChill) {
		this.windChill = windChill;
	}

	/**
	 * The argument is stored in dawn; the sunrise field keeps its default.
	 */
	public void setDawn(String sunrise) {
		this.dawn = sunrise;
	}

	/**
	 * The argument is stored in dusk; the sunset field keeps its default.
	 */
	public void setDusk(String sunset) {
		this.dusk = sunset;
		
	}

	/**
	 * The argument is stored in moon.
	 */
	public void setMoon(String moonrise) {
		this.moon = moonrise;
	}

	// Accepted but not stored
	public void setHour(int hour) {
	}

	public void setSource(int source) {
	}

	public void setUpdateTime(String updateTime) {
	}

	public void setSnowChance(String snowChance) {
	}

	public void setIceChance(String iceChance) {
	}

	public void setSeaLevel(String seaLevel) {
	}

	public void setWaveHeight(String waveHeight) {
	}

	public void setFogChance(String fogChance) {
	}

	public void setLabel(String label) {
	}

	public void setSnowDepth(String snowDepth) {
	}

	public void setVisibilityText(String visibilityText) {
	}

	public void setRoadState(String roadState) {
	}

	public void setWaveText(String waveText) {
	}

	public void setWaveDirection(String waveDirection) {
	}

	public void setSwell(String swell) {
	}
}
