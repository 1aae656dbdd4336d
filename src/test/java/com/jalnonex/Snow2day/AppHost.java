/*
 * Helpers shared by tests that run the app against StubServer. startServer and stopServer bracket
 * a test by setting and clearing the snow2day.server system property that points the app at the
 * server. returningUser prepares the preferences and the network country before a screen starts.
 * waitFor and pictureShown let a test wait for asynchronous loads on the main looper.
 */
package com.jalnonex.Snow2day;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.jalnonex.Snow2day.util.ApiClient;
import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import snow2day.server.StubServer;

/** The host's part for tests that run the app against the server stand-in. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the server stand-in, points the app at it and creates Picasso's provider. */
    public static StubServer startServer() {
        StubServer server = StubServer.start();
        System.setProperty("snow2day.server", server.baseUrl());
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // Each test is a fresh app start: no sign-in to the back end is half done.
        ReflectionHelpers.setStaticField(ApiClient.class, "authInProgress", false);
        return server;
    }

    public static void stopServer(StubServer server) {
        server.stop();
        // Clearing the property keeps a later test from reaching a server that has already
        // stopped.
        System.clearProperty("snow2day.server");
    }

    /** A returning user on a Spanish network: terms accepted, past the first launches. */
    public static SharedPreferences returningUser(Application app) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the values are in place before the app reads them.
        prefs.edit().putBoolean("eula_1.04", true).putInt("lunch_count", 5).commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("es");
        return prefs;
    }

    /** Whether the view shows a picture from the server stand-in (wider than the 64 px placeholders). */
    public static boolean pictureShown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Only a BitmapDrawable wider than 64 px counts, so placeholders, other drawable types and
        // an empty view all give false.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() > 64;
    }

    /** Idles the main looper until the condition holds (at most 10 s), then asserts it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each wait, so one that already holds returns at once.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the pending main-looper tasks; the short sleep after it gives work on other
            // threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop then goes on until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Evaluated once more after the loop, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
