// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (sign-in service). Like the real SDK it is
// initialised by its content provider (com.facebook.internal.FacebookInitProvider, declared in the
// manifest), or by sdkInitialize.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        // Keeps only the application context; no app id is read from the manifest, as the real SDK
        // does.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
