/*
 * Shows a resort's location in a container that swaps between a ServiceMapFragment and a
 * StreetViewFragment, with zoom, directions and close controls above it. Each onStart rebuilds the
 * views, reloads the resort's static data from the "ResId" extra and wires the listeners. It then
 * calls switchMode, which picks the fragment, fills a shared argument Bundle with the resort's id,
 * coordinates and provider label, and replaces the container's content. currentMode and
 * activeFragment are kept between starts, so the mode shown before a stop comes back.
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.fragments.ServiceMapFragment;
import com.jalnonex.Snow2day.fragments.StreetViewFragment;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.DirectionsLauncher;
import com.jalnonex.Snow2day.util.PermissionUtils;
import com.jalnonex.Snow2day.util.ViewHelper;

public class ScreenResortMapaPadre extends FragmentActivity {

	private Context context;
	/**
	 * Reused on every switchMode call: the same keys are overwritten and the Bundle is attached to
	 * whichever fragment becomes active.
	 */
	Bundle arguments = new Bundle();
	DatabaseHelper database = new DatabaseHelper("datos_estaticos.db");

	/**
	 * Null until the first switchMode, which is how onStart tells a restart from the first start.
	 */
	private Fragment activeFragment;
	private Fragment mapFragment;
	private Fragment listFragment;

	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	private ImageButton closeButton;

	private LinearLayout routeButton;
	private TextView howToArriveText;

	private LinearLayout closeContainer;

	private AdView adView;

	private ServiceMapFragment serviceMap;

	private int resortId;
	private Resort resort;
	private FragmentManager fragmentManager;
	/**
	 * 1 means the map fragment is shown, 2 the street view fragment.
	 */
	private int currentMode = 2; // Mode currently shown
	private int mapMode = 1; // Mode in which the map fragment is shown

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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

		initViews();
		bindListeners();

        // switchMode always flips the mode, so on a restart the mode is inverted first. Trace: on
        // a restart with the map shown, 1 becomes 2 here and switchMode shows the map again. With
        // street view shown, 2 becomes 1 and switchMode shows street view. On the first start it
        // stays 2 and the map appears.
        if (activeFragment != null) currentMode = (currentMode == mapMode) ? 2 : mapMode;
        switchMode();

		Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}

	private void initViews() {

		// The banner is looked up and loaded only when hasNoAdsOrSubscription returns false;
		// otherwise adView stays unset.
		if (!((Snow2dayApp) this.getApplicationContext())
				.hasNoAdsOrSubscription()) {
			adView = (AdView) findViewById(R.id.adView_maps_bottom);

			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, resortId keeps its earlier value (0 on the first start), and the
			// database lookup below uses it.
			resortId = extras.getInt("ResId");
		}

		resort = new Resort();
		resort.index = resortId;
		database.fillStaticData(resortId, resort);

		fragmentManager = getSupportFragmentManager();

		zoomOutButton = (ImageButton) findViewById(R.id.buttonServiceMapZoomOut);
		zoomInButton = (ImageButton) findViewById(R.id.buttonServiceMapZoomIn);

		routeButton = (LinearLayout) findViewById(R.id.linearServiceRoute);
		howToArriveText = (TextView) findViewById(R.id.tvServiceMapComoLLegar);
		closeButton = (ImageButton) findViewById(R.id.imgButtonServiceMapaClose);
		closeContainer = (LinearLayout) findViewById(R.id.linearMapContainerClose);

		context = this;
		Snow2day.currentContext = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.getActionBar();

		// New fragment instances are built on every onStart, so nothing held inside the previous
		// ones carries over; serviceMap is the same object as mapFragment, typed for the zoom
		// calls.
		mapFragment = new ServiceMapFragment();
		listFragment = new StreetViewFragment();
		serviceMap = (ServiceMapFragment) mapFragment;
	}

	private void bindListeners() {

		ViewHelper.setRegularFont(howToArriveText, this);

		LatLng service = new LatLng(resort.getLatitude(), resort.getLongitude());

		zoomOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zooming out from street view first brings the map back, then zooms the newly
				// chosen map fragment.
				if (currentMode != mapMode) {
					switchMode();
				}
				serviceMap.zoomOut();
			}
		});

		zoomInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				serviceMap.zoomIn();

			}
		});

		routeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppMessages.log("ScreenServiceMapa.buttonRoute()");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					PermissionUtils.requestLocationPermission(context);
				}

				Bundle params = new Bundle();
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
						.getInstance(getApplicationContext());

				mFirebaseAnalytics.logEvent("Open_Resort_HowArrive", params);

				// Both coarse and fine location must be granted; the check reads the state at the
				// moment of the tap.
				if (PermissionUtils.checkCoarseLocation(context) == PackageManager.PERMISSION_GRANTED
						&& PermissionUtils.checkFineLocation(context) == PackageManager.PERMISSION_GRANTED) {
					Location location = new Location("destination");
					location.setLatitude(resort.getLatitude());
					location.setLongitude(resort.getLongitude());

					DirectionsLauncher launcher = new DirectionsLauncher(
							context, location);
					launcher.findCurrentLocation();
				} else {
					AppMessages
							.showToastPermission(
									getString(R.string.text_permission_position_denied),
									context);
				}
			}
		});

		closeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any listener on the close button runs before the activity finishes.
				closeButton.performClick();
				finish();
			}
		});
	}

	public void switchMode() {
		// Leaving map mode removes zoom-in from the layout and hides the close area while keeping
		// its space.
		if (currentMode == mapMode) {
			zoomInButton.setVisibility(View.GONE);
			closeContainer.setVisibility(View.INVISIBLE);
			activeFragment = listFragment;
			currentMode = 2;
		} else {
			zoomInButton.setVisibility(View.VISIBLE);
			closeContainer.setVisibility(View.VISIBLE);
			activeFragment = mapFragment;
			currentMode = 1;
		}

		arguments.putInt("ResortId", resortId);
		arguments.putBoolean("isService", false);
		arguments.putDouble("latitude", resort.getLatitude());
		arguments.putDouble("longitude", resort.getLongitude());
		arguments.putString("label", resort.provider);

		activeFragment.setArguments(arguments);

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout,
				R.anim.fadeout, R.anim.fadein);

		// The transaction is not added to the back stack, so Back leaves the activity rather than
		// undoing a switch.
		fragmentTransaction.replace(R.id.map_container,
				activeFragment);
		fragmentTransaction.commit();
	}
}
