// Stand-in for the support library's android.support.v7.app.AppCompatDialog (appcompat-v7 is not
// served). The rating dialog (com.codemybrainsout.ratingdialog 1.0.8) extends it; here it is a plain
// framework Dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A plain framework Dialog: the support class's AppCompat delegate, support action bar and
 * AppCompat theming are absent here.
 */
public class AppCompatDialog extends Dialog {
    public AppCompatDialog(Context context) {
        super(context);
    }

    public AppCompatDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
