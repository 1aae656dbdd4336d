/*
 * Shows a Google map of either one service and its linked resorts, or one resort and its linked
 * services, chosen by the ServiceId and ResortId arguments. onCreateView inflates the layout and
 * calls setupMap, which requests the map asynchronously. When the map is ready, loadMapData reads
 * the arguments and database rows into the shared fields service or resort, position and title.
 * drawMarkers then places colored markers from those fields and centers the camera. The zoom
 * methods and the Street View callback reuse position, so they depend on loadMapData having run
 * first.
 */
package com.jalnonex.Snow2day.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnonex.Snow2day.MapHelper;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.adapters.MapInfoWindowAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.screens.ScreenResortMapaPadre;
import com.jalnonex.Snow2day.screens.ScreenServiceMapaPadre;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;

public class ServiceMapFragment  extends Fragment implements OnStreetViewPanoramaReadyCallback  {
	GoogleMap map;
	LatLng position;
	ServiceEntry service;
	MapHelper mapHelper;
	private View rootView;
	private Context context;
	private Fragment mapFragment;
	private SupportMapFragment supportMapFragment;
	private FragmentManager fragmentManager;
	private MapInfoWindowAdapter infoWindowAdapter;
	private String title;

	/**
	 * Stays -1 until loadMapData reads the arguments; Bundle.getInt returns 0 for a missing key,
	 * and 0 selects resort mode, while any other value, including this -1 when no arguments were
	 * passed, selects service mode.
	 */
	private int serviceId = -1;
	/**
	 * Every database lookup in this fragment goes through this one helper, created with the
	 * instance.
	 */
	DatabaseHelper database = new DatabaseHelper("datos_estaticos.db");
	private Resort resort;
	private int resortId = -1;

	/**
	 * Only the hue of these two colors reaches the markers, through markerIconForColor.
	 */
	private String resortColor = "#326BB7";//azul
	private String serviceColor = "#CA3433";//rojo

