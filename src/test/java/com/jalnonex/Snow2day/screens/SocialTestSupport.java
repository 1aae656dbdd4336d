/*
 * Test helper shared by the screen tests. Building it launches a StubServer, sets the
 * snow2day.server system property to that server's base URL and creates Picasso's content provider
 * under Robolectric. Tests seed data through api, which fetches a bearer token on first use and
 * then sends every call with fixed key and device headers. user builds on api to register a
 * profile and read it back. waitFor pumps the main looper so that asynchronous replies get
 * delivered, and stop blanks the session's current user before shutting the server down.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnonex.Snow2day.info.UserProfile;
import com.jalnonex.Snow2day.location.SessionManager;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import snow2day.server.StubServer;

/** Starts the server stand-in, points the app at it, and seeds users and reports over its API. */
public final class SocialTestSupport {
    /**
     * Started during field initialisation, before the constructor body runs, so baseUrl() is
     * already valid when the property is set.
     */
    public final StubServer server = StubServer.start();
    /**
     * Null until the first api call, then reused for the life of this instance; it is never
     * fetched again.
     */
    private String token;

    public SocialTestSupport() {
        System.setProperty("snow2day.server", server.baseUrl());
        // Creating the provider runs its onCreate, which is where Picasso takes the context it
        // needs.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
    }

    public void stop() {
        // Leaves a blank profile as current user so the next test does not start signed in; the
        // snow2day.server property is left set.
        SessionManager.getInstance().setCurrentUser(new UserProfile());
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        // Fifteen-second deadline; fail throws an AssertionError, which ends the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs every task already queued on the paused main looper, which includes replies
            // posted there by background threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause gives HTTP worker threads time to post their results before the
                // next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** One API call as the test's own device: {@code params} are form pairs, null for GET. */
    public JSONObject api(String path, String... params) throws Exception {
        if (token == null) token = call("/v1/authenticate", "", new String[0]).getString("token");
        return call(path, "Bearer " + token, params);
    }

    private JSONObject call(String path, String auth, String[] params) throws Exception {
        // The address is base URL + "/api2" + path, for example "/api2/v1/user/info/skier-1".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api2" + path).openConnection();
        c.setRequestProperty("s2dkey", "test");
        c.setRequestProperty("useruid", "test-device");
        c.setRequestProperty("Authorization", auth);
        // Authenticate always POSTs, even with an empty form. Other paths POST only when params
        // are given; with no params they go out as a plain GET.
        if (path.equals("/v1/authenticate") || params.length > 0) {
            StringBuilder form = new StringBuilder();
            // Params are read in name/value pairs. Only values are URL-encoded, so ("a", "b c",
            // "d", "e") gives "a=b+c&d=e". An odd count throws ArrayIndexOutOfBoundsException at
            // params[i + 1].
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For error statuses HttpURLConnection throws an IOException here, so server errors reach
        // the test as exceptions.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a user on the server and returns its profile as the server reads it back. */
    public UserProfile user(String id, String firstName, String lastName) throws Exception {
        UserProfile pictures = new UserProfile(); // the default pictures the app registers users with
        // The create reply is ignored; the profile returned is parsed from the data object of a
        // GET on the info endpoint.
        api("/v1/user/create", "_externalId", id, "firstName", firstName, "lastName", lastName, "logingType", "3",
                "profilePicSmall", pictures.getProfilePicSmall(), "profilePicBig", pictures.getProfilePicBig());
        return UserProfile.fromJson(api("/v1/user/info/" + id).getJSONObject("data"));
    }

    /** A small file standing for a photo picked in the image picker. */
    public static File photo() throws Exception {
        // Created in the default temp directory and not deleted here.
        File f = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return f;
    }
}
