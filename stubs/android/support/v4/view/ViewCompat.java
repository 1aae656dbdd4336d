// Stand-in for the support library's android.support.v4.view.ViewCompat (support-v4 is not served).
// GraphView 4.2.2 calls only postInvalidateOnAnimation, which the framework View has itself.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
