package com.jalnonex.Snow2day.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics tools, useful to avoid repeated lines.
 */
public class Analytics {
	
	/**
	 * Log a new screen view.
	 */
	public static void logScreenView(final Activity activity, final String screenName) {
		// getInstance gets the application context, but the activity itself still goes to
		// setCurrentScreen. The null override keeps the activity's class name.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
		mFirebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
	}
	
	/**
	 * Same as logScreenView, under the name the sign-in and profile screens use.
	 */
	public static void trackScreen(final Activity activity, final String screenName) {
		logScreenView(activity, screenName);
	}
	
	/**
	 * Log an item event.
	 */
	public static void logItemEvent(final Context context, final String event, final String item) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
		mFirebaseAnalytics.logEvent(event, params);
	}
	
	/**
	 * Log a content selection.
	 */
	public static void logContentSelected(final Activity activity, final String item) {
		Bundle params = new Bundle();
		// The ID is the item name with an "id" prefix, so "Weather" becomes "idWeather".
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "id" + item);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
		// Every call is tagged with this fixed content type.
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "opened-service");
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}
}
