// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK; the real one needs
// Google Play services): a fragment with an empty view that hands its GoogleMap stand-in to each
// getMapAsync callback, posted to the main thread as on a device.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Hands over the map at once, even before the fragment has a view, whereas the SDK waits until
     * its map view is created.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        final GoogleMap ready = map;
        handler.post(() -> callback.onMapReady(ready));
    }
}
