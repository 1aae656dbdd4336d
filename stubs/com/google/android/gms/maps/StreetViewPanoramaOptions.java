// Stand-in for com.google.android.gms.maps.StreetViewPanoramaOptions (Google Maps SDK): the
// settings for a new StreetViewPanoramaView; the code sets none.
package com.google.android.gms.maps;

/**
 * Holds no settings and has no setters, unlike the SDK class, which sets the starting position and
 * camera.
 */
public final class StreetViewPanoramaOptions {
    public StreetViewPanoramaOptions() {
    }
}
