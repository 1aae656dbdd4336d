/*
 * Checks and requests the phone and location runtime permissions for an Activity, and reports
 * whether any permission request is pending. All methods except isAnyEnabled cast the given
 * context to Activity, so callers must pass an Activity. The location request also records its
 * state through a Snow2dayApp flag. isAnyEnabled reads the app's pending-request flags, and
 * AppMessages uses it to hold back toasts.
 */
package com.jalnonex.Snow2day.util;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalnonex.Snow2day.app.Snow2dayApp;

public class PermissionUtils {

    public static void requestPhonePermission(Context context) {

        Activity thisActivity=(Activity)context;

        // Verificamos permiso: CALL_PHONE & READ_PHONE_STATE
        if ((ContextCompat.checkSelfPermission(thisActivity, CALL_PHONE) != PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(thisActivity, READ_PHONE_STATE) != PERMISSION_GRANTED)) {

                    // When Android says a rationale is due for either permission, the method
                    // returns without requesting and shows no rationale itself. Otherwise both
                    // permissions are requested together with request code 4, which the activity
                    // receives in onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, CALL_PHONE)
                            || (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity ,READ_PHONE_STATE)) )
                    return ;
                ActivityCompat.requestPermissions(thisActivity, new String[]{CALL_PHONE, READ_PHONE_STATE},
                        4);
        }
    }


    /**
     * Solicita los permisos de localización si faltan y actualiza el flag de la app
     */
    public static void requestLocationPermission(Context context) {
        Activity thisActivity=(Activity)context;
        // The application context must be Snow2dayApp, or this cast throws ClassCastException.
        Snow2dayApp app = (Snow2dayApp)context.getApplicationContext();
        // Verify permissions
        if ((ContextCompat.checkSelfPermission(thisActivity, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(thisActivity, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED)) {
            app.setRequestingLocation(false);
            return; // all permissions granted: Return
        } else
            app.setRequestingLocation(true);

        // The flag ends up true only when a rationale is due for both permissions. The request below
        // is made whenever either permission is missing.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, ACCESS_COARSE_LOCATION) ||
                !ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, ACCESS_FINE_LOCATION))
             app.setRequestingLocation(false);
        // Request code 6 marks this request in the activity's onRequestPermissionsResult. Both
        // permissions are asked for even if one is already granted.
        ActivityCompat.requestPermissions(thisActivity, new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION},
                6);


    }
    /**
     * True while any of the location, storage or phone request flags on Snow2dayApp is set.
     */
    public static boolean isAnyEnabled(Context context) {
        Snow2dayApp app = (Snow2dayApp)context.getApplicationContext();
        return (app.isLocationRequestPending()
            || app.isStorageRequestPending()
            || app.isPhoneRequestPending());
    }

    /**
     * Each check method returns PERMISSION_GRANTED or PERMISSION_DENIED for a single permission.
     * Like the request methods, they need an Activity context.
     */
    public static int checkCallPhone(Context context){
        Activity thisActivity=(Activity)context;
        return ContextCompat.checkSelfPermission(thisActivity, CALL_PHONE);

    }
    public static int checkCoarseLocation(Context context){
        Activity thisActivity=(Activity)context;
        return ContextCompat.checkSelfPermission(thisActivity, ACCESS_COARSE_LOCATION);

    }
    public static int checkFineLocation(Context context){
        Activity thisActivity=(Activity)context;
        return ContextCompat.checkSelfPermission(thisActivity, ACCESS_FINE_LOCATION);

    }
    public static int checkReadPhoneState(Context context){
        Activity thisActivity=(Activity)context;
        return ContextCompat.checkSelfPermission(thisActivity, READ_PHONE_STATE);

    }


}
