// Stand-in for com.google.android.gms.ads.BaseAdView (Google Mobile Ads SDK; no ad service can be
// reached here): keeps its ad unit, size and listener, stays empty, and answers each loadAd with
// onAdFailedToLoad "no fill", posted to the main thread as the real SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    protected BaseAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** The listener set when the answer arrives hears it, as with the real SDK. */
    public void loadAd(final AdRequest request) {
        // No check that the ad unit and size are set before loading; the SDK's loadAd throws
        // IllegalStateException when either is missing.
        handler.post(() -> {
            LoadAdError error = LoadAdError.noFill();
            Log.i("Ads", "Ad failed to load (" + adUnitId + ", keywords " + request.getKeywords() + "): " + error.getMessage());
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
