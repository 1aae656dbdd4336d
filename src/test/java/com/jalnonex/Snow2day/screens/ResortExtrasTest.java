/*
 * Tests the screens a user reaches from the resort screen, each built directly from an Intent with
 * the extras that screen reads. setUp starts the shared server, obtains a back-end token and makes
 * sure the "es" dynamic database is present before any screen asks for data. settle runs after
 * every test so that no half-finished sign-in carries into the next one. Screens that load data in
 * the background are checked through ResortTestSupport.idleUntil, which polls until a condition
 * holds.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.ResortStatusClassifier;
import com.jalnonex.Snow2day.fragments.ServiceMapFragment;
import com.jalnonex.Snow2day.fragments.StreetViewFragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens reached from the resort screen: map, webcams, web page, access roads, rating. */
@RunWith(RobolectricTestRunner.class)
public class ResortExtrasTest {

    @Before
    public void setUp() throws Exception {
        // The order matters: backEndToken and downloadCountry both talk to the server, so it must
        // be up and its address published first.
        ResortTestSupport.startServer();
        ResortTestSupport.backEndToken();
        ResortTestSupport.downloadCountry("es");
    }

    @After
    public void settle() throws Exception {
        ResortTestSupport.settle();
    }

    /**
     * Builds an explicit intent for the given screen; each test adds the extras that screen reads.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void mapKeepsItsModeWhenComingBack() {
        ActivityController<ScreenResortMapaPadre> controller =
                Robolectric.buildActivity(ScreenResortMapaPadre.class, intent(ScreenResortMapaPadre.class).putExtra("ResId", 1)).setup();
        ScreenResortMapaPadre map = controller.get();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof ServiceMapFragment);
        // Back from the directions app: the map stays.
        controller.pause().stop().restart().start().resume();
        map.getSupportFragmentManager().executePendingTransactions();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof ServiceMapFragment);
        // switchMode swaps the container's fragment; its transaction is queued, so it is flushed
        // before the check.
        map.switchMode();
        map.getSupportFragmentManager().executePendingTransactions();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof StreetViewFragment);
    }

    @Test
    public void webcamGridShowsEachCameraAndOpensItAndTheTrailMap() throws Exception {
        ScreenWebcamsTrailmap screen = Robolectric.buildActivity(ScreenWebcamsTrailmap.class,
                intent(ScreenWebcamsTrailmap.class).putExtra("Resort", "Sierra Alta").putExtra("Procedence", "test")).setup().visible().get();
        GridView grid = screen.findViewById(R.id.grid_webcams);
        assertEquals(3, grid.getAdapter().getCount());
        // Grid children exist only after layout and images arrive later, so the test waits for
        // three children and a picture in child 1 before reading a row.
        ResortTestSupport.idleUntil(() -> grid.getChildCount() == 3 && AppHost.pictureShown(grid.getChildAt(1).findViewById(R.id.image_grid)));
        assertTrue(AppHost.pictureShown(grid.getChildAt(1).findViewById(R.id.image_grid)));
        TextView position = grid.getChildAt(1).findViewById(R.id.tvGridWebcamPosition);
        assertEquals("Top station (2600 m)", position.getText().toString());

        View trailMap = screen.findViewById(R.id.button_trailmap);
        // The trail map button gets its listener only after loading, so a click made earlier would
        // start nothing.
        ResortTestSupport.idleUntil(trailMap::hasOnClickListeners);
        trailMap.performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        // The viewer gets the same extra a camera tap sends, but with 99 instead of a grid index,
        // plus the trail map image's url.
        assertEquals(99, viewer.getIntExtra("wc_position_clicked", -1));
        assertEquals("https://images.example/trailmaps/sierra-alta.jpg", viewer.getStringExtra("url"));

        // A null view is passed, so the screen's item listener may use only the position.
        grid.performItemClick(null, 1, 1);
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, full.getIntExtra("wc_position_clicked", -1));
        // The full-screen viewer gets the whole list of three cameras as a serializable ArrayList,
        // together with the tapped index 1.
        assertEquals(3, ((ArrayList<?>) full.getSerializableExtra("webcams")).size());
    }

    @Test
    public void webScreenLoadsThePageAndHandsMailAndPdfToOtherApps() {
        ScreenWeb screen = Robolectric.buildActivity(ScreenWeb.class, intent(ScreenWeb.class)
                .putExtra("url", "https://sierra-alta.example/").putExtra("title", "Official site")).setup().get();
        // The screen uses a WebView as the first child of the content frame and no layout id, so
        // it is found by position.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://sierra-alta.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals("OFFICIAL SITE", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // Returning true means the WebView does not load the mailto link itself; the screen starts
        // a chooser instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@sierra-alta.example"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        // A URL ending in .pdf is handed to another app with ACTION_VIEW rather than loaded in the
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sierra-alta.example/prices.pdf"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void webScreenCallsAPhoneLinkAndKeepsRunningWithoutAPdfViewer() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ScreenWeb screen = Robolectric.buildActivity(ScreenWeb.class, intent(ScreenWeb.class)
                .putExtra("url", "https://sierra-alta.example/").putExtra("title", "Official site")).setup().get();
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        // A phone whose SIM does not report its own number still calls.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+34974000000"));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+34974000000", call.getDataString());

        // No app on the device shows PDFs: the page stays open.
        shadowOf(app).checkActivities(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sierra-alta.example/prices.pdf");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void accessRoadsListEachRoadWithItsStateColour() {
        ScreenAccess screen = Robolectric.buildActivity(ScreenAccess.class,
                intent(ScreenAccess.class).putExtra("resort", "Sierra Alta")).setup().get();
        ListView list = screen.getListView();
        // Six access slots, three without a state.
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the second road that has a state; its text colour has to equal the one
        // ResortStatusClassifier gives for "cadenas".
        TextView state = list.getAdapter().getView(1, null, list).findViewById(R.id.list_text_state);
        assertEquals("cadenas", state.getText().toString());
        assertEquals(new ResortStatusClassifier().colorFor("cadenas"), state.getCurrentTextColor());
    }

    @Test
    public void ratingAVotePostsItAndHandsTheRefreshBack() throws Exception {
        ActivityController<ScreenRating> controller = Robolectric.buildActivity(ScreenRating.class,
                intent(ScreenRating.class).putExtra("resortId", 2)).setup();
        ScreenRating screen = controller.get();
        LinearLayout mine = screen.findViewById(R.id.linearRatingMyAttributes);
        // The attribute rows are filled from a server reply, so the test waits until at least one
        // row exists.
        ResortTestSupport.idleUntil(() -> mine.getChildCount() > 0);

        // In each attribute row, child 1 is the rating bar.
        SimpleRatingBar first = (SimpleRatingBar) ((ViewGroup) mine.getChildAt(0)).getChildAt(1);
        first.setRating(4);
        TextView average = screen.findViewById(R.id.tvRatingAgerageRateValue);
        ResortTestSupport.idleUntil(() -> average.getText().toString().startsWith("4"));
        // The comma is replaced because the average is formatted for the default locale, which may
        // use a decimal comma.
        assertEquals("4.0", average.getText().toString().replace(',', '.'));

        screen.findViewById(R.id.title_back_layout).performClick();
        // The back button finishes with a result intent whose refresh_rate flag tells the caller
        // to reload the rating.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("refresh_rate", false));
    }
}
