// Stand-in for com.google.android.gms.maps.model.StreetViewPanoramaLocation (Google Maps SDK):
// the place a Street View panorama shows.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final LatLng position;

    /**
     * Holds only the position, while the SDK class also carries the panorama id and links to
     * nearby panoramas.
     */
    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "StreetViewPanoramaLocation{position=" + position + "}";
    }
}