	private void initMap() {

		fragmentManager = getChildFragmentManager();
		mapFragment = fragmentManager.findFragmentById(R.id.map_service);
		supportMapFragment = ((SupportMapFragment) mapFragment);
		
		// Zoom buttons stay hidden until the map data is loaded
		((Activity) context).findViewById(R.id.buttonServiceMapZoomOut).setVisibility(View.INVISIBLE);
		((Activity) context).findViewById(R.id.buttonServiceMapZoomIn).setVisibility(View.INVISIBLE);

		// Everything that needs the map waits for this callback; loadMapData runs first because
		// drawMarkers reads the position, title, service and resort it sets.
		supportMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				
				loadMapData();
				drawMarkers();
			}
		});

	}

	/**
	 * Adds a marker for the loaded service or resort, then one marker in the other color for each
	 * linked row, wires info-window clicks, and centers the camera on position at zoom 10.
	 */
	private void drawMarkers() {
		if (map!=null) {
			
			
			if (service!=null) {
				MarkerOptions markerOptions = new MarkerOptions()
						.position(position)
						.title(title)
						.snippet(service.getName())
						.icon(markerIconForColor(serviceColor))
						;

				map.addMarker(markerOptions);


				LatLng latLng = new LatLng(service.getLatitude(), service.getLongitude());

				int index;
				// In service mode each linked resort gets a blue marker; its coordinates and
				// provider name are filled from the static database by the review's direction
				// index.
				for (int i = 0; i < service.getReviews().size(); i++) {
					// Each review's direction index is used as the key for fillStaticData.
					index = service.getReviews().get(i).getDirectionIndex();
					Resort linkedResort = new Resort();
					database.fillStaticData(index,linkedResort);
					
					latLng = new LatLng(linkedResort.getLatitude(), linkedResort.getLongitude());
					MarkerOptions markerOptions2 = new MarkerOptions()
					.position(latLng)
					.title(linkedResort.provider)
					.snippet(context.getString(R.string.ski_resort))
					.icon(markerIconForColor(resortColor))
					;
					map.addMarker(markerOptions2);
				}
				
			}
			if (resort!=null) {

				MarkerOptions markerOptions = new MarkerOptions()
						.position(position)
						.title(title)
						.snippet(context.getString(R.string.ski_resort))
						.icon(markerIconForColor(resortColor));

				map.addMarker(markerOptions);

				LatLng latLng = new LatLng(resort.getLatitude(), resort.getLongitude());

				// In resort mode each linked service gets a red marker carrying that service's own
				// title and name.
				for (int i = 0; i < resort.getRecords().size(); i++) {
					// Each record's hour index is passed to getService as the service id.
					ServiceEntry linkedService = database.getService(resort.getRecords().get(i).getHourIndex());
					
					latLng = new LatLng(linkedService.getLatitude(), linkedService.getLongitude());
					MarkerOptions markerOptions2 = new MarkerOptions()
					.position(latLng)
					.title(linkedService.getTitle())
					.snippet(linkedService.getName())
					.icon(markerIconForColor(serviceColor));
					map.addMarker(markerOptions2);
				}
				
			}

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					

					// A click only navigates when the adapter built in loadMapData reports a
					// panorama; otherwise it does nothing.
					if (infoWindowAdapter!=null) {
						
						if (infoWindowAdapter.hasPanorama) {

							onMarkerClicked(marker);
						}
					}
				}
			});
			
	
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10f));

			
		} else {
			AppMessages.log("No se encuentra instalado Google Play Services");
			Toast.makeText(context, (getString(R.string.no_google_services)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadMapData() {
		// Leo parametros que recibo por extras
		Bundle extras = getArguments();
		// Because the bundle is cleared, a later call on the same instance reads no arguments and
		// keeps the ids read the first time.
		if (extras!=null) {
			serviceId = extras.getInt("ServiceId");
			resortId = extras.getInt("ResortId");
			extras.clear();
			
		}
		

		int type = 0;
		// onMarkerClicked repeats this same serviceId test, so both places agree on which mode is
		// active.
		if (serviceId!=0){
			// Leo datos de BBDD
			service = database.getService(serviceId);
			service.setReviews(database.getResortsOfService(serviceId));
			infoWindowAdapter = new MapInfoWindowAdapter(context,service,null);
			map.setInfoWindowAdapter(infoWindowAdapter);
			position = new LatLng(service.getLatitude(), service.getLongitude());
			title = service.getTitle();
			type = 1;
			
		} else {	// Leo datos de BBDD
			type = 2;
			resort = new Resort();
			resort.index = resortId;
			// fillStaticData writes into the Resort passed in; index is set first and then used to
			// fetch the resort's services.
			database.fillStaticData(resortId,resort);

			resort.setRecords(database.getServicesOfResort(resort.index));

			infoWindowAdapter = new MapInfoWindowAdapter(context,null,resort);
			map.setInfoWindowAdapter(infoWindowAdapter);
			position = new LatLng(resort.getLatitude(), resort.getLongitude());
			title = resort.provider;
		}
		// type 1 is service mode and 2 is resort mode; these are the only values passed here.
		logScreenForType(type);

		((Activity) context).findViewById(R.id.buttonServiceMapZoomOut).setVisibility(View.VISIBLE);
		((Activity) context).findViewById(R.id.buttonServiceMapZoomIn).setVisibility(View.VISIBLE);
		((Activity) context).findViewById(R.id.progressBarServiceResortMap).setVisibility(View.GONE);
		mapHelper = new MapHelper(context);
		
		
		// This panorama view is created here only to obtain a StreetViewPanorama for
		// onStreetViewPanoramaReady.
		StreetViewPanoramaOptions streetPanoramaOptions = new StreetViewPanoramaOptions() ;
		StreetViewPanoramaView mStreetViewPanoramaView = new StreetViewPanoramaView(context, streetPanoramaOptions);
		mStreetViewPanoramaView.getStreetViewPanoramaAsync(this);
	}

	private void logScreenForType(int status) {
			switch (status) {
			
			case 2:// resort info
				Analytics.logScreenView(getActivity(), "Resort Map");
				break;
			case 1:// service detail
				Analytics.logScreenView(getActivity(), "Service Map");
				break;
			default:
				break;
			}
			

	}
	/**
	 * getActivity() must return a ScreenServiceMapaPadre in service mode and a ScreenResortMapaPadre in
	 * resort mode, or the cast throws ClassCastException.
	 */
	private void onMarkerClicked(Marker marker) {
		if (serviceId!=0){
			((ScreenServiceMapaPadre) getActivity()).switchMapFragment(marker);
		} else {
			((ScreenResortMapaPadre) getActivity()).switchMode();
		}

	}

	private void setupMap() {
		initMap();
	}

    @Override
    public void onPause() {
        super.onPause();
		Snow2dayApp.clearInterstitial();
    }
    
    @Override
    public void onResume() {
        super.onResume();
		Snow2dayApp.setInterstitial();

    }

	/**
	 * Passes position and level 12 to MapHelper.moveCamera; zoomOut passes 8, on either side of
	 * the 10 used by drawMarkers.
	 */
	public void zoomIn () {
		if (mapHelper==null) {
			mapHelper = new MapHelper(context); 
		}
		if (mapHelper!=null) {

			mapHelper.moveCamera(map, position,12);
		}
	}

	public void zoomOut () {
		if (mapHelper==null) {
			mapHelper = new MapHelper(context); 
		}
		if (mapHelper!=null) {
			mapHelper.moveCamera(map, position, 8);
		}
	}

	/**
	 * Only the hue survives. For example, #CA3433 (R202 G52 B51) gives hue 60 × (52 − 51) / (202 −
	 * 51) ≈ 0.4°, a red default pin, and #326BB7 gives about 214°, a blue one; saturation and
	 * brightness are dropped.
	 */
	public BitmapDescriptor markerIconForColor(String color) {
	    // Initialize HSV color array
	    float[] hsv = new float[3];
	    // Calculate HSV values and store in array
	    Color.colorToHSV(Color.parseColor(color), hsv);

	    // Pass the needed information
	    return BitmapDescriptorFactory.defaultMarker(hsv[0]);
	}
	public void setPosition(LatLng position) {
		this.position = position;
	}

	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
		// Looks for a panorama within 5 meters of position and logs whether one is found at this
		// moment.
		streetViewPanorama.setPosition(position, 5);
		AppMessages.log(streetViewPanorama.getLocation()!=null?"HAY POSICION":"NOOO HAY POSICION");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A view kept from an earlier call is detached from its old parent before being returned
		// again, since a view can have only one parent.
		if (rootView!=null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent!=null) {
				parent.removeView(rootView);
			}
		}	
		// If inflation throws, rootView keeps whatever view an earlier call stored.
		try {
			rootView = inflater.inflate(R.layout.main_service_mapa, container, false);
		} catch (InflateException e) {
			// keep the previously inflated view
		}
		
		// initMap and loadMapData cast this context to Activity, so the layout has to be inflated
		// with an Activity-based inflater.
		context = rootView.getContext();
	    
		setupMap();
		
		return rootView;
	}

}
