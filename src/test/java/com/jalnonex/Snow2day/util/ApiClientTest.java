/*
 * Robolectric tests of ApiClient against a fresh StubServer for each test. The @Before method
 * starts the server and sets snow2day.server; the @After method clears the property and stops the
 * server. loopj delivers replies to handlers on the main looper, so each test sends its requests
 * and then pumps that looper until a handler has written into a one-element array or a deadline
 * passes. into and count build such handlers. The tests cover a report post followed by a
 * multipart picture upload and a listing, recovery from a stored token the server rejects, and a
 * sign-in that cannot succeed.
 */
package com.jalnonex.Snow2day.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalnonex.Snow2day.info.Message;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import snow2day.server.StubServer;

/** The app's REST client against the server stand-in: token step, form posts and JSON reads. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StubServer server;
    private Application app;

    @Before
    public void startServer() {
        server = StubServer.start();
        // Set before any ApiClient is built; the sign-in test replaces it with a path that has no
        // API.
        System.setProperty("snow2day.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Cleared so that later test classes do not pick up the address of a stopped server.
        System.clearProperty("snow2day.server");
        server.stop();
    }

    /** Runs the main looper (where loopj delivers replies) until the box is filled. */
    static JSONObject await(JSONObject[] box) throws InterruptedException {
        // Stops as soon as the box is filled or after ten seconds; on timeout the assertNotNull
        // below fails with "no reply".
        for (long end = System.currentTimeMillis() + 10000; box[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no reply", box[0]);
        return box[0];
    }

    /**
     * Only onSuccess is overridden, so a failed request leaves the box empty and await fails on
     * its timeout.
     */
    static JsonHttpResponseHandler into(final JSONObject[] box) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject body) {
                box[0] = body;
            }
        };
    }

    @Test
    public void aPostedReportAndItsPictureAreListedBackForItsResort() throws Exception {
        ApiClient client = new ApiClient(app);
        RequestParams params = new RequestParams();
        params.put("_user_externalId", "skier-1");
        params.put("_resort_id", "2");
        params.put("text", "Fresh powder on the top lifts");
        params.put("suggestedValue", "9");
        params.put("verified", "1");
        JSONObject[] created = new JSONObject[1];
        client.post("/v1/userReport/create", params, into(created));
        // The created reply carries the new report's id in meta.insertId; the upload header and
        // the later listing check both use it.
        int id = await(created).getJSONObject("meta").getInt("insertId");

        // The picture goes up as the report screens send it: multipart, tied by the report id header.
        client.addHeader("_userReport_id", "" + id);
        // A time-based boundary string; the same string has to appear in both the entity and the
        // Content-Type header so the multipart parts can be split.
        String boundary = "-------------" + System.currentTimeMillis();
        HttpEntity entity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setBoundary(boundary).addPart("file", new ByteArrayBody(new byte[]{1, 2, 3}, ContentType.create("image/jpeg"), "top.jpg"))
                .build();
        final boolean[] uploaded = {false};
        String contentType = "multipart/form-data; boundary=" + boundary;
        // Any earlier Content-Type is removed first, so that the header added next, which carries
        // this boundary, is the one in force for the upload.
        ApiClient.removeHeader("Content-Type");
        client.addHeader("Content-Type", contentType);
        // onFailure is empty, so a failed upload shows up only as the assertTrue below failing
        // after the ten-second wait.
        client.postMultipart(app, "/v1/userReport/upload", entity, contentType,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] body) {
                        uploaded[0] = true;
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                    }
                });
        // The same looper pump as await, written out here because the upload handler sets a
        // boolean rather than a JSON box.
        for (long end = System.currentTimeMillis() + 10000; !uploaded[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(uploaded[0]);

        JSONObject[] listed = new JSONObject[1];
        client.get("/v1/userReport/2/lastRowId/0/withAds/0/generate/0", new RequestParams(), into(listed));
        Message report = new Message().fromJson(await(listed).getJSONArray("data").getJSONObject(0));
        assertEquals(id, report.getId());
        assertEquals("Fresh powder on the top lifts", report.getDecodedText());
        assertTrue(report.isVerified());
        // The single uploaded picture is expected to appear under both a "high" and a "medium"
        // image name.
        assertEquals(1, report.findImagesContaining("high").size());
        assertEquals(1, report.findImagesContaining("medium").size());

        JSONObject[] otherResort = new JSONObject[1];
        // Resort 1 has no reports, which shows the listing is filtered by resort.
        client.get("/v1/userReport/1/lastRowId/0/withAds/0/generate/0", new RequestParams(), into(otherResort));
        assertEquals(0, await(otherResort).getJSONArray("data").length());
    }

    @Test
    public void aRejectedTokenIsReplacedAndTheRequestSentAgain() throws Exception {
        // commit writes synchronously, so the rejected token is already stored when the ApiClient
        // below is constructed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tokenAuth", "expired").commit();
        ApiClient client = new ApiClient(app);
        final JSONObject[] reply = new JSONObject[1];
        final boolean[] failed = {false};
        client.get("/v1/resorts/", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject body) {
                reply[0] = body;
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable error, JSONObject body) {
                failed[0] = true;
            }
        });
        // await waits only for onSuccess, so if the retry never succeeds this fails with "no
        // reply".
        assertTrue(await(reply).getJSONArray("data").length() > 0);
        // The caller hears only the retry's result, not the rejected first try as well.
        assertFalse(failed[0]);
        // The token stored after the retry must be a new one, not the rejected value.
        assertNotEquals("expired", client.loadToken());
    }

    @Test
    public void aFailedSignInIsReportedToTheCallerOnce() throws Exception {
        // No stored token, and the server has no API where the app looks for it.
        System.setProperty("snow2day.server", server.baseUrl() + "/none");
        ApiClient client = new ApiClient(app);
        final int[] calls = {0, 0};
        // One GET and one POST, each counted in its own slot, so a lost or repeated callback can
        // be told apart per request.
        client.get("/v1/resorts/", new RequestParams(), count(calls, 0));
        client.post("/v1/resort/1/rate", new RequestParams(), count(calls, 1));
        // This waits the full five seconds with no exit condition, because the test has to see
        // that no second callback arrives late.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one callback each: zero means the failure was swallowed, two means it was
        // reported twice.
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    /**
     * Success and failure both add to the same slot, so the slot counts every callback the request
     * produced.
     */
    private static JsonHttpResponseHandler count(final int[] calls, final int slot) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject body) {
                calls[slot]++;
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable error, JSONObject body) {
                calls[slot]++;
            }
        };
    }
}
