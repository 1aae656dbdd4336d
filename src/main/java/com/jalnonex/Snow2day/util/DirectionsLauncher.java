/*
 * Finds the user's position and opens driving directions from it to a fixed destination through a
 * Google Maps URL. findCurrentLocation first scans every provider's last known fix and keeps the
 * most accurate one. If none qualifies, it needs GPS enabled; it registers LocationUpdater and
 * shows a cancellable searching dialog. Either a usable fix on that path or the listener's first
 * fix sets currentLocation and calls launchDirections. currentLocation, dialog and locationManager
 * are shared between those paths, and launchDirections needs currentLocation set first.
 */
package com.jalnonex.Snow2day.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.location.LocationFetcher;
import com.jalnonex.Snow2day.screens.ScreenResort;

import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class DirectionsLauncher {
	
	/**
	 * Read once from PREF_ANIM_ENABLED (default true) when constructed, so a later change to the
	 * setting does not affect this instance.
	 */
	private final boolean animationEnabled;
	private final Context context;
	private final Location destination;
	/**
	 * Set either by the provider scan, by GPS's last known fix, or by the listener;
	 * launchDirections reads it.
	 */
	private Location currentLocation;
	private LocationManager locationManager;
	private LocationUpdater locationListener;
	/**
	 * Created only when no cached fix is found; the listener and the Cancel button both dismiss
	 * it.
	 */
	private PrettyDialog dialog;
	private final SharedPreferences preferences;
	private Location bestLocation;
	
	public DirectionsLauncher(Context context,Location destination){
		this.context = context;
		this.destination = destination;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		animationEnabled= preferences.getBoolean("PREF_ANIM_ENABLED", true);
	}
	
	public void findCurrentLocation(){
		
		AppMessages.log("HowArrive");
		
		locationListener = new LocationUpdater();
		
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);    
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Criteria for choosing the provider that updates are requested from: fine accuracy,
		// medium power, cost allowed. Passing false to getBestProvider also considers disabled
		// providers.
		Criteria crta = new Criteria();
		crta.setAccuracy(Criteria.ACCURACY_FINE);

		crta.setAltitudeRequired(false);
		crta.setBearingRequired(false);
		crta.setCostAllowed(true);
		crta.setPowerRequirement(Criteria.POWER_MEDIUM);
		locationManager.getBestProvider(crta, true);
		String best= locationManager.getBestProvider(crta, false);
		
		List<String> providersStrings = locationManager.getAllProviders();
	    Location bestLocation = null;
	    float minLocAccuracy = 200.0f;// minimum accuracy to start with
	    long bestTimeToLocation = 0;
	    
	    for (String provider: providersStrings) {
	        AppMessages.log("Provider a checkear.. >"+provider);
	    	Location l = locationManager.getLastKnownLocation(provider);
	        if (l != null) {
	        	float locAccuracy = l.getAccuracy();
	        	long locTime = l.getTime();
	        	// Only a fix with a positive time and an accuracy in meters below the best so far
	        	// (starting at 200) is kept. For example, fixes of 150 m and then 40 m leave the
	        	// 40 m fix, and a 250 m fix is never picked.
	        	if ((locTime > 0) && (locAccuracy < minLocAccuracy)) {
		           bestLocation = l;
		           minLocAccuracy = locAccuracy;
		        } else if (locTime < 0 && (minLocAccuracy == Float.MAX_VALUE) && (locTime > bestTimeToLocation)) {
		           bestLocation = l;
		    	} else {
		    		continue;
		    	}
		    	bestTimeToLocation = locTime;
	        }
	    }
	    
	    this.bestLocation = bestLocation;
	    
	    if(bestLocation != null){
			currentLocation = bestLocation;
		
	    }else{
	    	// Without a cached fix, GPS must be on; otherwise the user gets the GPS-disabled
	    	// dialog and nothing is launched.
	    	boolean isGPSEnabled=this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    	if(!isGPSEnabled){
	    		
	    		LocationFetcher.showGpsDisabledDialog(context, false);
	    		return;
	    	}
	    	
	    	// Requests updates at most every 400 ms with no minimum distance. The listener launches
	    	// directions from the first fix it gets.
	    	this.locationManager.requestLocationUpdates(best, 400, 0, locationListener);
			// If GPS has a last known fix, directions launch at once and the updates are stopped;
			// if not, the method returns with the dialog showing and the listener finishes the
			// job.
			currentLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			dialog = new PrettyDialog(new ContextThemeWrapper(context, R.style.CustomThemeModal));
			dialog.setMessage(context.getString(R.string.location_searching_text));
			dialog.setIcon(R.drawable.ic_s2d_med);
			// Cancel removes the listener and closes the searching dialog.
			dialog.addButton(context.getString(R.string.button_cancel), R.color.pdlg_color_white,R.color.pdlg_color_gray, new PrettyDialogCallback() {
				@Override
				public void onClick() {
					DirectionsLauncher.this.locationManager.removeUpdates(locationListener);
					dialog.dismiss();
				}
			});
			
			dialog.show();
			
			
			if(currentLocation == null){
				return;
			}
			this.locationManager.removeUpdates(locationListener);
			dialog.dismiss();
			
			AppMessages.log("Location Found  ");
	    }
	    
		launchDirections();
		
	}
	
	/**
	 * Needs a non-null currentLocation and destination. Coordinates go into the URL as Java's
	 * double text; for example, 46.5,7.9 to 46.6,8.0 gives
	 * saddr=46.5,7.9&daddr=46.6,8.0&mode=driving.
	 */
	public void launchDirections(){
		double sourceLatitude = currentLocation.getLatitude();
		double sourceLongitude = currentLocation.getLongitude();
		double destLatitude = destination.getLatitude();
		double destLongitude = destination.getLongitude();
	 
		AppMessages.log("## Current Latitude : "+sourceLatitude);
		AppMessages.log("## Current Longitude : "+sourceLongitude);
		AppMessages.log("## Destination Lat : "+destLatitude);
		AppMessages.log("## Destination Lon : "+destLongitude);
	 
		// Set before the maps intent starts, so ScreenResort sees the flag when this app is left.
		ScreenResort.launchedExternalApp = true;
		String strUri = "http://maps.google.com/maps?" + "saddr="+sourceLatitude+","+sourceLongitude+ "&daddr="+destLatitude+","+destLongitude+"&mode=driving";

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(strUri));
		context.startActivity(intent); 
		
		// The cast requires the context to be an Activity whenever animation is enabled.
		if (animationEnabled) {
			((Activity) context).overridePendingTransition(R.anim.activ1_slide_left,
					R.anim.activ2_slide_left);
		}
	}


	/**
	 * Takes the first non-null fix as currentLocation, stops the updates, closes the searching
	 * dialog and launches directions. Provider and status callbacks are ignored.
	 */
	private class LocationUpdater implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			AppMessages.log("OnLocationChanged");
			if(location != null){
				currentLocation = location;
				AppMessages.log("## LEIDA en MyLocationListener --> Lat: "+currentLocation.getLatitude()+" Long: "+currentLocation.getLongitude());
				// Removing itself before launching keeps later fixes from opening directions
				// again.
				locationManager.removeUpdates(this);
				dialog.dismiss();
				launchDirections();
			}
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}
}
