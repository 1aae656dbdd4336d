package com.jalnonex.Snow2day;

public interface  AppConstants {
	/**
	 * The boxed Float values are unboxed at class load, so these are plain float constants.
	 */
	public static final float markerSize = new Float(110);
	public static final float markerAlpha = new Float(0.5);

	public static final String devicesUrl = new String("https://resorts.example/devices");
	
	
	//Database Files
	public static final String databasePath = new String("data/data/com.jalnonex.Snow2day/DatabasesService/");
	public static final String programFilesPath = new String("/program_files/");

	/**
	 * The app's one server setting: the system property "snow2day.server", a base URL such as
	 * "http://127.0.0.1:8080". When it is set, the scheme and host of every address the app calls
	 * are replaced by it (the path and query stay); when it is not, addresses are used as written.
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty("snow2day.server");
		if (base == null || base.isEmpty() || url == null) return url;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*").matcher(url);
		return m.find() ? base.replaceAll("/+$", "") + url.substring(m.end()) : url;
	}


}
