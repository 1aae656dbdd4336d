// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK):
// events of a shown full-screen ad (none is ever loaded by the stand-ins).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
