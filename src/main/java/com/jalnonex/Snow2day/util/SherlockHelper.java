/*
 * Forwards the activity and a screen name to Analytics.logScreenView, which records a view of that
 * screen.
 */
package com.jalnonex.Snow2day.util;

import android.app.Activity;

/**
 * Screen analytics for the list screens.
 */
public class SherlockHelper {

	/**
	 * Logs a view of the given screen.
	 */
	public static void sendAnalytics(Activity activity, String screenName) {
		Analytics.logScreenView(activity, screenName);
	}
}
