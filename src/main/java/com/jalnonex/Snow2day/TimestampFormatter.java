/*
 * Formats dates for display: fixed-pattern date strings from parsed text or milliseconds, relative
 * "ago" labels from localized string resources, and checks for yesterday and for before noon.
 * Relative formatting needs getInstance to have been called with a context first. That call loads
 * the labels into static fields once and keeps the latest context for the numeric-date fallback.
 */
package com.jalnonex.Snow2day;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalnonex.Snow2day.util.AppMessages;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimestampFormatter extends DateUtils {
	
	private static String yesterdayLabel;
	private static String todayLabel;
	private static String justNowLabel;
	private static String minutesAgoLabel;
	private static String hoursAgoLabel;
	private static String daysAgoLabel;
	private static String hourAgoLabel;
	private static String neverLabel;

	/**
	 * One shared instance; the labels load only on the first getInstance call, so a later context
	 * with another locale does not reload them.
	 */
	private static TimestampFormatter instance = null;
	private static Context appContext;
	
	private static final String[] FULL_WEEK_LABELS = new DateFormatSymbols().getWeekdays();
	
	public static String formatApertureDate(String apertureDate){
		AppMessages.log("DateTimeUtiles>getApertureDateFormat() ");
		
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			// If parsing fails, the date stays at the current time, so the result is today's date
			// rather than an error.
			date = formatter.parse(apertureDate);
		} catch (ParseException e) {

			AppMessages.log("Error parseando fecha DateTime from sqlite "+ e.getMessage());
		}
		return TimestampFormatter.formatDate(date.getTime());
		
	}
	
	public static String formatDate (long date){
		 Date dateTime = new Date(date);
	     // Formats in the default time zone, in day/month/year order.
	     DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	     return formatter.format(dateTime); 
		
	}
	
	
	public static TimestampFormatter getInstance(Context context) {
        // Save the context for later reference
        appContext = context;

        // Build the label Strings and store as static members
        if (instance == null) {
            instance = new TimestampFormatter();
            yesterdayLabel = context.getString(R.string.timestamp_yesterday);
            todayLabel = context.getString(R.string.timestamp_today);
            justNowLabel = context.getString(R.string.timestamp_just_now);
            minutesAgoLabel = context.getString(R.string.timestamp_minutes_ago);
            hoursAgoLabel = context.getString(R.string.timestamp_hours_ago);
            daysAgoLabel = context.getString(R.string.timestamp_days_ago);
            hourAgoLabel = context.getString(R.string.timestamp_hour_ago);
            neverLabel = context.getString(R.string.never);		
        }

        return instance;
    }
	
	
	 
	
    /*************************************************
     *
     * Relative timestamp formatting
     *
     *************************************************/

	public String formatRelativeTime (long timestamp){
		
		 AppMessages.log("Long timeDate recibido : " + timestamp);

		 Calendar now = Calendar.getInstance();
     	  Calendar cal = Calendar.getInstance();
     	
     	 // A timestamp of 0 means none was recorded and maps to the never label.
     	 if(timestamp == 0){ // if the device has never been last seen now is used, better to return never...
     		return neverLabel; 
     	 }
     	else{
     		cal.setTimeInMillis(timestamp);
     	}
     	
     	  
     	  long diff = (now.getTimeInMillis()) - cal.getTimeInMillis();
          
     	  // Integer division truncates: 90 minutes gives hoursAgo 1 and minutesAgo 30, and 45
     	  // minutes gives hoursAgo 0 and minutesAgo 45.
     	  long daysAgo = diff/ (1000 * 60 * 60 * 24);
     	  long hoursAgo = diff/(1000*60*60);
     	  long minutesAgo = diff/(1000*60) - (60*hoursAgo);
     	
     	  boolean lastSeenToday = isToday(timestamp);
     	  
     	  boolean lastSeenYesterday =  isYesterday(timestamp);
     	  
     	  // Ages of 1 to 23 hours use the hour labels with the count passed as a long, so 90
     	  // minutes shows as 1 hour.
     	  if((hoursAgo > 0) && (hoursAgo < 24) )
     		{
     		  return (hoursAgo == 1) ? String.format(hourAgoLabel,hoursAgo):String.format(hoursAgoLabel,hoursAgo);
     	}
     	  else if(hoursAgo <= 0){
     		  // Under an hour, or for a future timestamp, positive minutes give the minutes label;
     		  // zero or negative minutes give just now.
     		  if(minutesAgo > 0)
     		  		return String.format(minutesAgoLabel,minutesAgo);
     		  	else
     		  		return justNowLabel; 
     	    
     	  }
     	  else{
     			// Reached only at 24 hours or more, where the calendar-day checks for today and
     			// yesterday come before the day count.
     			if (lastSeenToday){
     				return todayLabel;
     			}
     			else if(lastSeenYesterday){
     				return yesterdayLabel;
     			}
     			else if(daysAgo > 0){
     				return String.format(daysAgoLabel,daysAgo);

     			}
     			
     			else
     				return DateUtils.formatDateTime(appContext, timestamp, FORMAT_NUMERIC_DATE);


     		  
     	  } 
		 
	}
	
	

/*************************************************
 *
 * Date/Time helpers
 *
 *************************************************/

public static boolean isBeforeNoon(){
	
	DateFormat formatter  = new SimpleDateFormat("HH:mm");
	Date today = new Date();
	AppMessages.log(formatter.format(today));
	// Both times are parsed onto the same base day, so only hours and minutes are compared: 12:00
	// gives true and 12:01 gives false.
	Date noon = formatter.parse("12:01", new ParsePosition(0));
	Date timeDate = formatter.parse(formatter.format(today), new ParsePosition(0));
	if(timeDate.before(noon))
		return true;
	return false;
 
}


public static boolean isYesterday(long when) {
    Calendar yesterday = Calendar.getInstance();
    // Subtracting a day also rolls the year back, so on the first day of a year the last day of
    // the previous year matches.
    yesterday.add(Calendar.DAY_OF_MONTH, -1);

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(when);

    return ((yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) &&
            (yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)));
}


/**
 * @return  the date equibalent to today formated to insert on sqlite.
 * */
public static String getTodayDate(){
	
	// Uses the device's default time zone, giving the date in yyyy-MM-dd form.
	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	Date date = new Date();
	
	AppMessages.log("DateTimeUtiles>getTodayDate: "+ formatter.format(date));
	 
	 return formatter.format(date);	
}




}
