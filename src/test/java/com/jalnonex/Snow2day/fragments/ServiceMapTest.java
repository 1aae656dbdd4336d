package com.jalnonex.Snow2day.fragments;

import static com.jalnonex.Snow2day.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.Marker;
import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.LocalData;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.screens.ScreenServiceMapaPadre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import java.lang.reflect.Field;
import java.time.Duration;

import snow2day.server.StubServer;

/** Issue 10 job 3: the service map, its street view and the directions. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMapTest {

    private StubServer server;
    private Application app;
    private LocationManager locations;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // Every test starts from a fresh install.
        LocalData.freshInstall(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS delivers no fix, so the route tests choose whether one is cached.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    @Test
    public void markerOpensStreetViewAndARestartShowsTheMapAgain() {
        ActivityController<ScreenServiceMapaPadre> controller = open();
        ServiceMapFragment fragment = (ServiceMapFragment) current(controller);
        GoogleMap map = fragment.map;
        // Three markers are placed, and the first one belongs to "Hotel Edelweiss".
        assertEquals(3, map.getMarkers().size());
        Marker service = map.getMarkers().get(0);
        assertEquals("Hotel Edelweiss", service.getTitle());

        map.clickMarker(service);
        // Waits until the info window exists and its panorama icon is visible, which comes after
        // the street-view check for this marker.
        waitFor(() -> map.getInfoWindowView() != null
                && map.getInfoWindowView().findViewById(R.id.imgInfowindowIconoPanorama).getVisibility() == View.VISIBLE);
        map.clickInfoWindow(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(controller) instanceof StreetViewFragment);

        // A stop followed by a restart brings the map back in place of the street view.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(controller) instanceof ServiceMapFragment);
    }

    @Test
    public void streetViewCheckFailingOfflineIsAskedOnce() throws Exception {
        ActivityController<ScreenServiceMapaPadre> controller = open();
        ServiceMapFragment fragment = (ServiceMapFragment) current(controller);
        GoogleMap map = fragment.map;
        map.clickMarker(map.getMarkers().get(0));
        // Polls up to 100 rounds, each with 50 ms of real sleep and 100 ms of looper time, until
        // the first marker's window shows its webcam picture.
        for (int i = 0; i < 100 && !(map.getInfoWindowView() != null
                && AppHost.pictureShown((ImageView) map.getInfoWindowView().findViewById(R.id.camFavMapa))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View window = map.getInfoWindowView();
        assertTrue(AppHost.pictureShown((ImageView) window.findViewById(R.id.camFavMapa)));
        // Lets pending work for the first marker finish so it does not add to the redraw count
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Count the redraws of the next marker's window.
        Field field = ServiceMapFragment.class.getDeclaredField("infoWindowAdapter");
        field.setAccessible(true);
        GoogleMap.InfoWindowAdapter adapter = (GoogleMap.InfoWindowAdapter) field.get(fragment);
        Marker other = map.getMarkers().get(1);
        int[] draws = {0};
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return adapter.getInfoWindow(marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                if (marker.equals(other)) draws[0]++;
                return adapter.getInfoContents(marker);
            }
        });

        // Without the server, the street-view check for the second marker fails.
        server.stop(); // offline
        map.clickMarker(other);
        // Steps the looper one task at a time with real sleeps in between, for about a second, so
        // that a repeated redraw would have a chance to show up.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The assertion reads the view captured for the first marker, whose panorama icon is now
        // GONE after the failed check.
        assertEquals(View.GONE, window.findViewById(R.id.imgInfowindowIconoPanorama).getVisibility());
        // Exactly one draw shows that the failed check is not retried and the window is not
        // redrawn again.
        assertEquals(1, draws[0]);
    }

    @Test
    public void directionsUseTheCachedFix() {
        shadowOf(locations).simulateLocation(fix());
        ActivityController<ScreenServiceMapaPadre> controller = open();
        controller.get().findViewById(R.id.linearServiceRoute).performClick();
        Intent route = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr comes from the cached fix as 42.7,0.8 (double formatting drops the trailing zero),
        // and daddr is the service's position.
        assertEquals("http://maps.google.com/maps?saddr=42.7,0.8&daddr=42.628,0.658&mode=driving", route.getDataString());
    }

    @Test
    public void directionsWithoutACachedFixOpenWhenTheFirstFixArrives() {
        ActivityController<ScreenServiceMapaPadre> controller = open();
        controller.get().findViewById(R.id.linearServiceRoute).performClick();
        // With no fix cached, the click starts nothing yet.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());

        shadowOf(locations).simulateLocation(fix());
        // Idling delivers the fix to the waiting listener, which then starts the route.
        shadowOf(Looper.getMainLooper()).idle();
        Intent route = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(route.getDataString().startsWith("http://maps.google.com/maps?saddr=42.7,0.8&daddr="));
    }

    @Test
    public void streetViewKeepsItsPlaceWhenTheScreenIsRecreated() {
        ActivityController<ScreenServiceMapaPadre> controller = open();
        GoogleMap map = ((ServiceMapFragment) current(controller)).map;
        Marker service = map.getMarkers().get(0);
        map.clickMarker(service);
        waitFor(() -> map.getInfoWindowView() != null
                && map.getInfoWindowView().findViewById(R.id.imgInfowindowIconoPanorama).getVisibility() == View.VISIBLE);
        map.clickInfoWindow(service);
        shadowOf(Looper.getMainLooper()).idle();

        // Recreated, e.g. after a rotation: the street view comes back from the saved state.
        Bundle saved = new Bundle();
        // The state is saved after stop, as the system does, and a new controller is built from
        // the same intent plus that bundle.
        controller.pause().stop().saveInstanceState(saved);
        ActivityController<ScreenServiceMapaPadre> again =
                Robolectric.buildActivity(ScreenServiceMapaPadre.class, controller.getIntent()).create(saved);
        List<View> views = new ArrayList<>();
        // The callback is registered before start() so the view of the recreated
        // StreetViewFragment is captured. Passing false leaves out child fragments.
        again.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof StreetViewFragment) views.add(v);
            }
        }, false);
        again.start();
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((StreetViewPanoramaView) views.get(0).findViewById(R.id.steet_view_panorama)).getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // Idling runs the async panorama callback before its location is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getPosition(), panorama[0].getLocation().position);
    }

    @Test
    public void directionsFromARoughCachedGpsFixEndTheSearch() {
        Location rough = fix();
        // An accuracy of 500 m marks the cached fix as rough, yet it is still used for saddr.
        rough.setAccuracy(500);
        shadowOf(locations).simulateLocation(rough);
        ActivityController<ScreenServiceMapaPadre> controller = open();
        controller.get().findViewById(R.id.linearServiceRoute).performClick();
        Intent route = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(route.getDataString().startsWith("http://maps.google.com/maps?saddr=42.7,0.8&daddr="));
        // The dialog shown for the location search is already dismissed once the route opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A later fix opens nothing more: GPS no longer runs for these directions.
        shadowOf(locations).simulateLocation(fix());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Service id 1 is passed as the "ServiceId" extra. The final idle runs the work queued while
     * the screen was set up.
     */
    private ActivityController<ScreenServiceMapaPadre> open() {
        Intent intent = new Intent(app, ScreenServiceMapaPadre.class).putExtra("ServiceId", 1);
        ActivityController<ScreenServiceMapaPadre> controller =
                Robolectric.buildActivity(ScreenServiceMapaPadre.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static androidx.fragment.app.Fragment current(ActivityController<ScreenServiceMapaPadre> controller) {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.map_container);
    }

    /**
     * The same position as the saddr expected in the route URLs, with 20 m accuracy and the
     * current time.
     */
    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.7);
        fix.setLongitude(0.8);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
