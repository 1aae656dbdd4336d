/*
 * Drives the services list and the single-service screen under Robolectric against a StubServer
 * that AppHost starts before each test and stops after it. LocalData.freshInstall runs in between,
 * so every test begins from the same local data. Screens are built through Robolectric's activity
 * controller, and their asynchronous loads are pumped by idling the main looper, either once
 * (open) or in a polling loop with a deadline (waitForRows). Started activities are read back from
 * the shadow's getNextStartedActivity queue to check which screen a click opens and what extras it
 * carries. One test points the snow2day.server system property at its own HTTP server and must
 * restore it in a finally block.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.LocalData;
import com.jalnonex.Snow2day.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import snow2day.server.StubServer;

/** Issue 10 jobs 1-2 and issue 7 item 3: the services list and the service screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesScreensTest {

    /**
     * Holds the instance AppHost started, so tearDown stops that same server; its baseUrl is also
     * what the map-image test writes back into the system property.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // Runs before every test, so the fixed row counts asserted below (4, 5, 1) rest on the
        // data present right after this call, not on what an earlier test left.
        LocalData.freshInstall(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so each server started in setUp
        // is stopped.
        AppHost.stopServer(server);
    }

    @Test
    public void servicesOfAResortShowNameTypeAndDistanceAndARowOpensTheService() {
        // The resortId extra narrows the list to one resort: 4 rows are expected here, against 5
        // when the screen is built with no extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenServicesActivityWraper.class)
                .putExtra("resortId", 1);
        // setup() runs create, start and resume, and visible() attaches the window, so rows and
        // clicks behave as on a laid-out screen.
        Activity screen = Robolectric.buildActivity(ScreenServicesActivityWraper.class, intent).setup().visible().get();
        ListView list = waitForRows(screen, 4);

        // A null convertView makes the adapter inflate and bind a fresh row for item 0, so the
        // texts checked come straight from its binding.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hotel Edelweiss", text(row, R.id.tv_services_row_name));
        assertEquals("Hotel", text(row, R.id.tv_services_service_type));
        assertEquals("0.3 km from Sierra Alta", text(row, R.id.tvServiceRowDistance));
        assertEquals("PROMOTED", text(row, R.id.tvServiceRowPromoted));

        // Calls the list's item listener for position 0; the resulting intent is only queued on
        // the shadow, and it is read back to check the target class and the serviceId extra.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenService.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("serviceId", 0));
    }

    @Test
    public void theTypeSpinnerKeepsTheServicesOfThatType() {
        // No extras, so all 5 services are expected before the type filter is applied.
        Activity screen = Robolectric.buildActivity(ScreenServicesActivityWraper.class).setup().visible().get();
        waitForRows(screen, 5);
        Spinner types = screen.findViewById(R.id.spinnerServices1);
        // The selection reaches the screen's listener while waitForRows idles the looper; the list
        // is then expected to shrink to exactly the 1 restaurant.
        types.setSelection(2);
        ListView list = waitForRows(screen, 1);
        assertEquals("Restaurant La Borda", text(list.getAdapter().getView(0, null, list), R.id.tv_services_row_name));
    }

    @Test
    public void leavingTheServicesWhileWaitingForAFixStopsTheGps() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Both permissions are granted and GPS is enabled, so the position control can register a
        // GPS request with the shadow LocationManager; no fix is ever simulated, so that request
        // stays pending.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locations =
                (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.android.controller.ActivityController<ScreenServicesActivityWraper> controller =
                Robolectric.buildActivity(ScreenServicesActivityWraper.class).setup().visible();
        waitForRows(controller.get(), 5);
        controller.get().findViewById(R.id.linear_services_position).performClick();
        // Exactly 1 pending GPS request shows the screen is waiting for a fix.
        assertEquals(1, shadowOf(locations).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).size());

        // Tearing down through pause, stop and destroy must drop the request to 0, which proves
        // the screen unregistered its location listener on the way out.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void serviceMapImageAsksForTheMarkerAtTheService() throws Exception {
        // Stands in for the static-map host alone, to read the query the image request carries.
        com.sun.net.httpserver.HttpServer maps = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A copy-on-write list, because the handler runs on the HttpServer's own thread while the
        // test thread polls the list inside AppHost.waitFor.
        java.util.List<String> markers = new java.util.concurrent.CopyOnWriteArrayList<>();
        maps.createContext("/maps/api/staticmap", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Keeps the query from the markers parameter to its end. For example, a=1&markers=x is
            // stored as markers=x.
            markers.add(query.substring(query.indexOf("markers=")));
            // Answers 404 with no body (length -1). Only the recorded query matters, so the screen
            // gets no image.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        maps.start();
        // The server was bound to port 0, so the real ephemeral port is read back; the property
        // has to be set before open(1) builds the screen.
        System.setProperty("snow2day.server", "http://127.0.0.1:" + maps.getAddress().getPort());
        try {
            open(1);
            AppHost.waitFor(() -> !markers.isEmpty());
        } finally {
            maps.stop(0);
            System.setProperty("snow2day.server", server.baseUrl());
        }
        // The recorded marker text is also the failure message, so a mismatch shows the actual
        // parameter.
        assertTrue(markers.get(0), markers.get(0).startsWith("markers=color:green|label:*|"));
    }

    @Test
    public void serviceScreenShowsItsDataPhotosAndNearbyResortsThatOpenTheResort() {
        ScreenService screen = open(1);
        // Read from the whole decor view rather than the content view, so views outside the
        // activity layout are found too; the name is expected in upper case.
        assertEquals("HOTEL EDELWEISS", text(screen.getWindow().getDecorView(), R.id.title));
        assertEquals("Main street 1, Sierra Alta", text(screen.getWindow().getDecorView(), R.id.tvServiceAddressMain));
        // The gallery pager's adapter count is the number of photos shown; service 1 is expected
        // to have 2.
        assertEquals(2, ((com.raldetia.scrollgalleryviewOld.ScrollGalleryViewOld) screen.findViewById(R.id.scrollViewGaleryService))
                .getViewPager().getAdapter().getCount());

        ListView nearby = screen.findViewById(R.id.listViewResortsNearby);
        assertEquals(2, nearby.getAdapter().getCount());
        // A null view is enough because the click is routed by position 0; the resort opened must
        // carry resortId 1.
        nearby.performItemClick(null, 0, 0);
        Intent resort = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenResort.class.getName(), resort.getComponent().getClassName());
        assertEquals(1, resort.getIntExtra("resortId", 0));

        screen.findViewById(R.id.linearServiceBook).performClick();
        // Each getNextStartedActivity call consumes one queued intent, so after the resort intent
        // was taken this read sees only the booking screen.
        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenWeb.class.getName(), book.getComponent().getClassName());
        assertEquals("https://hotel-edelweiss.example/booking", book.getStringExtra("url"));
    }

    @Test
    public void serviceScreenKeepsItsPhotosWhenRestoredAfterTheProcessWasKilled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenService.class).putExtra("serviceId", 1);
        ActivityController<ScreenService> controller = Robolectric.buildActivity(ScreenService.class, intent).setup().visible();
        // Idled once so the posted load has been delivered before the state is saved.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // The state is saved after stop, as on a process kill. The Bundle then seeds a brand-new
        // activity through setup(saved), so the photo count must come from the restored state or a
        // reload, not from the old instance.
        controller.pause().stop().saveInstanceState(saved);
        ScreenService restored = Robolectric.buildActivity(ScreenService.class, intent).setup(saved).visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((com.raldetia.scrollgalleryviewOld.ScrollGalleryViewOld) restored.findViewById(R.id.scrollViewGaleryService))
                .getViewPager().getAdapter().getCount());
    }

    @Test
    public void aServiceWithoutPhotosStillOpens() {
        // Service 4 is the one without photos; the test passes if building the screen throws
        // nothing and the title is still bound.
        ScreenService screen = open(4);
        assertEquals("CLOSED LODGE", text(screen.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void resortMapInfoWindowShowsTheResortAndOpensIt() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Sets the same two keys that Snow2dayTest removes to bring back the first-launch dialogs,
        // so the home screen opens straight to its content.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("eula_1.04", true).putInt("lunch_count", 5).commit();
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso("es");
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Snow2day home = Robolectric.buildActivity(Snow2day.class).setup().visible().get();
        // Polls until checkDbsTask has been null or idle for 5 consecutive rounds, or until 20 s
        // pass. Seeing the task running resets quiet to 0, so a task started late restarts the
        // count.
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            idle();
            quiet = Snow2day.checkDbsTask == null || !Snow2day.checkDbsTask.isRunning() ? quiet + 1 : 0;
        }
        home.findViewById(R.id.button_radar_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first marker's title is the value both the info window and the started intent must
        // carry.
        com.google.android.gms.maps.model.Marker marker = home.googleMap.getMarkers().get(0);
        home.googleMap.clickMarker(marker);
        assertEquals(marker.getTitle(), text(home.googleMap.getInfoWindowView(), R.id.titleFavMapa));

        home.googleMap.clickInfoWindow(marker);
        Intent resort = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenResort.class.getName(), resort.getComponent().getClassName());
        // The resort is passed by name under the Resort extra here, not by id.
        assertEquals(marker.getTitle(), resort.getStringExtra("Resort"));
    }

    /**
     * Builds ScreenService for one id and idles the main looper once, so posted work has run
     * before the caller asserts; it does not poll for slower background replies.
     */
    private static ScreenService open(int serviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenService.class).putExtra("serviceId", serviceId);
        ScreenService screen = Robolectric.buildActivity(ScreenService.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * One polling round: advances looper time by 300 ms so delayed messages run, then sleeps 50 ms
     * of real time so worker threads can post their results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polls every 20 ms, idling the looper each round, until the adapter holds exactly rows items
     * or 10 s pass. A list that is still partly filled, or that holds too many rows, keeps it
     * waiting, and the final assertEquals turns a timeout into a failure showing the real count.
     */
    private static ListView waitForRows(Activity screen, int rows) {
        ListView list = screen.findViewById(R.id.listViewServicesList);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() != rows && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it; the loop itself keeps
                // polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /**
     * The cast is unchecked, so a missing id or a non-TextView fails with an exception rather than
     * as a text mismatch.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
