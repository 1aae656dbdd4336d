// Stand-in for com.google.android.gms.maps.StreetViewPanorama (Google Maps SDK; the real one
// needs Google Play services): keeps the position asked for, the camera and the gesture switches.
// getLocation is the position last set (null until one is set), since the stand-in has no
// panorama data to search within the radius.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private boolean panningGesturesEnabled = true;
    private boolean streetNamesEnabled = true;
    private boolean userNavigationEnabled = true;
    private boolean zoomGesturesEnabled = true;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        location = position == null ? null : new StreetViewPanoramaLocation(position);
    }

    public void setPosition(LatLng position, int radiusMeters) {
        setPosition(position);
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /** The camera ends at the given one (the animation itself is not drawn). */
    public void animateTo(StreetViewPanoramaCamera camera, long durationMs) {
        this.camera = camera;
    }

    public void setPanningGesturesEnabled(boolean enabled) {
        panningGesturesEnabled = enabled;
    }

    public boolean isPanningGesturesEnabled() {
        return panningGesturesEnabled;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        streetNamesEnabled = enabled;
    }

    public boolean isStreetNamesEnabled() {
        return streetNamesEnabled;
    }

    public void setUserNavigationEnabled(boolean enabled) {
        userNavigationEnabled = enabled;
    }

    public boolean isUserNavigationEnabled() {
        return userNavigationEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
