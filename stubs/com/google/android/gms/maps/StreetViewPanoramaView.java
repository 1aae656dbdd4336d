// Stand-in for com.google.android.gms.maps.StreetViewPanoramaView (Google Maps SDK; the real one
// needs Google Play services): an empty view holding a StreetViewPanorama stand-in. As with the
// real view, the panorama is made when the owner forwards onCreate(Bundle); getStreetViewPanoramaAsync
// callbacks are then posted to the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnStreetViewPanoramaReadyCallback> waiting = new ArrayList<>();
    private StreetViewPanorama panorama;

    public StreetViewPanoramaView(Context context) {
        super(context);
    }

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetViewPanoramaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The options are ignored here, while the SDK view applies them to the panorama it creates.
     */
    public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (panorama == null) {
            panorama = new StreetViewPanorama();
        }
        for (OnStreetViewPanoramaReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    // The stand-in holds no resources, so the lifecycle calls the owner forwards do nothing.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnStreetViewPanoramaReadyCallback callback) {
        final StreetViewPanorama ready = panorama;
        handler.post(() -> callback.onStreetViewPanoramaReady(ready));
    }
}
