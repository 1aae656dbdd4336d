/*
 * Shows the about text as an acceptance dialog until the user accepts it for version 1.04, and
 * stores the acceptance in the default SharedPreferences. Accepting saves the flag and asks the
 * host Snow2day activity to prompt for nearby resorts. Cancelling closes the activity without
 * saving anything, so the dialog returns on the next launch.
 */
package com.jalnonex.Snow2day;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.jalnonex.Snow2day.screens.Snow2day;
import com.jalnonex.Snow2day.util.AppMessages;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class EulaDialog {
    private Activity activity;

    private String eulaPrefix = "eula_";

    /**
     * The activity must be a Snow2day screen, because the accept button casts it to that type.
     */
    public EulaDialog(Activity context) {
        activity = context;
        new FavoritesHelper(activity);
    }

    /**
     * Returns null when the package is not found. showEulaIfNeeded calls it but does not use the
     * result.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void showEulaIfNeeded() {

        getPackageInfo();

        // Check whether the EULA has been accepted for this version.

        final String eulaKey = eulaPrefix + "1.04";

        // The key joins the prefix with a fixed version string, so changing that string makes
        // every user accept again.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean hasBeenAccepted = sp.getBoolean(eulaKey, false);
        if (hasBeenAccepted == false) {
            String strBody;

            strBody = activity.getString(R.string.about_text);

            String strTitle = activity.getString(R.string.app_name) + " v1.04";

            final PrettyDialog dialog = new PrettyDialog(
                    new ContextThemeWrapper(activity, R.style.CustomThemeModal));
            dialog.setTitle(strTitle);
            dialog.setMessage(strBody);
            dialog.setIcon(R.drawable.ic_s2d_med);
            dialog.addButton(activity.getString(R.string.yes), R.color.pdlg_color_white, R.color.pdlg_color_green, new PrettyDialogCallback() {

                @Override
                public void onClick() {
                    // Mark this version as read.
                    SharedPreferences.Editor sharedPreferencesEditor = sp.edit();

                    sharedPreferencesEditor.putBoolean(eulaKey, true);
                    // commit writes synchronously, so the flag is stored before the nearby-resorts
                    // prompt starts.
                    sharedPreferencesEditor.commit();
                    dialog.dismiss();

                    AppMessages.log("Agregar ...");
                    ((Snow2day) activity).promptNearbyResorts();
                }

            });

            dialog.addButton(activity.getString(R.string.button_cancel), R.color.pdlg_color_white, R.color.pdlg_color_gray, new PrettyDialogCallback() {

                @Override
                public void onClick() {
                    dialog.dismiss();
                    // No refusal is recorded, so after the activity finishes the same check shows
                    // the dialog again next time.
                    activity.finish();
                }

            });

            dialog.show();

        }
    }
}
