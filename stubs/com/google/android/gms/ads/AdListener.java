// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): banner ad events;
// with the stand-in AdView only onAdFailedToLoad (no fill) ever arrives.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
