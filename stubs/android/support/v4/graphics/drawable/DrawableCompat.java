// Stand-in for the support library's android.support.v4.graphics.drawable.DrawableCompat
// (support-v4 is not served). The rating dialog (com.codemybrainsout.ratingdialog 1.0.8) calls
// setTint only.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {
    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
