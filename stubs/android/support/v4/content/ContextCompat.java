// Stand-in for the support library's android.support.v4.content.ContextCompat (support-v4 is not
// served). The rating dialog (com.codemybrainsout.ratingdialog 1.0.8) calls getColor only.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
