/*
 * Finds the device position once and hands it to a LocationCallback. requestLocation asks for
 * permission on newer Android versions and then runs findLastKnownLocation. That method picks the
 * most accurate cached fix among all providers. Only when no cached fix qualifies does it call
 * startGpsUpdates, which registers a GpsListener on the GPS provider, or shows the settings dialog
 * if GPS is off. The bestLocation and locationManager fields are shared between the search and the
 * listener, and the listener removes itself after its first fix, so each search reports at most
 * one fix.
 */
package com.jalnonex.Snow2day.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.screens.Snow2day;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.PermissionUtils;

import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;

public class LocationFetcher {

    /**
     * Receives the chosen fix, either straight from findLastKnownLocation or later from
     * GpsListener.
     */
    public interface LocationCallback {
        void onLocationFound(Location location);
    }

    private LocationManager locationManager;
    private LocationCallback callback;
    private Context context;
    /**
     * Written by both findLastKnownLocation and GpsListener just before the callback is invoked
     * with it.
     */
    private Location bestLocation = null;
    private GpsListener listener;

    public LocationFetcher(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void startGpsUpdates() {
        listener = new GpsListener();
        // Kept in the field because GpsListener uses it to unregister itself after the first fix.
        locationManager =  (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // With GPS off, the user is prompted instead of listening. With GPS on, fixes are
        // requested at least 50 ms apart with no minimum distance.
        if (!isGPSEnabled) {
            // Passes false so the No button leaves the screen's gpsDisabled flag alone; no
            // callback follows in this case.
            this.showGpsDisabledDialog(this.context,false);
        } else {
            // Iniciar adquisición posición
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    50, 0, listener);

            AppMessages.showToastText(this.context.getString(R.string.location_searching_text),context);

        }
    }

    /**
     * Mostrar un diálogo para redirigir al usuario a la configuración de los ajustes.
     */
    public static void showGpsDisabledDialog(final Context context, boolean resetGpsFlag) {

        // The theme wrapper gives the dialog the app's modal style whatever context is passed in.
        final PrettyDialog dialog = new PrettyDialog(new ContextThemeWrapper(context, R.style.CustomThemeModal));

        dialog.setMessage(context.getString(R.string.gps_disabled_question));
        dialog.setIcon(R.drawable.ic_s2d_med);
        // Yes opens the system location settings screen and closes the dialog; it does not restart
        // the search.
        dialog.addButton(context.getString(R.string.yes), R.color.pdlg_color_white, R.color.pdlg_color_green, new libs.mjn.prettydialog.PrettyDialogCallback() {
            @Override
            public void onClick() {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(i);
                dialog.dismiss();
            }
        });

        dialog.addButton(context.getString(R.string.no), R.color.pdlg_color_white, R.color.pdlg_color_gray, new libs.mjn.prettydialog.PrettyDialogCallback() {
            public void onClick() {

                // When resetGpsFlag is true the context must be a Snow2day screen, since it is
                // cast to reach its gpsDisabled field.
                if(resetGpsFlag)
                {
                    ((Snow2day) context).gpsDisabled = false; // por si el usuario sigue sin habilitar el GPS
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Same as showGpsDisabledDialog, under the name the services screen uses.
     */
    public static void promptEnableGps(final Context context, boolean resetGpsFlag) {
        showGpsDisabledDialog(context, resetGpsFlag);
    }

    public void requestLocation() {
        // From Android 6.0, location permission is granted at run time, so it is requested here.
        // The search below runs straight after and shows the denial toast if permission is not yet
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestLocationPermission(context);
        }
        findLastKnownLocation();

        // Se mostrará el mensaje al obetner posición con el gps

    }

    @SuppressLint("MissingPermission")
    public void findLastKnownLocation() {
        // Requires both coarse and fine permission, and clears the app's requestingLocation flag
        // before searching.
        if ((PermissionUtils.checkCoarseLocation(this.context) == PackageManager.PERMISSION_GRANTED
                && PermissionUtils.checkFineLocation(this.context) == PackageManager.PERMISSION_GRANTED)) {
            ((Snow2dayApp) this.context.getApplicationContext()).setRequestingLocation(false);
            LocationManager locationManager = (LocationManager) this.context
                    .getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            // get all providers
            List<String> matchingProviders = locationManager.getAllProviders();

            long bestFixTime = 0;
            float accuracy = 200;

            for (String provider : matchingProviders) {
                // Get location from the given provider
                AppMessages.log("Provider a checkear.. >" + provider);
                // Rechecks permission for each provider; if both are missing it returns with no
                // callback and without starting GPS updates.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    float fixAccuracy = location.getAccuracy();
                    long fixTime = location.getTime();

                    // accuracy starts at 200, so a fix is kept only if it has a positive time and
                    // an accuracy radius below the current best, in metres. Example: gps 35,
                    // network 120, passive 35 keeps gps, because 120 and the second 35 are not
                    // below 35. A lone 250 fix is never kept.
                    if (fixTime > 0 && fixAccuracy < accuracy) {
                        bestLocation = location;
                        accuracy = fixAccuracy;
                        bestFixTime = fixTime;
                    } else if (fixTime < 0 && accuracy == Float.MAX_VALUE
                            && fixTime > bestFixTime) {
                        bestLocation = location;
                        bestFixTime = fixTime;
                    }
                }
            }
            // With no usable cached fix, the search falls back to live GPS.
            if (bestLocation != null) {
                // Trigger main calculation
                callback.onLocationFound(bestLocation);
            } else {
                AppMessages.log("No location found !!");
                // Activar el listener de posición
                startGpsUpdates();
            }
        } else {
            // Without both permissions, only a toast is shown and the callback is never called.
            AppMessages.showToastPermission(context.getString(R.string.text_permission_position_denied), this.context);
        }
    }


    /**
     * Only onLocationChanged acts. Provider and status changes are ignored, so a GPS switched off
     * after updates start is not reported.
     */
    private class GpsListener implements LocationListener {
        public void onLocationChanged(Location location) {
            AppMessages.log("OnLocationChanged");
            if (location != null) {
                // Stores the live fix in the shared field, unregisters so later fixes are ignored,
                // then reports it.
                LocationFetcher.this.bestLocation = location;
                // Remove the listener you previously added
                locationManager.removeUpdates(this);
                callback.onLocationFound(bestLocation);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}// close location fetcher
