/*
 * Shows an interactive Street View panorama at a latitude and longitude passed as arguments, and
 * logs an analytics screen name for service or resort. onCreateView inflates the layout, starts
 * the panorama view and requests its panorama, then reads the arguments into position. When the
 * panorama is ready, it is moved to position, its gestures are enabled and its camera is animated.
 * The lifecycle overrides forward each event to the embedded StreetViewPanoramaView.
 */
package com.jalnonex.Snow2day.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;

public class StreetViewFragment extends Fragment implements OnStreetViewPanoramaReadyCallback  {

	private View rootView;
	private StreetViewPanoramaView panoramaView;
	private LatLng position;
	Handler handler = new Handler();  
	private boolean isService = false;
	/**
	 * 0.0 doubles as "no coordinate": a latitude of exactly 0 leaves position null.
	 */
	private double lat = 0.0;
	private double lng = 0.0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.main_service_panorama, container, false);
		panoramaView = (StreetViewPanoramaView) rootView.findViewById(R.id.steet_view_panorama);
		
		panoramaView.onCreate(savedInstanceState);
		panoramaView.getStreetViewPanoramaAsync(this);
		readArguments ();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onPause() {
        super.onPause();
		panoramaView.onPause();
		Snow2dayApp.clearInterstitial();
    }
    
    @Override
    public void onResume() {
        super.onResume();
		panoramaView.onResume();
		Snow2dayApp.setInterstitial();

    }

	/**
	 * The view is destroyed before the fragment's own teardown.
	 */
	@Override
	public void onDestroy() {
		panoramaView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		panoramaView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		panoramaView.onSaveInstanceState(outState);
	}

	private void readArguments () {
		// Leo parametros que recibo por extras
		Bundle extras = getArguments();
		if (extras!=null) {
			isService = extras.getBoolean("isService", false);

			lat = extras.getDouble("latitude", 0);
			lng = extras.getDouble("longitude", 0);
			extras.getString("label","-");
		}

		if (lat!=0) {
			position = new LatLng(lat, lng);
		}
		

        // A missing or false isService logs the resort screen name, and missing coordinates fall
        // back to 0.
        logScreenForType(isService?1:2);
	}

	private void logScreenForType(int status) {
		switch (status) {
		
		case 2:// resort info
			Analytics.logScreenView(getActivity(), "Resort StreetView");
			break;
		case 1:// service detail
			Analytics.logScreenView(getActivity(), "Service StreetView");
			break;
		default:
			break;
		}
	}

	@Override
	public void onStreetViewPanoramaReady(final StreetViewPanorama panorama) {
		AppMessages.log("ScreenServicePanorama.onStreetViewPanoramaReady  ()");
		panorama.setPosition(position);
        // After 800 ms, logs whether setPosition found a panorama at position.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

            	AppMessages.log(panorama.getLocation()!=null?"HAY POSICION":"NOOO HAY POSICION");

            }
        }, 800);
		
		panorama.setZoomGesturesEnabled(true);
		panorama.setUserNavigationEnabled(true);
		panorama.setStreetNamesEnabled(true);
		panorama.setPanningGesturesEnabled(true);
		panorama.setZoomGesturesEnabled(true);
		// Animates the camera to values derived from the current one
		float tilt = panorama.getPanoramaCamera().tilt;
        StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder();
        builder.zoom(panorama.getPanoramaCamera().zoom);
        builder.bearing(panorama.getPanoramaCamera().bearing+ -30);
        builder.tilt(tilt);
        StreetViewPanoramaCamera camera = builder.build();
                
        panorama.animateTo(camera, 1000);
	}

}
