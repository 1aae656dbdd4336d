/*
 * Robolectric shadows that the resort screen test registers with @Config. RealTabHost,
 * RealTabSpec, RealActivityGroup and RealTabActivity replace the default shadows with classes that
 * override nothing, so the SDK's own tab code runs. RealActivityGroup and RealTabActivity extend
 * TabChild because Robolectric applies the shadow registered for each class, and they need
 * TabChild's getParent override too. That override reads the real activity's mParent field, so a
 * tab's activity finds its hosting activity. NoSdkSandbox makes every intent count as a normal,
 * non-sandbox activity intent.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Robolectric's default shadows fake TabHost, TabSpec, TabActivity and
 * ActivityGroup (no indicators, no tab activities). These empty shadows let the framework's own
 * code run, as on a device, so the resort screen's tabs are real activities.
 */
final class RealTabs {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A tab's activity sees the tab activity as its parent, as the framework sets it. */
    @Implements(Activity.class)
    public static class TabChild extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected Activity getParent() {
            // mParent is null for a top-level activity, so the default shadow's answer is used.
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            return parent != null ? parent : super.getParent();
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends TabChild {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /** The tab activities are the app's own, never SDK-sandbox ones. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so starting a tab activity never takes the SDK-sandbox path.
            return false;
        }
    }

    /**
     * Only a holder for the nested shadow classes; it is never instantiated.
     */
    private RealTabs() {
    }
}
