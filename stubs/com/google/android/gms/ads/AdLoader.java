// Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads SDK): only the builder's
// constructor is called, and no native ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class AdLoader {
    private AdLoader() {
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }
    }
}
