/*
 * Robolectric tests for the resorts list, statistics and my ratings screens, all fed by a stub
 * server. open builds the home activity, waits until the static Snow2day.checkDbsTask has stopped,
 * taps a menu row and idles. waitFor polls in real time for up to 30 s and moves the main looper
 * 300 ms on each round, so HTTP threads and posted UI work both go ahead. vote posts ratings
 * through ApiClient under the ANDROID_ID set in setUp. Tests that change shared process state,
 * such as the default time zone, put it back, and one test waits out ApiClient's static
 * authentication flag.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.KmsGraphController;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.RectD;
import com.jjoe64.graphview.series.DataPointInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import snow2day.server.StubServer;

/** Issue 7 items 1, 2 and 4: the resorts list, statistics and my ratings, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndStatsScreensTest {

    private StubServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // The returning user's preferences; tests wait for the "/v1/partes/" key in them as the
        // sign that the data refresh has finished.
        prefs = AppHost.returningUser(app);
        // A device has an ANDROID_ID (the votes are filed under it); the host leaves it unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    // 1. Resorts list
    @Test
    public void resortsListShowsAllResortsFiltersSearchesAndOpensOne() {
        // Menu row 1 is the resorts list.
        Snow2day home = open(1);
        ListView list = home.findViewById(R.id.listViewResortsList);
        waitFor(() -> prefs.contains("/v1/partes/"));
        // The stub data has ten resorts, and all of them are listed before any filter is applied.
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View line = list.getAdapter().getView(i, null, list);
            // The type and the second subtitle are joined, so a field shown as "NULL" in either
            // one fails, with the line as the message.
            String shown = text(line, R.id.tvResortRowType) + " " + text(line, R.id.tvResortsSubtitle2);
            assertFalse(shown, shown.contains("NULL"));
        }

        Spinner country = home.findViewById(R.id.spinnerResorts1);
        country.setSelection(indexOf(country, "France"));
        idle();
        // The country filter leaves 5 of the 10 resorts.
        assertEquals(5, list.getAdapter().getCount());

        ((EditText) home.findViewById(R.id.resortsSearch)).setText("mont");
        idle();
        // The search applies on top of the country filter: only one French resort matches "mont".
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mont Clair", ((TextView) row.findViewById(R.id.tv_resorts_row_name)).getText().toString());
        // The row type shows the region followed by its country in parentheses.
        assertEquals("Alps (France)", text(row, R.id.tvResortRowType));

        list.performItemClick(row, 0, 0);
        Intent resort = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenResort.class.getName(), resort.getComponent().getClassName());
        // The resort id comes from the resort shown, 6, and not from its list position 0.
        assertEquals(6, resort.getIntExtra("resortId", -1));
    }

    @Test
    public void aRecycledResortsRowDropsThePhotoOfTheResortItShowedBefore() {
        Snow2day home = open(1);
        ListView list = home.findViewById(R.id.listViewResortsList);
        waitFor(() -> prefs.contains("/v1/partes/"));
        int withPhoto = -1;
        int withoutPhoto = -1;
        // Keeps the last index with a first photo and the last one without it; the test needs both
        // kinds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            com.jalnonex.Snow2day.Resort resort = (com.jalnonex.Snow2day.Resort) list.getAdapter().getItem(i);
            if (resort.photos[0] != null) {
                withPhoto = i;
            } else {
                withoutPhoto = i;
            }
        }
        assertTrue(withPhoto >= 0 && withoutPhoto >= 0);
        View row = list.getAdapter().getView(withPhoto, null, list);
        android.widget.ImageView photo = row.findViewById(R.id.img_resort_row);
        assertTrue(photo.getDrawable() != null);
        // The row that showed a photo is passed back as convertView for a resort without one;
        // after idling, the old photo must be gone, not left or loaded late.
        list.getAdapter().getView(withoutPhoto, row, list);
        idle();
        assertTrue(photo.getDrawable() == null);
    }

    @Test
    public void leavingTheResortsListWhileWaitingForAFixStopsTheGps() {
        // With location permission and an enabled GPS provider, sorting by distance asks for a
        // fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locations =
                (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Snow2day home = open(1);
        Spinner sort = home.findViewById(R.id.spinnerResortsSort);
        // Spinner position 2 sorts by distance.
        sort.setSelection(2);
        // The data refresh sorts again by distance, still without a fix.
        waitFor(() -> prefs.contains("/v1/partes/"));
        // Still exactly one GPS request after the refresh sorts again, so the second sort did not
        // register a second listener.
        assertEquals(1, shadowOf(locations).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).size());

        ListView menu = home.findViewById(R.id.listViewMenuMain);
        // Menu row 2 leaves the list for statistics; the pending GPS request must be removed.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        idle();
        assertEquals(0, shadowOf(locations).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).size());
    }

    // 2. Statistics
    @Test
    public void statisticsFollowTheCountryAndDrawTheKmGraph() {
        // Menu row 2 is statistics.
        Snow2day home = open(2);
        // Waits for the graph maximum as the sign that the country's statistics have loaded; the
        // other values are checked against the same load.
        waitFor(() -> "216".contentEquals(text(home, R.id.tvGraphKmsMax)));
        assertEquals("216", text(home, R.id.textViewStatsPortadaValue2));
        assertEquals("297", text(home, R.id.textViewStatsPortadaValue3));
        assertEquals("72.7%", text(home, R.id.textViewStatsPortadaValue1));
        assertEquals("190", text(home, R.id.tvGraphKmsMin));
        GridView webcams = home.findViewById(R.id.listViewPortadaStatsWebcams);
        // The webcam grid fills in on its own, after the numbers.
        waitFor(() -> webcams.getAdapter() != null && webcams.getAdapter().getCount() > 0);

        Spinner country = home.findViewById(R.id.spinner_countries);
        country.setSelection(indexOf(country, "France"));
        // Switching to France reloads both the graph and the figures: maximum 310, total 395,
        // 78.5%.
        waitFor(() -> "310".contentEquals(text(home, R.id.tvGraphKmsMax)));
        assertEquals("395", text(home, R.id.textViewStatsPortadaValue3));
        assertEquals("78.5%", text(home, R.id.textViewStatsPortadaValue1));

        webcams.performItemClick(webcams.getAdapter().getView(0, null, webcams), 0, 0);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenImageFull.class.getName(), viewer.getComponent().getClassName());
        // The first webcam opens the full-screen viewer at position 0.
        assertEquals(0, viewer.getIntExtra("wc_position_clicked", -1));
    }

    @Test
    public void aSingleDayOfStatisticsStillDrawsTheGraph() {
        Snow2day home = open(2);
        // Waits for the first load to finish, so the rebind below is the last one to write the
        // texts.
        waitFor(() -> "190".contentEquals(text(home, R.id.tvGraphKmsMin)));
        // Binding again with 1 and 1 leaves one day's value, so minimum and maximum both read 216
        // and the opened graph container must stay visible.
        new KmsGraphController(home).bind((GraphView) home.findViewById(R.id.graphPortada),
                (ProgressBar) home.findViewById(R.id.progressStatsPortadaBig), 1, 1);
        waitFor(() -> "216".contentEquals(text(home, R.id.tvGraphKmsMin)));
        assertEquals("216", text(home, R.id.tvGraphKmsMax));
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearContainerGraphKmsOpened).getVisibility());
    }

    @Test
    public void aTappedBarShowsItsOwnDayEastOfUtc() throws Exception {
        // The default zone is saved here and restored in finally, so later tests in the JVM don't
        // run in Tokyo.
        TimeZone zone = TimeZone.getDefault();
        // East of UTC a local midnight falls on the day before in UTC; for example, 1 January
        // 00:00 in Tokyo is 31 December 15:00 UTC, so a date read in UTC would show the wrong day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Snow2day home = open(2);
            GraphView graph = home.findViewById(R.id.graphPortada);
            // Bars exist only once the series is set and the graph has a size.
            waitFor(() -> !graph.getSeries().isEmpty() && graph.getWidth() > 0);
            // Drawing is what makes the series record each bar's rectangle, which the tap below
            // needs.
            graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
            // the first day's bar, where the graph drew it
            Map<RectD, DataPointInterface> bars = ReflectionHelpers.getField(graph.getSeries().get(0), "mDataPoints");
            // The entry with the smallest x is the first day's bar.
            Map.Entry<RectD, DataPointInterface> first = Collections.min(bars.entrySet(),
                    Comparator.comparingDouble((Map.Entry<RectD, DataPointInterface> e) -> e.getValue().getX()));
            // The middle of the bar's rectangle, so the tap lands inside it.
            float x = (float) (first.getKey().left + first.getKey().right) / 2;
            float y = (float) (first.getKey().top + first.getKey().bottom) / 2;
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point 50 ms apart count as a tap on the bar, which
            // shows a custom toast.
            graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // The first line of the toast text is the date.
            String day = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastCustom))
                    .getText().toString().split("\n")[0];
            // the bar stands at its day's local midnight
            assertEquals((long) first.getValue().getX(), new SimpleDateFormat("dd/MM/yyyy").parse(day).getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // 4. My ratings
    @Test
    public void myRatingsListTheResortsThisDeviceVotedOn() {
        // Resort 1 gets two votes, 4 and 5, which average to 4.5; resort 7 gets a single 3.
        vote(1, "snow", 4);
        vote(1, "slopes", 5);
        vote(7, "lifts", 3);
        // Menu row 5 is my ratings.
        Snow2day home = open(5);
        ListView list = home.findViewById(R.id.listViewMyRatings);
        waitFor(() -> list.getAdapter() != null);
        // One row per resort voted on, not one per vote.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sierra Alta", ((TextView) row.findViewById(R.id.tvMyRatingsResortName)).getText().toString());
        // Formatted with the default locale, as the screen presumably does, so the decimal
        // separator matches.
        assertEquals(String.format("%.1f", 4.5f), ((TextView) row.findViewById(R.id.tvMyRateValue)).getText().toString());

        // Col du Loup's 3.0 fills three fifths of a bar one star wide.
        View second = list.getAdapter().getView(1, null, list);
        // A fixed 480 px width with free height lets the row and its rating bar measure
        // themselves.
        second.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        SimpleRatingBar stars = second.findViewById(R.id.ratingbar_MyRateCard);
        // 3 out of 5 gives 0.6.
        assertEquals(0.6f, stars.getRating(), 1e-6f);
        assertTrue(stars.getMeasuredWidth() < 2 * stars.getMeasuredHeight());

        row.performClick();
        Intent rating = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenRating.class.getName(), rating.getComponent().getClassName());
        // Tapping the row opens the rating screen for that resort, id 1.
        assertEquals(1, rating.getIntExtra("resortId", -1));
    }

    @Test
    public void myRatingsSaysSoWhenThereAreNoneOrNoServer() {
        Snow2day home = open(5);
        // This test has voted for nothing, so the empty message shows and the list is hidden.
        waitFor(() -> home.findViewById(R.id.tvMyRatingsEmptyList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.listViewMyRatings).getVisibility());

        // With the server gone, a new home screen shows the check-connection message in the same
        // empty view.
        server.stop();
        Snow2day again = open(5);
        waitFor(() -> app.getString(R.string.check_connection).contentEquals(text(again, R.id.tvMyRatingsEmptyList)));
        // The failed call retries behind ApiClient's static authInProgress; let that authentication fail
        // too (logged "HttpUtils.getAuth"), or the flag stays set for this JVM's next test: its calls go
        // without a token and get 401.
        waitFor(() -> ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("HttpUtils.getAuth")));
    }

    @Test
    public void myRatingsShowTheListWhenAReloadBringsVotesAndLeavingBeforeTheReplyIsSafe() {
        // The controller is kept so the test can drive the activity through pause, stop and
        // restart later on.
        ActivityController<Snow2day> controller = Robolectric.buildActivity(Snow2day.class, new Intent(app, Snow2day.class)).setup().visible();
        Snow2day home = controller.get();
        // Taps the menu only once the database check task has stopped.
        waitFor(() -> Snow2day.checkDbsTask == null || !Snow2day.checkDbsTask.isRunning());
        ListView menu = home.findViewById(R.id.listViewMenuMain);
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        idle();
        // No votes yet, so the empty message shows first.
        waitFor(() -> home.findViewById(R.id.tvMyRatingsEmptyList).getVisibility() == View.VISIBLE);

        // A vote made meanwhile: the reload when the user comes back lists it.
        vote(1, "snow", 4);
        // Leaving and coming back must reload the ratings; the new vote then shows as one row and
        // the list becomes visible.
        controller.pause().stop().restart().start().resume();
        ListView list = home.findViewById(R.id.listViewMyRatings);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());

        // The user opens My ratings and goes on to About before the votes arrive.
        BooleanSupplier votesArrived = () -> ShadowLog.getLogsForTag("asd").stream().filter(log -> log.msg.contains("\"entity\"")).count() > 1;
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        // Commits the fragment change at once, so About replaces My ratings before the ratings
        // reply comes.
        home.getSupportFragmentManager().executePendingTransactions();
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        home.getSupportFragmentManager().executePendingTransactions();
        // The reply arrives after its screen is gone; the test only needs it to be handled without
        // failing.
        waitFor(votesArrived);
    }

    /**
     * Posts one rating and blocks until the server accepts it; a failed post never sets the flag,
     * so waitFor fails after 30 s.
     */
    private void vote(int resortId, String field, int value) {
        // A one-element array, so the anonymous handler can set a flag that the lambda reads.
        final boolean[] done = {false};
        RequestParams params = new RequestParams();
        // The body is one JSON field, for example { "snow" : 4 }.
        params.put("json", "{ \"" + field + "\" : " + value + " }");
        new ApiClient(app).post("/v1/resort/" + resortId + "/rate", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject body) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private Snow2day open(int menuPosition) {
        Snow2day home = Robolectric.buildActivity(Snow2day.class, new Intent(app, Snow2day.class)).setup().visible().get();
        // Waits for the database check task before tapping, so the task does not rebuild the
        // screen under the test.
        waitFor(() -> Snow2day.checkDbsTask == null || !Snow2day.checkDbsTask.isRunning());
        ListView menu = home.findViewById(R.id.listViewMenuMain);
        menu.performItemClick(menu.getAdapter().getView(menuPosition, null, menu), menuPosition, menuPosition);
        idle();
        return home;
    }

    /**
     * Moves the main looper's clock 300 ms on, running delayed tasks as well as those due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Sleeps in real time so background threads get on, and idles the looper each round; the last
     * check runs again, so a condition that became true at the deadline still passes.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the CharSequence itself, so callers compare it with contentEquals without converting
     * it.
     */
    private static CharSequence text(Snow2day home, int id) {
        return ((TextView) home.findViewById(id)).getText();
    }

    /**
     * Matches item text ignoring case; a missing name fails the test at once rather than selecting
     * a wrong row.
     */
    private static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equalsIgnoreCase(String.valueOf(spinner.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the spinner");
    }
}
