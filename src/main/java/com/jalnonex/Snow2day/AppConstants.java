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


}
