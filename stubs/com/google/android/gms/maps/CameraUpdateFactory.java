// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK): makes camera
// updates; needs no initialisation. newLatLngBounds centres the box and picks the largest zoom
// at which it fits the given size less the padding (256-pixel Web Mercator tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(c -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(c -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int width, int height, int padding) {
        final double w = width - 2.0 * padding;
        final double h = height - 2.0 * padding;
        if (w <= 0 || h <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): "
                    + "View size is too small after padding is applied.");
        }
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double zoomX = lngSpan == 0 ? Double.MAX_VALUE : log2(w / 256.0 / (lngSpan / 360.0));
        double zoomY = north == south ? Double.MAX_VALUE : log2(h / 256.0 / ((north - south) / (2 * Math.PI)));
        final float zoom = (float) Math.min(zoomX, zoomY);
        double centreLat = Math.toDegrees(2 * Math.atan(Math.exp((south + north) / 2)) - Math.PI / 2);
        final LatLng target = new LatLng(centreLat, bounds.getCenter().longitude);
        return new CameraUpdate(c -> new CameraPosition(target, zoom, 0f, 0f));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
