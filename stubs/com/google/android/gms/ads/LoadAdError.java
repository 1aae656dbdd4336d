// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK): why an ad load
// failed; the stand-ins report "no fill" (code 3).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
