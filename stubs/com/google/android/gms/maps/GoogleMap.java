// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK; the real one needs Google
// Play services): a map that draws nothing but keeps its markers, camera, map type, settings and
// listeners. Info windows are drawn through the InfoWindowAdapter (getInfoWindow, then
// getInfoContents) as on a device, one open at a time. Clicks come from a test or run through
// the hooks at the end (clickMarker, clickInfoWindow).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoContents(Marker marker);

        View getInfoWindow(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private Marker rendering;

    /** Made by SupportMapFragment.getMapAsync. */
    public GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        // Options without a position are accepted here; the SDK's addMarker throws
        // IllegalArgumentException for them.
        Marker marker = new Marker("m" + nextMarkerId++, options, this);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera ends where the update puts it; the callback hears onFinish after the duration. */
    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // A duration of zero or less is treated as 0 here; the SDK rejects a duration that is not
        // strictly positive with IllegalArgumentException.
        moveCamera(update);
        if (callback != null) {
            // Only onFinish is ever posted, and a later camera move does not stop it; the SDK
            // calls onCancel when an animation is interrupted.
            handler.postDelayed(callback::onFinish, Math.max(0, durationMs));
        }
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // There is no permission check; the SDK throws SecurityException when the app holds no
        // location permission.
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Padding only moves the map's own controls and logo, which this stand-in doesn't draw. */
    public final void setPadding(int left, int top, int right, int bottom) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The stand-in map is loaded as soon as it exists: the callback is posted once. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    // ---- info windows (called by Marker) ----

    /** Draws the marker's info window through the adapter; it counts as shown once drawn. */
    public final void showInfoWindow(Marker marker) {
        if (rendering != null || !markers.contains(marker)) {
            return;
        }
        rendering = marker;
        try {
            View view = null;
            if (infoWindowAdapter != null) {
                view = infoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    view = infoWindowAdapter.getInfoContents(marker);
                }
            }
            // without a view of its own the default window shows the title, if there is one
            if (view != null || marker.getTitle() != null) {
                infoWindowMarker = marker;
                infoWindowView = view;
            }
        } finally {
            rendering = null;
        }
    }

    public final void hideInfoWindow(Marker marker) {
        if (marker.equals(infoWindowMarker)) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    public final boolean isInfoWindowShown(Marker marker) {
        return marker.equals(infoWindowMarker);
    }

    // ---- hooks for a test or run (what a user does on a device) ----

    /** The markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The view of the open info window (null if none is open or the default window is used). */
    public final View getInfoWindowView() {
        return infoWindowView;
    }

    /** A tap on a marker: as on a device with no marker click listener, the camera centres on it
     * and its info window opens. */
    public final void clickMarker(Marker marker) {
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** A tap on the open info window of the marker. */
    public final void clickInfoWindow(Marker marker) {
        if (isInfoWindowShown(marker) && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
