package com.jalnonex.Snow2day.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.LocalData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import snow2day.server.StubServer;

/** Snow alerts: a push starts the check of the favourites' state (issue 13, job 3). */
@RunWith(RobolectricTestRunner.class)
public class CheckFavoritesNotificationsServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start();
        System.setProperty("snow2day.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        LocalData.freshInstall(app);
        // The app is marked as in the background before the check runs.
        LocalData.appInBackground();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // The ANDROID_ID is set to the same value that postReport() uses for the device's own
        // post.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");

        // Sierra Alta is a favourite with the new-posts alert on ("Yes")
        FavoritesHelper.addFavorite(1, false, app);
        FavoritesHelper store = new FavoritesHelper(app);
        notifications settings = store.getNotifications(1);
        settings.setId_resort(1);
        // Option index 5 is switched on with spinner position 1.
        settings.getOpciones().get(5).setActive(true);
        settings.getOpciones().get(5).setSpinnerValuePosition(1);
        store.saveNotifications(settings);
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    @Test
    public void aPushChecksTheFavouritesAndAlertsOnlyOnTheChangeAskedFor() throws Exception {
        // startCommand passes flags 0 and startId 1, and afterwards a job with that id must be
        // pending.
        Robolectric.buildService(NotificationExtenderOneSignal.class).create().startCommand(0, 1);
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(69696955));

        runCheck(); // the first check only keeps the state
        runCheck(); // nothing changed
        assertEquals(0, posted().size());

        postReport(1, "Fresh snow on the top", "other-device");
        runCheck();

        List<Notification> alerts = posted();
        assertEquals(1, alerts.size());
        // The alert title names the favourite resort.
        assertEquals("New post at Sierra Alta", shadowOf(alerts.get(0)).getContentTitle().toString());
        Intent open = shadowOf(alerts.get(0).contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("idresNotification", 0));
        // -1 is used as the default so that an absent openAcceso extra would not pass as 0.
        assertEquals(0, open.getIntExtra("openAcceso", -1));

        // the device's own post brings no alert
        postReport(1, "My own report", "this-device");
        runCheck();
        // The count stays at 1, so the device's own report raised no new alert.
        assertEquals(1, posted().size());
    }

    /**
     * Each call builds a fresh service instance, so the state remembered between checks is kept
     * outside the instance.
     */
    private void runCheck() {
        Robolectric.buildService(CheckFavoritesNotificationsService.class).create().get().onHandleWork(new Intent());
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Another device posts a report on the server stand-in. */
    private void postReport(int resortId, String text, String device) throws Exception {
        // Authenticates as the given device id to get a bearer token for the create call.
        HttpURLConnection auth = (HttpURLConnection) new URL(server.baseUrl() + "/api2/v1/authenticate").openConnection();
        auth.setRequestMethod("POST");
        auth.setRequestProperty("s2dkey", "test");
        auth.setRequestProperty("useruid", device);
        String token = new JSONObject(read(auth)).getString("token");

        HttpURLConnection create = (HttpURLConnection) new URL(server.baseUrl() + "/api2/v1/userReport/create").openConnection();
        create.setRequestMethod("POST");
        create.setDoOutput(true);
        create.setRequestProperty("Authorization", "Bearer " + token);
        create.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = create.getOutputStream()) {
            // URLEncoder form-encodes the text, turning spaces into '+'.
            out.write(("_user_externalId=" + device + "&_resort_id=" + resortId + "&text="
                    + java.net.URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The server must accept the report with status 200, and the body is then read to
        // completion.
        assertEquals(200, create.getResponseCode());
        read(create);
    }

    /**
     * Reads the whole response body as UTF-8. getInputStream throws for error status codes, so a
     * failed call ends the test.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
