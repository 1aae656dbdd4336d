/*
 * Offers the screen-tracking hook that the gallery calls; it records nothing.
 */
package com.raldetia.scrollgalleryviewOld;

import android.app.Activity;

public class ScreenTracker {

    // No-op.
    public static void trackScreen(Activity activity, String name) {
    }
}
