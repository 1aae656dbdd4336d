/*
 * Static helpers shared by the resort screen tests, all of which run on Robolectric's main looper.
 * startServer starts the server once per JVM and points the app at it, and backEndToken makes one
 * request so the app holds a token before a screen opens. downloadCountry fetches a country's
 * database only when it is missing. idleUntil and settle alternate real sleeps with looper
 * advances, so replies from background threads can post their callbacks, and they give up after a
 * fixed time.
 */
package com.jalnonex.Snow2day.screens;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.DatabaseDownloader;
import com.jalnonex.Snow2day.util.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import snow2day.server.StubServer;

/** The host's part for the resort screen tests: the server stand-in and the main looper. */
final class ResortTestSupport {

    /**
     * Static, so one server serves every test class that uses these helpers in the same JVM.
     */
    private static StubServer server;

    /** Starts the server stand-in once and points the app at it (other tests may point it elsewhere). */
    static void startServer() {
        if (server == null) {
            server = StubServer.start();
        }
        // Set on every call, even when the server is reused, because the property may have been
        // changed since the last call.
        System.setProperty("snow2day.server", server.baseUrl());
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // Each test is a fresh app start: no sign-in to the back end is half done (the stored
        // token went with the previous test's preferences).
        ReflectionHelpers.setStaticField(ApiClient.class, "authInProgress", false);
    }

    /**
     * The back-end token the app holds once it has talked to the server (as after the home
     * screen), so a screen's first parallel requests don't race the sign-in.
     */
    static void backEndToken() throws InterruptedException {
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        // The reply is ignored and an empty handler is enough, because the token is obtained as a
        // side effect of sending the request.
        client.get("/v1/attribute/voteResort/options", new RequestParams(), new JsonHttpResponseHandler());
        idleUntil(client::hasToken);
    }

    /** Lets a sign-in to the back end still under way finish, so the next test starts clean. */
    static void settle() throws InterruptedException {
        // Waits at most 5 s; if a sign-in is still running after that, the method returns anyway.
        long end = System.currentTimeMillis() + 5000;
        while ((Boolean) ReflectionHelpers.getStaticField(ApiClient.class, "authInProgress")
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The country's dynamic database, as the home screen's check leaves it. */
    static void downloadCountry(String country) {
        String file = "datos_dinamicos_" + country + ".db";
        // Downloads only when the file is missing, so the database fetched by one test is reused
        // by later ones while the file remains.
        if (!AssetCopier.fileExists(file)) {
            new DatabaseDownloader().downloadDatabase(file, country);
        }
    }

    /** Runs the main looper until done holds (background tasks and replies post to it). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 s wall-clock limit means the method returns even if done never holds, and the
        // caller's own assertion then fails. The final 500 ms of looper time runs callbacks posted
        // just as the condition became true.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Not instantiable; every member is static.
     */
    private ResortTestSupport() {
    }
}
