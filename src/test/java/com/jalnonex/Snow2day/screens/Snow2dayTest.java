/*
 * Runs the home screen Snow2day end to end under Robolectric. Each test launches it from an
 * Intent, lets the background database check finish, then drives clicks, dialogs, spinners, the
 * map and the sliding menu, and reads back views, preferences, files and started intents. setUp
 * starts a StubServer through AppHost and marks the user as returning, so tests that want
 * first-launch behaviour remove eula_1.04 and lunch_count again before launching. Asynchronous
 * work is pumped by settle, which watches the static Snow2day.checkDbsTask, and by waitUntil for
 * server replies. Dialogs are answered by button text, and private fields of SwipeRefreshLayout
 * and Snow2day are reached by reflection.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.notifications.NotificationToShow;
import com.jalnonex.Snow2day.util.AppMessages;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import snow2day.server.StubServer;

/** The home screen's jobs (issue 6), each run from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Snow2dayTest {

    private StubServer server;
    private Application app;
    /**
     * The preferences returned by AppHost.returningUser. Tests edit them before launch to choose a
     * code path and read them afterwards to check what the screen saved.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so the default start is a returning user; only tests that remove
        // keys from prefs see the first launch.
        prefs = AppHost.returningUser(app);
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    // 1. Start-up
    @Test
    public void startUpShowsHomeWithCustomTitleAndBundledData() {
        // launch also runs settle, so the assertions below see the state after the background
        // database check.
        Snow2day home = launch(null);
        assertTrue(home.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
        assertEquals("FAVOURITES", text(home, R.id.title));
        assertTrue(AssetCopier.fileExists("datos_estaticos.db"));
        assertTrue(Snow2dayApp.isAppVisible());
        // No favourites yet: the big search and map buttons stand in for the list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.botones_grandes).getVisibility());
    }

    // 2. First launch: terms, then the nearby resorts from the device's location
    @Test
    public void firstLaunchTermsThenNearbyResortsBecomeFavourites() {
        // Removing both keys that returningUser set brings back the first-launch flow.
        // grantLocation then places the fix at 42.70, 0.80, whose nearby resorts are expected to
        // include Valle Blanco.
        prefs.edit().remove("eula_1.04").remove("lunch_count").commit();
        grantLocation(42.70, 0.80);
        Snow2day home = launch(null);

        // The first Yes accepts the terms and stores eula_1.04 as true. Two seconds of looper time
        // then let the next dialog be posted before its own Yes is clicked.
        clickDialogButton("Yes");
        assertTrue(prefs.getBoolean("eula_1.04", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickDialogButton("Yes");
        settle();

        assertTrue(FavoritesHelper.getFavoriteCount(home) > 0);
        assertTrue(rowTitles(home.findViewById(R.id.favlist)).contains("Valle Blanco"));
    }

    @Test
    public void cancellingTheTermsClosesTheApp() {
        // Only the terms key is removed, so the terms dialog appears while lunch_count stays as
        // returningUser left it.
        prefs.edit().remove("eula_1.04").commit();
        Snow2day home = launch(null);
        clickDialogButton("Cancel");
        assertTrue(home.isFinishing());
    }

    // 3. Favourites list
    @Test
    public void favouriteRowOpensResortWebcamOpensWebcamsLongPressRemoves() throws Exception {
        // Resorts 1 and 6 are stored before launch, so the list opens with exactly those 2 rows.
        FavoritesHelper.addFavorite(1, false, app);
        FavoritesHelper.addFavorite(6, false, app);
        Snow2day home = launch(null);
        ListView list = home.findViewById(R.id.favlist);
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.title)).getText().toString();
        // The click goes to the row's data area rather than the list item, so the row's own
        // listener picks the screen; the name arrives as a CharSequence under the Resort extra.
        row.findViewById(R.id.portada_lista_fila_linear_data).performClick();
        Intent resort = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenResort.class.getName(), resort.getComponent().getClassName());
        assertEquals(name, resort.getCharSequenceExtra("Resort").toString());

        row.findViewById(R.id.webcam).performClick();
        assertEquals(ScreenWebcamsTrailmap.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SwipeRefreshLayout pull = home.findViewById(R.id.pullToRefreshSnow2dayMain);
        // The listener is taken by reflection and called directly, skipping the swipe gesture;
        // settle lets the refresh finish, and the spinner must be off afterwards.
        refreshListener(pull).onRefresh();
        settle();
        assertFalse(pull.isRefreshing());

        // The RoboMenuItem's menu info points at position 0. The test expects this call to remove
        // that favourite from storage and from the adapter, leaving 1 in each.
        home.onContextItemSelected(contextItem(list, 0));
        assertEquals(1, FavoritesHelper.getFavoriteCount(home));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void recycledFavouriteRowKeepsNothingOfItsPreviousResort() {
        FavoritesHelper.addFavorite(1, false, app);
        FavoritesHelper.addFavorite(4, false, app);
        Snow2day home = launch(null);
        ListView list = home.findViewById(R.id.favlist);
        ListAdapter favourites = list.getAdapter();
        // Position 1 (Sierra Alta) is bound into a fresh row, so its wind text is filled; the same
        // view is then handed back as convertView for position 0.
        View row = favourites.getView(1, null, list);
        TextView title = row.findViewById(R.id.title);
        TextView wind = row.findViewById(R.id.subtitle2);
        assertEquals("Sierra Alta", title.getText().toString());
        assertFalse(wind.getText().toString().isEmpty());

        // Puerto Frio has no weather observation: its wind and snow lines are empty.
        favourites.getView(0, row, list);
        // title and wind were taken from the reused row, so these reads show what binding position
        // 0 wrote over the Sierra Alta values.
        assertEquals("Puerto Frio", title.getText().toString());
        assertEquals("", wind.getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());

        // A resort whose provider is the text "null" shows no title and opens no resort.
        ((Resort) favourites.getItem(0)).provider = "null";
        // Binding position 1 and then 0 again runs the "null" provider path on a row that last
        // held full data, so any field it leaves untouched would still show Sierra Alta.
        favourites.getView(1, row, list);
        favourites.getView(0, row, list);
        assertEquals("", title.getText().toString());
        // Drops any intent queued before this point, so the assertNull below judges only the two
        // clicks that follow.
        shadowOf(home).clearNextStartedActivities();
        row.findViewById(R.id.portada_lista_fila_linear_data).performClick();
        row.findViewById(R.id.webcam).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // 4. "Is snowing now" and "will snow" grids
    @Test
    public void snowingTabsLoadTheGridFromTheServerAndACellOpensTheResort() {
        Snow2day home = launch(null);
        home.findViewById(R.id.buttonTabMainScreen2).performClick();
        GridView grid = waitForGrid(home);
        assertEquals("SNOWING NOW", text(home, R.id.title));
        // Each grid reply counts one use; rebuilding the country spinner may load the grid again.
        assertTrue(prefs.getInt("snowing_api_usages_count", 0) >= 1);

        // The cell's title is read first, so the click below can be checked against the same
        // resort by name.
        String name = ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.tvIconGridviewSnowTitle)).getText().toString();
        grid.performItemClick(null, 0, 0);
        Intent resort = shadowOf(home).getNextStartedActivity();
        assertEquals(name, resort.getStringExtra("Resort"));

        home.findViewById(R.id.buttonTabMainScreen3).performClick();
        waitForGrid(home);
        assertEquals("WILL SNOW", text(home, R.id.title));

        // The country spinner filters the grid and keeps the country's prefix.
        Spinner countries = home.findViewById(R.id.spinnerMapCountries);
        // The spinner is searched by its visible label. The screen saves the prefix fr under a key
        // separate from the map's PREF_PAIS_PREFIX.
        countries.setSelection(indexOf(countries, "France"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr", prefs.getString("PREF_PAIS_PREFIX_SNOWING_SCREEN", null));
        // waitUntil also returns at its deadline, so the assertion after it is what fails if the
        // filtered reply never arrives.
        waitUntil(() -> onlyFrenchResorts(grid));
        assertTrue(onlyFrenchResorts(grid));
    }

    /** The sample French resorts have the ids 6 to 10. */
    private static boolean onlyFrenchResorts(GridView grid) {
        // Any id below 6 means a non-French resort is still in the grid.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) < 6) {
                return false;
            }
        }
        // An empty grid also returns false, so a grid that was simply cleared cannot pass.
        return grid.getAdapter().getCount() > 0;
    }

    @Test
    public void overlayCoversTheGridAfterTheFreeUses() {
        // The usage count starts at 61, which this test treats as past the free uses: the overlay
        // must show and a cell click must not open ScreenResort.
        prefs.edit().putInt("snowing_api_usages_count", 61).commit();
        Snow2day home = launch(null);
        home.findViewById(R.id.buttonTabMainScreen2).performClick();
        GridView grid = waitForGrid(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutGridOverlayContainer).getVisibility());
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Passes when nothing is started or another screen is; only ScreenResort counts as a
        // failure.
        assertTrue(next == null || !ScreenResort.class.getName().equals(next.getComponent().getClassName()));
    }

    // 5. Resort search
    @Test
    public void searchFiltersNamesOpensTheResortAndHintsTheCountries() {
        Snow2day home = launch(null);
        home.findViewById(R.id.button_search_main).performClick();
        AutoCompleteTextView search = home.findViewById(R.id.autoCompleteMain);
        assertEquals(View.VISIBLE, search.getVisibility());

        ListAdapter names = search.getAdapter();
        ((android.widget.Filterable) names).getFilter().filter("valle");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Valle Blanco", names.getItem(0));
        // A separate ListView holding the filtered adapter is passed as the parent, giving the
        // item listener an adapter view whose position 0 is Valle Blanco.
        ListView popup = new ListView(home);
        popup.setAdapter(names);
        search.getOnItemClickListener().onItemClick(popup, null, 0, 0);
        assertEquals("Valle Blanco", shadowOf(home).getNextStartedActivity().getStringExtra("Resort"));

        // A text with no match is expected to raise the custom toast naming the countries with
        // data, France among them.
        search.setText("zzz");
        assertTrue(ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastCustom) != null);
        assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastCustom))
                .getText().toString().contains("France"));
    }

    @Test
    public void aNearbyLookupWaitingForAFixKeepsOneGpsRequestUntilTheScreenCloses() {
        // First launch again, with GPS enabled but no simulated fix, so the nearby lookup leaves
        // its GPS request pending.
        prefs.edit().remove("eula_1.04").remove("lunch_count").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<Snow2day> controller = Robolectric.buildActivity(Snow2day.class, new Intent(app, Snow2day.class)).setup().visible();
        settle();
        clickDialogButton("Yes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickDialogButton("Yes");
        // After both dialogs exactly one GPS request is pending.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // The answer to a location permission request looks the user up again before any fix.
        controller.get().onRequestPermissionsResult(6,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Still 1, not 2: the second lookup must not add another request next to the pending one.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        controller.pause().stop().destroy();
        // Destroying the screen must remove the pending request.
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void openingTheMapAgainKeepsOneBanner() {
        grantLocation(42.70, 0.80);
        Snow2day home = launch(null);
        View radar = home.findViewById(R.id.button_radar_main);
        // Each round opens the map and closes it with a second click. If every opening added a
        // banner, three rounds would leave 3 children, so the container must hold exactly 1.
        for (int i = 0; i < 3; i++) {
            radar.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, home.mapFragment.getView().getVisibility());
            radar.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.linearMapFavoAds01)).getChildCount());
    }

    // 6. Favourites map
    @Test
    public void mapShowsTheCountrysResortsAndTheSpinnerSavesTheCountryPrefix() {
        grantLocation(42.70, 0.80);
        Snow2day home = launch(null);
        home.findViewById(R.id.button_radar_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.mapFragment.getView().getVisibility());
        // 5 markers are expected for the country chosen at start, and again after switching to
        // France.
        assertEquals(5, home.googleMap.getMarkers().size());

        Spinner countries = home.findViewById(R.id.spinnerMapCountries);
        countries.setSelection(indexOf(countries, "France"));
        shadowOf(Looper.getMainLooper()).idle();
        // The map keeps its country in PREF_PAIS_PREFIX, apart from the snowing screen's key.
        assertEquals("fr", prefs.getString("PREF_PAIS_PREFIX", null));
        assertEquals(5, home.googleMap.getMarkers().size());
        assertTrue(home.googleMap.getMarkers().get(0).getTitle() != null);

        // The type is compared before and after the button, which proves a change without tying
        // the test to any particular map type value.
        int type = home.googleMap.getMapType();
        home.findViewById(R.id.mapa_boton_tipo_mapa).performClick();
        assertTrue(type != home.googleMap.getMapType());

        // Back while the map is shown hides the map fragment instead of leaving the screen.
        home.onBackPressed();
        assertEquals(View.GONE, home.mapFragment.getView().getVisibility());
    }

    @Test
    public void mapOfACountryWithoutResortsShowsNoMarkers() {
        // The shared static database is edited in place to add a country with no resorts; the
        // finally block deletes that row by _id_country 3, so later tests get the file back even
        // when an assertion fails.
        String file = AppConstants.databasePath + "datos_estaticos.db";
        SQLiteDatabase statics = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
        statics.execSQL("INSERT INTO prefijos_paises VALUES (3, 'it', 'Italy', 'italy')");
        statics.close();
        try {
            grantLocation(42.70, 0.80);
            Snow2day home = launch(null);
            home.findViewById(R.id.button_radar_main).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Spinner countries = home.findViewById(R.id.spinnerMapCountries);
            countries.setSelection(indexOf(countries, "Italy"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("it", prefs.getString("PREF_PAIS_PREFIX", null));
            assertEquals(0, home.googleMap.getMarkers().size());
        } finally {
            statics = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
            statics.execSQL("DELETE FROM prefijos_paises WHERE _id_country = 3");
            statics.close();
        }
    }

    // 7. Background database update
    @Test
    public void databaseCheckDownloadsTheCountryFileFromTheServer() {
        // The es dynamic file is deleted first, so any size it has after launch can only come from
        // the download made by the database check.
        File dynamic = new File(AppConstants.databasePath + "datos_dinamicos_es.db");
        dynamic.delete();
        launch(null);
        // More than 8000 bytes is the test's check that a real file was written rather than an
        // empty one.
        assertTrue(dynamic.length() > 8000);
        assertTrue(new File(AppConstants.databasePath + "datos_light.db").length() > 8000);
        assertTrue(Snow2day.checkDbsTask.isFinished());
    }

    @Test
    public void newerAppVersionInTheLightFileOffersTheUpdate() {
        // With the installed versionCode forced to 0, the version listed in the light file is
        // expected to be newer, so the update dialog appears and Yes opens the store entry for the
        // package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Snow2day home = launch(null);
        clickDialogButton("Yes");
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.jalnonex.Snow2day", market.getDataString());
    }

    @Test
    public void failedLightFileDownloadKeepsTheChosenCountry() {
        prefs.edit().putString("PREF_PAIS_PREFIX", "fr").commit();
        // The server is stopped before launch, so the light file download fails; the chosen fr
        // must survive, and the check-connection text must be the latest toast.
        server.stop();
        launch(null);
        assertEquals("fr", prefs.getString("PREF_PAIS_PREFIX", null));
        assertEquals(app.getString(R.string.check_connection), toastText());
    }

    // 8. Sliding menu and back key
    @Test
    public void menuButtonOpensAndClosesTheMenuItemsOpenScreensBackReturnsHome() throws Exception {
        Snow2day home = launch(null);
        // The private slidingMenu field is read by reflection to query whether the menu is
        // showing.
        SlidingMenu menu = slidingMenu(home);
        home.findViewById(R.id.button_menu_main).performClick();
        assertTrue(menu.isMenuShowing());
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = home.findViewById(R.id.listViewMenuMain);
        // After idle every adapter item must be laid out as a child, and each label must fit on
        // one line; the label text is the failure message.
        assertEquals(items.getAdapter().getCount(), items.getChildCount());
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(R.id.name);
            assertEquals(label.getText().toString(), 1, label.getLineCount());
        }
        home.findViewById(R.id.button_menu_main).performClick();
        assertFalse(menu.isMenuShowing());

        // Menu position 7 is expected to put AboutFragment in content_frame. Back then hides the
        // frame and shows portada1 again.
        clickMenu(home, 7);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.content_frame).getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.content_frame).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.portada1).getVisibility());

        // Menu position 9 is expected to start ScreenRemoveAds.
        clickMenu(home, 9);
        assertEquals(ScreenRemoveAds.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // Issue 7 item 8: share the app
    @Test
    public void menuShareOffersTheStoreLink() throws Exception {
        Snow2day home = launch(null);
        // Menu position 6 is expected to start a chooser wrapping an ACTION_SEND intent whose text
        // holds the store link.
        clickMenu(home, 6);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.jalnonex.Snow2day"));
    }

    // 9. Notification: it opens the home screen, which opens the resort
    @Test
    public void notificationOpensTheResortWithItsAccessRoads() {
        // Resort id 2 and notification id 77 are chosen so the resort intent and the cancelled
        // notification can both be checked below.
        NotificationToShow alert = new NotificationToShow();
        alert.setId(2);
        alert.setNotifId(77);
        alert.setCategoryId(1003);
        alert.setTitle("Valle Blanco");
        alert.setDescription("Chains needed");
        alert.setTicker("Valle Blanco");
        alert.setResortName("Valle Blanco");
        // The PushService built by Robolectric is passed as the service argument the call expects.
        AppMessages.sendNotification(app, Robolectric.setupService(PushService.class), alert, false);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(77);
        // The content PendingIntent must be immutable.
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        // The intent saved inside the PendingIntent becomes the home screen's launch Intent. The
        // home screen is then expected to forward to the resort with openAccess true and to clear
        // notification 77.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();

        Snow2day home = launch(opened);
        Intent resort = shadowOf(home).getNextStartedActivity();
        assertEquals(2, resort.getIntExtra("resortId", 0));
        assertEquals("Valle Blanco", resort.getStringExtra("Resort"));
        assertTrue(resort.getBooleanExtra("openAccess", false));
        assertEquals(null, shadowOf(manager).getNotification(77));
    }

    // 10. Partner banners and the rate prompt
    @Test
    public void partnerBannersComeFromTheAdsTableAndOpenTheWebScreen() {
        Snow2day home = launch(null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.containerPartners).getVisibility());
        home.findViewById(R.id.imageButtonSliderPartner1).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://partner-one.example/", web.getStringExtra("url"));
        assertTrue(text(home, R.id.textViewCopyright).startsWith("\u00A9 Snow2day - "));
    }

    @Test
    public void theRatePromptComesAtTheEighthStart() {
        // setup() counts as the first start, and each stop/start adds one. The loop checks for no
        // dialog after starts 1 to 7, and its last round makes the 8th start.
        ActivityController<Snow2day> controller = Robolectric.buildActivity(Snow2day.class).setup();
        settle();
        for (int start = 2; start <= 8; start++) {
            assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
            controller.stop().start();
            settle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog shows the application's icon: on a device the one the manifest names (the
        // host's package manager always answers its default icon).
        assertEquals(R.drawable.ic_s2d_med, app.getApplicationInfo().icon);
    }

    /** A service for the notification's analytics event, as the push job passes its own. */
    public static class PushService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not used, so every bind is refused.
            return null;
        }
    }

    // ---- helpers ----

    private Snow2day launch(Intent intent) {
        // A null intent is replaced by a plain Intent for Snow2day, which lets the notification
        // test launch with its own intent instead.
        Snow2day home = Robolectric.buildActivity(Snow2day.class,
                intent != null ? intent : new Intent(app, Snow2day.class)).setup().visible().get();
        settle();
        return home;
    }

    /** Idles the main looper until the background database check has finished. */
    private static void settle() {
        // Stops after 5 consecutive rounds in which checkDbsTask is null or not running, or after
        // 20 s. A running task resets the count: quiet at 3 followed by a running round goes back
        // to 0. Each round sleeps 50 ms for worker threads and advances the looper by 300 ms so
        // delayed posts run.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            quiet = Snow2day.checkDbsTask == null || !Snow2day.checkDbsTask.isRunning() ? quiet + 1 : 0;
        }
    }

    private static GridView waitForGrid(Snow2day home) {
        GridView grid = home.findViewById(R.id.gridMainIsSnowing);
        // Waits for at least one cell; the assertion repeats the check because waitUntil also
        // returns at its deadline.
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        assertTrue(grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** Idles the main looper until the server's reply has been shown. */
    private static void waitUntil(java.util.function.BooleanSupplier done) {
        // Returns silently at the 10 s deadline, so callers must assert the same condition again.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Grants both permissions, enables GPS and feeds one fix with 20 m accuracy stamped with the
     * current time. It runs before launch, so the screen finds this location already in place.
     */
    private void grantLocation(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
    }

    private static String text(Snow2day home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastCustom))
                .getText().toString();
    }

    /**
     * Each row is inflated fresh with a null convertView, so titles past the visible area are read
     * as well.
     */
    private static java.util.List<String> rowTitles(ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Items are matched by equals against the label, so the spinner must hold the plain country
     * names; a name that is not there fails the test at once.
     */
    private static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the spinner");
    }

    private static RoboMenuItem contextItem(final ListView list, final int position) {
        // Only getMenuInfo is overridden. It returns AdapterContextMenuInfo with position and id
        // both set to position, which is how the context-menu handler can learn the row.
        RoboMenuItem item = new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        };
        return item;
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout pull) throws Exception {
        // Depends on the library's private field name mListener; if that name differs, the test
        // fails with NoSuchFieldException.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(pull);
    }

    private static SlidingMenu slidingMenu(Snow2day home) throws Exception {
        Field field = Snow2day.class.getDeclaredField("slidingMenu");
        field.setAccessible(true);
        return (SlidingMenu) field.get(home);
    }

    /** Opens the sliding menu with its button and clicks the item at the given position. */
    private static void clickMenu(Snow2day home, int position) {
        home.findViewById(R.id.button_menu_main).performClick();
        ListView menu = home.findViewById(R.id.listViewMenuMain);
        // The row comes from getView with no convertView, and the same number is passed as both
        // position and id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button with the given text in the dialog on screen. */
    private static void clickDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // find returns the TextView showing the label. The loop then climbs to its first ancestor
        // with a click listener, since the text can sit inside a clickable container; reaching the
        // root without one leaves null, which fails with the label as message.
        View target = find(dialog.getWindow().getDecorView(), label);
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        assertNotNull(label, target);
        target.performClick();
        // Idles once so whatever the click posted, such as the next dialog, has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search returning the first TextView whose text equals label, checking each
     * view before its children; it returns null if there is none.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
