// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK): names a
// marker image, either a drawable resource or the default pin in a hue. Equal descriptors name the
// same image.
package com.google.android.gms.maps.model;

import java.util.Objects;

public final class BitmapDescriptor {
    private final Integer resourceId;
    private final Float hue;

    BitmapDescriptor(Integer resourceId, Float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * Descriptors made alike compare equal here, which the SDK class, a wrapper around an object
     * inside the Maps SDK, does not promise.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && Objects.equals(resourceId, ((BitmapDescriptor) o).resourceId)
                && Objects.equals(hue, ((BitmapDescriptor) o).hue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceId, hue);
    }

    @Override
    public String toString() {
        return resourceId != null ? "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}"
                : "BitmapDescriptor{defaultMarker hue=" + hue + "}";
    }
}
