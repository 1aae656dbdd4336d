// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK): makes
// marker image descriptors; needs no initialisation.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works before any map exists, unlike the SDK factory, which fails until the Maps SDK has been
     * initialised.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    /** The default pin tinted with the hue, in degrees [0, 360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(null, hue);
    }
}
