/*
 * Hosts the service map and a route view in one container and swaps between them with fragment
 * transactions. On every start it reloads the entry by the ServiceId extra, builds new map and
 * route fragments, wires the buttons, and calls switchMapFragment once so the map shows. The mode
 * field holds mapMode (1) while the map is current and 2 while the route fragment is, and each
 * switchMapFragment call flips it. The route button hands the current destination, the service
 * position or a marker chosen on leaving the map, to DirectionsLauncher.
 */
package com.jalnonex.Snow2day.screens;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.fragments.ServiceMapFragment;
import com.jalnonex.Snow2day.fragments.StreetViewFragment;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.DirectionsLauncher;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.ViewHelper;

/**
 * SubView for Direction and Map.
 */
public class ScreenServiceMapaPadre extends FragmentActivity {

	private Context context;
	/**
	 * The fragment last put into map_container; only switchMapFragment sets it.
	 */
	private Fragment currentFragment;
	private Fragment mapFragment, routeFragment;
	private LinearLayout closeContainer, routeButton;
	private ImageButton closeButton, zoomOutButton, zoomInButton;
	private TextView routeLabel;
	private FragmentManager fragmentManager;
	/**
	 * Starting at 2 rather than mapMode makes the switchMapFragment call in onStart show the map.
	 */
	private int mode = 2;
	private int mapMode = 1;
	private int serviceId;
	/**
	 * One Bundle shared by every switch and given to both fragments. ServiceId is rewritten each
	 * time, while marker keys written once stay in it on later calls without a marker.
	 */
	Bundle arguments = new Bundle();
	private ServiceMapFragment mapFragmentView;
	/**
	 * Starts at the service coordinates, or 0,0 when no entry is found, and moves to a marker
	 * passed to switchMapFragment while the map is showing.
	 */
	LatLng destination;
	ServiceEntry serviceInfo;
	DatabaseHelper database = new DatabaseHelper("datos_estaticos.db");

	private void initViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			serviceId = extras.getInt("ServiceId");
		}
		// serviceId keeps its default 0 when the intent has no extras.
		serviceInfo = database.getService(serviceId);
		fragmentManager = getSupportFragmentManager();
		zoomOutButton = (ImageButton) findViewById(R.id.buttonServiceMapZoomOut);
		zoomInButton = (ImageButton) findViewById(R.id.buttonServiceMapZoomIn);
		routeButton = (LinearLayout) findViewById(R.id.linearServiceRoute);
		routeLabel = (TextView) findViewById(R.id.tvServiceMapComoLLegar);
		closeButton = (ImageButton) findViewById(R.id.imgButtonServiceMapaClose);
		closeContainer = (LinearLayout) findViewById(R.id.linearMapContainerClose);
		context = this;
		Snow2day.currentContext = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar();
		}
		// New fragments are built on every start; mapFragmentView is the same map object, typed
		// for its zoom and position calls.
		mapFragment = new ServiceMapFragment();
		routeFragment = new StreetViewFragment();
		mapFragmentView = (ServiceMapFragment) mapFragment;
		// The new fragments start on the map, so the switch in onStart shows the map again.
		mode = 2;
	}

	private void setupListeners() {
		ViewHelper.setRegularFont(routeLabel, this);
		double latitude = 0.0d;
		double longitude = 0.0d;
		if (serviceInfo != null) {
			latitude = serviceInfo.getLatitude();
			longitude = serviceInfo.getLongitude();
		}
		destination = new LatLng(latitude, longitude);

		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zooming out from the route view first switches back to the map, then zooms.
				if (mode != mapMode) {
					switchMapFragment(null);
				}
				mapFragmentView.zoomOut();
			}
		});

		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No switch is needed here, since the zoom-in button is hidden while the route
				// view is current.
				mapFragmentView.zoomIn();
			}
		});

		routeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppMessages.log("ScreenServiceMapa.buttonRoute()");
				// Request on Android 6.0 and up, then check at once; unless both coarse and fine
				// location are granted, the denied toast shows. The analytics event is logged on
				// every tap, granted or not.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					PermissionUtils.requestLocationPermission(context);
				}
				Bundle params = new Bundle();
				FirebaseAnalytics.getInstance(context).logEvent("Open_Service_HowArrive", params);
				if (PermissionUtils.checkCoarseLocation(context) == PackageManager.PERMISSION_GRANTED
						&& PermissionUtils.checkFineLocation(context) == PackageManager.PERMISSION_GRANTED) {
					Location destinationLocation = new Location("destination");
					destinationLocation.setLatitude(destination.latitude);
					destinationLocation.setLongitude(destination.longitude);
					(new DirectionsLauncher(context, destinationLocation)).findCurrentLocation();
				} else {
					AppMessages.showToastPermission(getString(R.string.text_permission_position_denied), context);
				}
			}
		});

		closeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button's own click handling runs before this screen finishes.
				closeButton.performClick();
				finish();
			}
		});
	}

	/**
	 * Toggles between the map and the route view. Leaving the map with a marker makes it the
	 * destination and moves the map to it; any marker's position and title also go into the
	 * arguments. Example: from mode 1 the call shows the route fragment, hides zoom-in and the
	 * close row, and sets mode 2; the next call restores both and sets mode 1.
	 */
	public void switchMapFragment(Marker selectedMarker) {
		if (mode == mapMode) {
			if (selectedMarker != null) {
				destination = selectedMarker.getPosition();
				mapFragmentView.setPosition(selectedMarker.getPosition());
			}
			zoomInButton.setVisibility(View.GONE);
			closeContainer.setVisibility(View.INVISIBLE);
			currentFragment = routeFragment;
			mode = 2;
		} else {
			zoomInButton.setVisibility(View.VISIBLE);
			closeContainer.setVisibility(View.VISIBLE);
			currentFragment = mapFragment;
			mode = mapMode;
		}
		arguments.putInt("ServiceId", serviceId);

		if (selectedMarker != null) {
			arguments.putBoolean("isService", true);
			arguments.putDouble("latitude", selectedMarker.getPosition().latitude);
			arguments.putDouble("longitude", selectedMarker.getPosition().longitude);
			arguments.putString("label", selectedMarker.getTitle());
		}
		currentFragment.setArguments(arguments);

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Custom animations apply only to operations added after them, so this call has to come
		// before replace.
		fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
		fragmentTransaction.replace(R.id.map_container, currentFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_serviceresort_mapa_padre);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initViews must come first, since setupListeners reads serviceInfo and the views it
		// finds, and the switch uses fragmentManager and the buttons.
		initViews();
		setupListeners();
		switchMapFragment(null);
		// Paired with onActivityStopped in onStop.
		Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}

}
