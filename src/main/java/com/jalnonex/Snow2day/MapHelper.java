/*
 * Places resort markers on a Google map and drives their custom info windows. showFavoriteMarkers
 * stores the map, then showAtLoadedMap runs showMarkers at once or from the map's load callback.
 * showMarkers installs InfoWindowHandler, resets markersByResort, picks the most accurate last
 * known device location, rewrites each resort's distance from it, and then rebuilds the markers
 * through updateMarkers. markersByResort, keyed by marker id, is the shared state that lets
 * InfoWindowHandler find the resort behind a tapped marker, and tapping an open window starts the
 * resort screen. A button toggles the normal and hybrid map types and saves the choice in shared
 * preferences.
 */
package com.jalnonex.Snow2day;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.screens.ScreenResort;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.jalnonex.Snow2day.util.ViewHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MapHelper {
	
	private Context context;
	
	/**
	 * Static, so every MapHelper instance shares it; each showFavoriteMarkers call rebinds it to
	 * the button of the current activity.
	 */
	static ImageButton mapTypeButton;
	
	/**
	 * Area around every marker added by the last updateMarkers call that had at least one resort;
	 * centerMarkers animates the camera to fit it.
	 */
	LatLngBounds bounds;

	BitmapFactory.Options decodeOptions;

	/**
	 * The context must be an Activity, since it is cast to one here, in InfoWindowHandler and in
	 * getInfoWindow.
	 */
	public MapHelper(Context context) {
		this.context = context;
		new NetworkChecker(context);
		
		 activity = (Activity) context;
		 // The application object must be a Snow2dayApp, or this cast throws ClassCastException.
		 Snow2dayApp appContext = (Snow2dayApp) activity.getApplicationContext();

		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inJustDecodeBounds = false;
		// RGB_565 stores each pixel in two bytes instead of the four of ARGB_8888 and has no alpha
		// channel.
		this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		this.decodeOptions.inDither = true;

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read once here, so a later change to PREF_ANIM_ENABLED only affects instances built
		// afterwards; the flag controls the slide transition when an info window is tapped.
		this.animationEnabled = this.prefs.getBoolean("PREF_ANIM_ENABLED",	true);
		
		
		// Markers are drawn only once the map has reported loading; showAtLoadedMap checks this
		// flag and the load callback sets it.
		this.mapLoaded = false;
	}
	
	

	/**
	 * Changes the list in place, so the caller's resorts carry the new distances into
	 * updateMarkers and the info window texts.
	 */
	private void updateDistances(Location location,ArrayList<Resort> resorts){
		
		DatabaseHelper databaseHelper = new DatabaseHelper("datos_estaticos.db");
		for (int i = 0; i<resorts.size();i++){
			Resort resort = resorts.get(i);
			
			// distanceTo gives metres, rounded here to one decimal kilometre: 12345 m / 1000 =
			// 12.345, times 10 = 123.45, Math.round gives 123, and divided by 10 gives 12.3.
			double kilometers = Math.round((location.distanceTo(databaseHelper.getResortLocation(resort.index)) /  1000.0F) * 10.0) / 10.0;
			
			AppMessages.log("DISTANCE EN FLOAT : "+kilometers);
			
			resort.distance = UnitConverter.convertSpeedValue((float)kilometers, 1, context);
			
			resorts.set(i, resort);
		}
		
	}
	/**
	 * Marker whose info window getInfoWindow last built.
	 */
	Marker selectedMarker;
	/**
	 * Best provider for the criteria, enabled or not; it is only logged.
	 */
	String provider;
	
	/**
	 * Result of findBestLocation: the chosen last known fix, or null when no provider has one that
	 * qualifies.
	 */
	Location lastLocation;
	
	/**
	 * Checks the last known fix of every provider, enabled or not, and keeps the one with a
	 * positive timestamp and the smallest accuracy radius. For example, fixes at 80 m and 15 m end
	 * with the 15 m fix, whatever order the providers come in.
	 */
	private void findBestLocation(){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		String proveedorGPS = locationManager.getBestProvider(criteria, true);
		// With enabledOnly false, getBestProvider may name a provider that is currently switched
		// off.
		String proveedorRed = locationManager.getBestProvider(criteria, false);
		provider = proveedorRed;
		
		List<String> providers = locationManager.getAllProviders();
		// Accuracy is a radius in metres, and a fix must be strictly below this value. A fix at
		// 200 m or worse is never picked, so lastLocation stays null if no provider does better.
		float precision = 200;
		lastLocation = null;
		long tiempo = 0;
		for (String provider : providers) 
		{
		AppMessages.log("Provider a checkear.. >" + provider);
		Location l = locationManager.getLastKnownLocation(provider);
		if (l != null) 
		{
		float accuracy = l.getAccuracy();
		long time = l.getTime();
		
		//(si tiene fecha válida y mejor precisión)
		if (time > 0 && accuracy < precision) 
		{
		lastLocation = l;
		precision = accuracy;
		tiempo = time;
		}
		else if (time < 0 && precision == Float.MAX_VALUE && time > tiempo) 
		{
		lastLocation = l;
		tiempo = time;
		}
		}
		}
		
		if (lastLocation != null) {
			double lon = lastLocation.getLongitude();
			double lat = lastLocation.getLatitude();
			AppMessages.log("Provider elegido >" + this.provider);
			AppMessages.log("Longitud obtenida >" + lon);
			AppMessages.log("Latitud obtenida >" + lat);
			} 
		else
		{
			AppMessages.log("No se ha podido obtener provider!");
		}
		
	}
	
	/**
	 * Width of the default display in pixels: getSize on API levels above 11, the older getWidth
	 * otherwise. getScreenHeight below does the same for the height.
	 */
	public static int getScreenWidth(Context context) {
		int columnWidth;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		final Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT > 11) { // 11 Honeycomb 3.0
			Point point = new Point();
			display.getSize(point);
			columnWidth = point.x;
		} else {
			columnWidth = display.getWidth();
		}
		return columnWidth;
	}
	
	

	public static int getScreenHeight(Context context) {
		int columnHeight;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		final Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT > 11) { // 11 Honeycomb 3.0

			Point point = new Point();
			display.getSize(point);
			columnHeight = point.y;
		} else {
			columnHeight = display.getHeight();
		}
		return columnHeight;
	}
	
	/**
	 * Fits bounds into a box of 80% of the screen width and 60% of its height, with 60 pixels of
	 * padding; a 1080 x 1920 screen gives 864 x 1152.
	 */
	public void centerMarkers(GoogleMap map){
		
		int width = getScreenWidth(context);
		float height = getScreenHeight(context) * 0.6F;
		float boundsWidth = width * 0.8F;
		// Any exception from building or running the camera update is only logged, and the camera
		// stays where it was.
		try{
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,Math.round(boundsWidth),Math.round(height), 60));
		}
		catch(Exception e){
			AppMessages.log("Error CentrarMarkers "+e.getMessage());
			
		}
	}
	
	/**
	 * Map from the last showFavoriteMarkers call; showMarkers, showAtLoadedMap and the map-type
	 * button all act on it.
	 */
	GoogleMap map ;
	private Activity activity;
	
	
	/**
	 * Centres on target at once, then animates the zoom over 2000 ms; zoomTo keeps the centre, so
	 * the zoom happens around target.
	 */
	public void moveCamera(GoogleMap map, LatLng target, int zoom){
	
	   CameraUpdate center=CameraUpdateFactory.newLatLng(target);
       CameraUpdate zoomCam=CameraUpdateFactory.zoomTo(zoom);

       map.moveCamera(center);
       map.animateCamera(zoomCam, 2000, null);
		
	}

	/**
	 * Builds the info window for a resort marker and loads the resort's first photo through
	 * Universal Image Loader, reopening the window when the image arrives.
	 */
	public class InfoWindowHandler implements GoogleMap.InfoWindowAdapter {

		com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		Drawable mDefaultBackground;
		com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions ;

		/**
		 * The no_feed drawable shows while loading, for an empty URL and on failure; images are
		 * cached in memory and on disk.
		 */
		public InfoWindowHandler() {
			com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
			mDefaultBackground =  ((Activity) context).getResources().getDrawable(
					R.drawable.no_feed);
			optionsBuilder.cacheInMemory(true);
			optionsBuilder.cacheOnDisk(true);
			optionsBuilder.considerExifParams(true);
			optionsBuilder.showImageForEmptyUri(mDefaultBackground);
			optionsBuilder.showImageOnFail(mDefaultBackground);
			optionsBuilder.showImageOnLoading(mDefaultBackground);
		 	displayOptions = optionsBuilder.build();
		
		}

		/**
		 * Callers must pass a resort whose photos[0] is non-null. getInfoWindow checks this first.
		 */
		private void fillInfoWindow(Resort resort, final Marker marker,
				View view) 
		{
			ImageView foto = (ImageView) view.findViewById(R.id.camFavMapa);
			String url = resort.photos[0].getImageUrl();


			// Refreshes the info window once the photo has been loaded
			imageLoader.displayImage(url, foto, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View loadedView,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, loadedView, loadedImage);
					// The map draws an info window as a static image, so the loaded photo only
					// shows once getInfoContents hides and reshows the open window.
					InfoWindowHandler.this.getInfoContents(marker);
				}
			});
			String title = marker.getTitle();

				TextView tvTitle = (TextView) view.findViewById(R.id.titleFavMapa);
				ViewHelper.setMediumFont(tvTitle, context);
				tvTitle.setText(title == null ? "" : title);

				
				
				// All three texts are built before visibility is decided, even for views that end
				// up hidden.
				String txt1 = buildOpenedMessage(resort);
				
				String txt2 = buildSecondaryMessage(resort);
				
				String txt3 = buildSnippet(resort);

				marker.getSnippet();

				TextView tvSnippet = (TextView) view.findViewById(R.id.snippetFavMapa01);
				ViewHelper.setRegularFont(tvSnippet, context);
				
				marker.getSnippet();
				TextView tvSnippet02 = (TextView) view.findViewById(R.id.snippetFavMapa02);

				
				// The second snippet view is always hidden.
				tvSnippet02.setVisibility(View.GONE);

				TextView tvMessage03 = (TextView) view.findViewById(R.id.snippetFavMapa04);
				ViewHelper.setRegularFont(tvMessage03, context);
				
				marker.getSnippet();
				
				TextView tvMessage04 = (TextView) view.findViewById(R.id.snippetFavMapa03);
				ViewHelper.setRegularFont(tvMessage04, context);
				
				
				// 1: open resort
				int status = new ResortStatusClassifier().statusFor(resort);
				if (status == 1){
					tvMessage03.setVisibility(View.VISIBLE);
					tvMessage04.setVisibility(View.VISIBLE);
				}
					
				
				
				// An open resort shows both lines unless its 24-hour forecast value is 0, which
				// hides only the line holding txt2. Any other status hides both lines, leaving
				// just the title and txt1.
				if(status== 1 && resort.forecast.getHours24() == 0)
					tvMessage03.setVisibility(View.GONE);
				else if (status!=1){
					tvMessage03.setVisibility(View.GONE);
					tvMessage04.setVisibility(View.GONE);
				}

				tvSnippet.setText(txt1);
				tvMessage04.setText(txt3);
				tvMessage03.setText(txt2);

			}

			// Re-shows the open info window so that it gets redrawn
			@Override
			public View getInfoContents(Marker marker) {

				// The hide and show pair makes the map call getInfoWindow again for the open
				// marker, so it redraws with the photo; returning null adds no contents of its
				// own.
				if (openMarker != null)
					if (openMarker.isInfoWindowShown()) {
						openMarker.hideInfoWindow();
						openMarker.showInfoWindow();
					}
				return null;
			}

			// Builds the custom info window view for the marker
			@Override
			public View getInfoWindow(Marker marker) {

				// A fresh layout is inflated on each call. When the marker is null,
				// infoWindowLocked is true or the resort has no first photo, that layout is
				// returned unfilled.
				View v = ((Activity) context).getLayoutInflater().inflate(
						R.layout.custom_info_window, null, false);

				if (marker != null && !infoWindowLocked) {

					selectedMarker = marker;
					Resort selectedResort = markersByResort.get(marker.getId());

					if (marker.getId() != null && markersByResort != null
							&& markersByResort.size() > 0 && selectedResort.photos[0] != null) {
						Resort resort = markersByResort.get(marker.getId());
						// Remembered so that the image listener can reopen this window once the
						// photo loads.
						openMarker = marker;
						fillInfoWindow(resort, selectedMarker, v);

					}

				}

				return v;
			}

		}
	
	// status code "1": open, "2": touristic
	private String buildOpenedMessage(Resort resort){
		// Picks the first line from openingHours, which must be non-null, and whether a distance
		// is known, with 0 meaning no location fix. Open resorts show minimum and maximum snow
		// thickness. Touristic and other resorts show the distance or a no-location text, so
		// openingHours "2" with distance 12.3 formats deep_message_infowindo_turistic with 12.3.
		String txt1;
		
		if (resort.openingHours.equals("1") && resort.distance > 0.0F)
		{


				txt1 = String.format(
						context.getString(R.string.deep_message_infowindo_opened_01),resort.weather.getMinThickness(context)
						,resort.weather.getMaxThickness(context),UnitConverter.getSmallDistanceUnit(context));
	

		}
		else if (resort.openingHours.equals("1") && resort.distance == 0.0F){
			
			txt1 = String.format(
					context.getString(R.string.deep_message_infowindo_opened_nogps_01),resort.weather.getMinThickness(context)
					,resort.weather.getMaxThickness(context),UnitConverter.getSmallDistanceUnit(context));

		}
		else if (resort.openingHours.equals("2") && resort.distance > 0.0F){
			
			txt1 = String.format(
					context.getString(R.string.deep_message_infowindo_turistic), resort.distance);

		}
		else if (resort.openingHours.equals("2") && resort.distance == 0.0F){
			
			txt1 = String.format(
					context.getString(
							R.string.deep_message_infowindo_turistic_nogps));
	

		}
		
		else
			if (resort.distance > 0.0F){
				txt1 = String.format(
						context.getString(R.string.deep_message_infowindo_closed),resort.distance,UnitConverter.getSpeedUnit(context));


			}
			
			else
				txt1 = String.format(
						context.getString(R.string.deep_message_infowindo_closed_nogps));
		
		return txt1;
		
	}


	
		
		
	private String buildSecondaryMessage(Resort resort){
		// Second line: open resorts show the 24-hour new snow as an integer string with the small
		// distance unit; touristic and other resorts get the same texts as in buildOpenedMessage.
		String txt2;
		
		if (resort.openingHours.equals("1") && resort.distance > 0.0F)
		{
			txt2 = String.format(
					context.getString(R.string.deep_message_infowindo_opened_02),Integer.toString(resort.weather.getNewSnow24h(context)),UnitConverter.getSmallDistanceUnit(context));

		}
		else if (resort.openingHours.equals("1") && resort.distance == 0.0F){
			
			txt2 = String.format(
					context.getString(R.string.deep_message_infowindo_opened_nogps_02), Integer.toString(resort.weather.getNewSnow24h(context)),UnitConverter.getSmallDistanceUnit(context));

		}
		else if (resort.openingHours.equals("2") && resort.distance > 0.0F){
			
			txt2 = String.format(
					context.getString(R.string.deep_message_infowindo_turistic), resort.distance);

		}
		else if (resort.openingHours.equals("2") && resort.distance == 0.0F){
			
			txt2 = String.format(
					context.getString(
							R.string.deep_message_infowindo_turistic_nogps));

		}
		
		else
			if (resort.distance > 0.0F){
				txt2 = String.format(
						context.getString(R.string.deep_message_infowindo_closed),resort.distance,UnitConverter.getSpeedUnit(context));

				
			}
			
			else
				txt2 = String.format(
						context.getString(R.string.deep_message_infowindo_closed_nogps));
		
		return txt2;
		
	}
	
	private String  buildSnippet(Resort resort){
		

		
		// Third line: for open resorts the value from getDistanceText is followed by the speed
		// unit when the weather unit contains "km" in any case, otherwise by getUnitLabel's label.
		// With a known distance, the resort distance and speed unit follow.
		String txt3 ;
					
		if (resort.openingHours.equals("1") && resort.distance > 0.0F)
		{
			String distanceLabel = resort.weather.getUnitLabel(context);
			txt3 = String.format(
					context.getString(R.string.deep_message_infowindo_opened_03),resort.weather.getDistanceText(context)
					,(resort.weather.unit.toLowerCase().indexOf("km") > -1 ?  UnitConverter.getSpeedUnit(context) :distanceLabel),resort.distance, UnitConverter.getSpeedUnit(context));


		}
		else if (resort.openingHours.equals("1") && resort.distance == 0.0F){
			
			String distanceLabel = resort.weather.getUnitLabel(context);
			txt3 = String.format(
					context.getString(R.string.deep_message_infowindo_opened_nogps_03),resort.weather.getDistanceText(context)
					,(resort.weather.unit.toLowerCase().indexOf("km") > -1 ?  UnitConverter.getSpeedUnit(context) :distanceLabel) );


		}
		else if (resort.openingHours.equals("2") && resort.distance > 0.0F){
			
			txt3 = String.format(
					context.getString(R.string.deep_message_infowindo_turistic), resort.distance);

		}
		else if (resort.openingHours.equals("2") && resort.distance == 0.0F){
			
			txt3 = String.format(
					context.getString(
							R.string.deep_message_infowindo_turistic_nogps));


		}
		
		else
			if (resort.distance > 0.0F){
				txt3 = String.format(
						context.getString(R.string.deep_message_infowindo_closed),resort.distance,UnitConverter.getSpeedUnit(context));
			}
			
			else
				txt3 = String.format(
						context.getString(R.string.deep_message_infowindo_closed_nogps));
	
		
		
		
		return txt3;
		
	}


	/**
	 * Clears the map and adds one marker per resort, titled with resort.provider. It records each
	 * marker id against its resort and grows the bounds around every position.
	 */
	private void updateMarkers(GoogleMap map, int favMapCount,
			ArrayList<Resort> favoritesMap, ArrayList<Marker> resortMarkers) {
		
		
		map.clear();
		
		 LatLngBounds.Builder builder = new LatLngBounds.Builder();

		BitmapDescriptor marker;

		AppMessages.log("MapHelper updateMarkers(map , " + favMapCount + ")");

		for (Resort resort : favoritesMap) {
			MarkerOptions markerOptions = new MarkerOptions();
			
			
			// 1: open, 2: closed
			switch (resort.getOpenedValue()){
			
			
			
			// Open resorts get a green icon whose arrow follows the sign of the 24-hour forecast
			// value: negative down, positive up, and zero no arrow.
			case 1:
				
			
				if (resort.forecast.getHours24()<0)
					marker = BitmapDescriptorFactory.fromResource(R.drawable.green_resort_icon_arrow_down_small);
				else if (resort.forecast.getHours24()>0)
					marker = BitmapDescriptorFactory.fromResource(R.drawable.green_resort_icon_arrow_up_small); 
				
				else
					marker = BitmapDescriptorFactory.fromResource(R.drawable.green_resort_icon_small); 
				break;

				
			case 2:
					marker = BitmapDescriptorFactory.fromResource(R.drawable.red_resort_icon_small); 
				
				break;
				
			// Any other value: red when the weather reports visible, grey otherwise.
			default:
				if (resort.weather.isVisible())
					marker = BitmapDescriptorFactory.fromResource(R.drawable.red_resort_icon_small); 
				else
					marker = BitmapDescriptorFactory.fromResource(R.drawable.grey_resort_icon_small);
				
	
				
			}


			markerOptions.position(resort.position);
			markerOptions.icon(marker);
			// The title is the name that the info window tap handler later looks up in the
			// database.
			markerOptions.title(resort.provider);
			
			
			Marker mMarker = map.addMarker(markerOptions);
			
			markersByResort.put(mMarker.getId(), resort);
			
		
			 builder.include(mMarker.getPosition());

		}
	
		
		
		// LatLngBounds.Builder.build throws on an empty builder, so with no resorts bounds keeps
		// its old value and the camera does not move.
		if (!favoritesMap.isEmpty()) {
		    bounds = builder.build();
		    
				centerMarkers(map);
		}
		
	
	}

	private boolean mapLoaded;
	/**
	 * Resort for each marker id, filled by updateMarkers and read by getInfoWindow.
	 */
	private Hashtable<String,Resort> markersByResort;
	
	private SharedPreferences prefs;
	/**
	 * Marker whose info window was last filled; it is reopened when its photo finishes loading.
	 */
	private Marker openMarker;
	private boolean animationEnabled;
	/**
	 * When true, getInfoWindow returns the empty layout and does not select the marker.
	 */
	private boolean infoWindowLocked;
	
	
	/**
	 * Order matters here: the adapter and a fresh markersByResort must be in place, and distances
	 * updated from the device location, before updateMarkers adds markers. The marker list and the
	 * info window texts read them.
	 */
	private void showMarkers(final int favMapCount,
			final ArrayList<Resort> favoritesMap,	final Activity activity) {
		AppMessages.log("mapaCargado(" + favMapCount + "," +  favoritesMap.size()+ ")");
		
		
		ArrayList<Marker> markers = new ArrayList<Marker>();
		
		map.setInfoWindowAdapter(new InfoWindowHandler());

		// Needs location permission, otherwise the map throws SecurityException.
		map.setMyLocationEnabled(true);

		markersByResort = new Hashtable<>();
		
		findBestLocation();
		

		
		//Actualizando distancias...
		if (lastLocation!=null)
			updateDistances(lastLocation,favoritesMap);
		
		
		updateMarkers(map, favMapCount, favoritesMap, markers);

		// A tap logs an analytics event and opens ScreenResort for the resort named by the marker
		// title. It passes that resort's country prefix from the database and the main screen as
		// the origin.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker arg0) {
				AppMessages.log("Pinchado Infowindow de "+arg0.getTitle());
				
				DatabaseHelper dbHelper = new DatabaseHelper("datos_estaticos.db");
				
				String country = dbHelper.getCountryPrefixByResortId(dbHelper.getResortId(arg0.getTitle()));
				

				
				
				Bundle bundle = new Bundle();
				
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
				
				mFirebaseAnalytics.logEvent("Open_Snow2day_ResortFromMap", bundle);
					
					
					Intent intent = new Intent(context, ScreenResort.class);
					
					
				
					intent.putExtra("Resort", arg0.getTitle());
					intent.putExtra("Pais",country);
					
					intent.putExtra("Procedence", context.getString(R.string.screen_window_main));
					
					context
							.startActivity(intent);

					// The slide-left transition runs only if the animation preference was on when
					// this helper was built.
					if (animationEnabled)
						activity.overridePendingTransition(R.anim.activ1_slide_left,
								R.anim.activ2_slide_left);
					
				

		}
		});
		
	}
	
	/**
	 * Runs showMarkers at once if the map has already loaded. Otherwise it registers a load
	 * callback that sets mapLoaded and then runs it, so later calls skip the wait.
	 */
	private void showAtLoadedMap(final int favMapCount,
			final ArrayList<Resort> favoritesMap, final Activity activity) {
		
		if (this.mapLoaded)
			showMarkers(favMapCount, favoritesMap,  activity);
		else
			
		
		
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				
				
				@Override
				public void onMapLoaded() {
					AppMessages.log("Cargado !!");
					mapLoaded = true;
					
					showMarkers(favMapCount, favoritesMap,  activity);
					
				}
			});
	}
	

	public void showFavoriteMarkers(final GoogleMap map, int favMapCount,
			String title, final ArrayList<Resort> favoritesMap) 
	{
		AppMessages.log("MapHelper showMapFavorites(map , " + favMapCount + ")");
		
		// Stored before anything else, because showAtLoadedMap, showMarkers and the button
		// listener all use this field.
		this.map = map;
		
		Activity activity = (Activity) context;
		
		
		showAtLoadedMap(favMapCount, favoritesMap,  activity);
		
		
		
		mapTypeButton = (ImageButton) activity
				.findViewById(R.id.mapa_boton_tipo_mapa);
		
		mapTypeButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						// The button switches between normal and hybrid; any other current type,
						// such as satellite, goes to normal. The button is selected while the map
						// is normal.
						if (MapHelper.this.map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
							MapHelper.this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
							mapTypeButton.setSelected(false);
						} else {
							MapHelper.this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							mapTypeButton.setSelected(true);
						}

						// commit writes the new type to PREF_MAP_TYPE synchronously.
						prefs.edit().putInt("PREF_MAP_TYPE", MapHelper.this.map.getMapType()).commit();
					}
				});
		
	}

}
