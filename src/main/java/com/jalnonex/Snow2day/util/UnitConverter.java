/*
 * Converts measurements between metric and imperial, or Celsius and Fahrenheit, and returns
 * matching unit labels. Each call reads the default SharedPreferences flags PREF_METRICS_ENABLED
 * or PREF_CELSIUS_ENABLED, both defaulting to true, so a changed setting applies from the next
 * call. A value and its label read the same flag, so they stay in step. It also holds
 * density-based dp-to-pixel helpers, decimal rounding and string parse checks.
 */
package com.jalnonex.Snow2day.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jalnonex.Snow2day.R;

public class UnitConverter {

	public static float dipToPixelsFloat(Context context, float dpValue){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
	}
	
	/**
	 * Truncates instead of rounding: at density 1.5, 3 dp gives 4.5 and returns 4.
	 */
	public static int dipToPixels(Context context, float dipValue) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	/**
	 * Rounds half up instead: at density 1.5, 3 gives 4.5 + 0.5 = 5.0 and returns 5.
	 */
	public static int scaleByDensity(int x, Context c)
	{
	    Resources r = c.getResources();
	    float px = x * r.getDisplayMetrics().density;
	    return (int) (long) (px + 0.5f);   
	}

	public static double convertDistanceDouble(double distance, Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			// 30 cm gives 11.81103, rounded to one decimal as 11.8.
			distance = distance * 0.393701; //cm to inches
			distance = roundDecimals(distance,1);
		}
		return distance;
	}


	public static int convertDistanceRounded(float distance, Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return (int) roundDecimals(distance * 0.393701, 0); //cm to inches
		}else{
			// Values below 1 return 0 even though Math.round(0.7) would give 1; 2.5 rounds to 3.
			if(distance < 1){
				return 0;
			}
			return Math.round(distance);
		}
	}

	public static int convertDistanceInt(int distance, Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			// Whole inches: 30 cm gives 11.81 and returns 12.
			distance = (int) roundDecimals(distance * 0.393701,0); //cm to inches
		}
		return distance;
	}
	
	public static int convertToMetricLength(int inches, Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return inches;
		}else{
			// The reverse direction: with metric on, inches become truncated centimeters, so 10
			// gives 25.4 and returns 25.
			return (int)(inches * 2.54);
		}
	}
	
	public static String getSmallDistanceUnit(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return "in";
		}else{
			
			return "cm";
		}
	}
	
	public static float convertSpeedValue(float speedKmH, int decimals, Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		// 100 km/h with one decimal becomes 62.1371, returned as 62.1 mph.
		double factor = (metricsEnabled ? 1 : 0.621371);
		double value = speedKmH * factor;
		value = roundDecimals(value,decimals);
		
		return (float)value;
	}
	
	public static String getSpeedUnit(Context context){
		SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return "mi";
		}else{
			return "km";
		}
	}
	
	public static float convertToMetricDistance(float miles, int decimals, Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return miles;
		}else{
			// 10 miles gives 16.09, returned as 16.
			double kmH = miles * 1.609; 
			return (int) kmH;
		}
	}
	
	public static float convertMillimeters(float millimeters, Context context){
		SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			// 25.4 mm gives 1.0000005, returned as 1.0 in.
			millimeters = (float) roundDecimals(millimeters * 0.0393701,1); //mm to inches
		}
		return millimeters;
	}
	
	public static String getMillimeterUnit(Context context){
		SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return "in";
		}else{
			
			return "mm";	
		}
	}
	
	public static int convertMetersToFeet(int meters, Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			// 1000 m returns 3281 ft.
			return (int) Math.round(meters * 3.281); //metro por 3.281
		}else{
			return meters;
		}
	}

	public static String getDistanceUnitShort(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return "ft.";
		}else{
			return "m.";
		}
	}
	
	public static String getDistanceUnitLabel(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean metricsEnabled = preferences.getBoolean("PREF_METRICS_ENABLED", true);
		if(!metricsEnabled){
			return context.getString(R.string.feets);
		}else{
			return context.getString(R.string.meters);
		}
	}
	
	
	public static int convertTemperature(int degrees, Context context){
		SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
		boolean celsiusEnabled = preferences.getBoolean("PREF_CELSIUS_ENABLED", true);
		if(!celsiusEnabled){
			// degrees * 9 is integer math before dividing by 5.0: 1 gives 33.8 and returns 34; -5
			// gives 23.
			double fahrenheit = degrees * 9 / 5.0 + 32;
			degrees = (int) roundDecimals(fahrenheit,0);
		}
		return degrees;
	}
	
	public static String getDegreeSymbol(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean celsiusEnabled = preferences.getBoolean("PREF_CELSIUS_ENABLED", true);
		// Returns the bare degree sign whatever the setting; getTemperatureUnit adds the letter.
		return "\u00ba";
	}
	
	public static String getTemperatureUnit(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean celsiusEnabled = preferences.getBoolean("PREF_CELSIUS_ENABLED", true);
        if(!celsiusEnabled){
        	return "\u00baF";
        }
        return "\u00baC";
	}
	
	public static boolean isMetricEnabled(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("PREF_METRICS_ENABLED", true);
	}
	
	/**
	 * Math.round rounds halves toward positive infinity, so 118.5 becomes 119 but -9.5 becomes -9.
	 * For example, 11.81103 at one place becomes 118.1103, then 118, then 11.8.
	 */
	private static double roundDecimals(double value, int decimalPlaces){
	    double factor = Math.pow(10,decimalPlaces);
	    double normalizedVal = value * factor;
	    normalizedVal = Math.round(normalizedVal);
	    return normalizedVal / factor;
	}

	/**
	 * Same rounding with an int factor: 3.14159 at two places gives 314.159, then 314, then 3.14.
	 */
	public static Double roundDoubleObject(Double value, int decimalPlaces){
		int factor = (int) Math.pow(10,decimalPlaces);
		return Math.round(value * factor) / (double) factor;
	}
	
	public static boolean isFloat(String input)
	{
	    try
	    {
	        // Accepts forms such as 1e3, NaN and Infinity, and ignores surrounding spaces.
	        Float.parseFloat(input);
	        return true;
	    }
	    catch(NumberFormatException nfe)
	    {
	       return false;
	    }
	}
	
	public static boolean isInteger(String input)
	{
	    try
	    {
	        // Rejects 2.0, surrounding spaces and values beyond the int range such as 3000000000;
	        // a leading + or - is allowed.
	        Integer.parseInt(input);
	        return true;
	    }
	    catch(NumberFormatException nfe)
	    {
	       return false;
	    }
	}


}
