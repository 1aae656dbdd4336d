/*
 * Checks the alerts screen reached from the home activity's side menu, the option editor opened
 * from one of its rows, and the standalone editor activity. setUp builds a fresh install with two
 * favourites, resorts 1 and 6, and saves resort 6 with its first option on at spinner position 3.
 * Every test therefore starts with one lit bell and one unlit bell. Each test reads results back
 * through the same FavoritesHelper store the screens write to, so the checks cover persisted
 * settings as well as view state. openAlerts and idle advance the main looper, because results are
 * posted to it and not delivered at once.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.LocalData;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.notifications.notifications;
import com.facebook.internal.FacebookInitProvider;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import snow2day.server.StubServer;

/** Snow alerts: the favourites' list with bells and the option editors (issue 13, jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * Kept as a field so that tearDown stops the same server instance that setUp started.
     */
    private StubServer server;
    private Application app;
    private FavoritesHelper store;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        app = RuntimeEnvironment.getApplication();
        LocalData.freshInstall(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Clearing first drops anything an earlier test stored, so only these two keys are present
        // when the home activity starts.
        prefs.edit().clear().putBoolean("eula_1.04", true).putInt("lunch_count", 5).commit();
        // The network country is set to "es", which matches the country database the resort tests
        // download.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("es");
        // Resort 1 is added before resort 6, so the list shows resort 6 (Mont Clair) in row 0 and
        // resort 1 (Sierra Alta) in row 1.
        FavoritesHelper.addFavorite(1, false, app);
        FavoritesHelper.addFavorite(6, false, app);
        store = new FavoritesHelper(app);
        // The id is set on the returned object before saving so that the record is stored under
        // resort 6, whatever getNotifications filled in.
        notifications settings = store.getNotifications(6);
        settings.setId_resort(6);
        settings.getOpciones().get(0).setActive(true);
        settings.getOpciones().get(0).setSpinnerValuePosition(3);
        store.saveNotifications(settings);
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    @Test
    public void listShowsTheFavouritesWithTheirBellAndALitBellTurnsAlertsOff() {
        Snow2day home = openAlerts();
        ListView list = home.findViewById(R.id.listViewNotifications);
        // One row per favourite: two favourites give a count of 2.
        assertEquals(2, list.getAdapter().getCount());

        // newest favourite first: Mont Clair, whose opened/closed alert is on
        View montClair = list.getAdapter().getView(0, null, list);
        assertEquals("Mont Clair", text(montClair, R.id.tvNotificationsResortName));
        View bell = montClair.findViewById(R.id.imageviewNotificationsIcon);
        assertTrue(bell.isSelected());
        // the same row recycled for Sierra Alta, which has no alert on, leaves the bell inert
        View sierraAlta = list.getAdapter().getView(1, montClair, list);
        assertEquals("Sierra Alta", text(sierraAlta, R.id.tvNotificationsResortName));
        assertFalse(bell.isSelected());
        assertFalse(bell.hasOnClickListeners());

        // A new row is built with a null convertView, because the earlier row view now shows
        // Sierra Alta.
        bell = list.getAdapter().getView(0, null, list).findViewById(R.id.imageviewNotificationsIcon);
        bell.performClick();
        assertFalse(bell.isSelected());
        // The bell tap switches off every option for resort 6 in storage, not only in the view.
        assertFalse(store.getNotifications(6).hasAnyOptionActivated());
    }

    @Test
    public void rowOpensTheOptionsAndSwitchingOneOnIsSavedAndLightsTheBell() {
        Snow2day home = openAlerts();
        ListView list = home.findViewById(R.id.listViewNotifications);
        // Position 1 is Sierra Alta, which is resort 1, so the editor and the later reads concern
        // id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SIERRA ALTA", text(home.getWindow().getDecorView(), R.id.title));

        // the detail can be built again from its arguments
        Fragment detail = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching and attaching again destroys and rebuilds the fragment's view; the title check
        // below passes only if the view is rebuilt from the fragment's stored arguments.
        home.getSupportFragmentManager().beginTransaction().detach(detail).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(detail).commitNow();
        assertEquals("SIERRA ALTA", text(home.getWindow().getDecorView(), R.id.title));

        View editor = detail.getView();
        // the snow forecast option is for subscribers: its unlock button shows instead
        assertEquals(View.GONE, editor.findViewById(R.id.linearLayoutNotifDetail7).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnUnlockNotifiPowder).getVisibility());

        // The toggles are numbered from 1 and the options from 0: toggleButtonNotifDetail3 and
        // spinnerNotifiDetail3 map to getOpciones().get(2).
        ToggleButton snow24h = editor.findViewById(R.id.toggleButtonNotifDetail3);
        snow24h.performClick();
        assertTrue(snow24h.isChecked());
        ((Spinner) editor.findViewById(R.id.spinnerNotifiDetail3)).setSelection(2);
        // Nothing is saved explicitly: the back button must both save the editor's state and
        // return to the list before the store is read.
        home.findViewById(R.id.title_back_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        notifications saved = store.getNotifications(1);
        assertTrue(saved.getOpciones().get(2).isActive());
        assertEquals(2, saved.getOpciones().get(2).getSpinnerValuePosition());
        list = home.findViewById(R.id.listViewNotifications);
        // The list is built again after going back, and row 1's bell now shows as selected because
        // an option is active.
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.imageviewNotificationsIcon).isSelected());
    }

    @Test
    public void resortScreenEditorSavesOnLeaving() {
        // This editor is keyed by the resort's name and not its id, yet the settings are read back
        // under id 1.
        Intent intent = new Intent(app, ScreenNotificationDetailActivity.class).putExtra("Resort", "Sierra Alta");
        ActivityController<ScreenNotificationDetailActivity> controller =
                Robolectric.buildActivity(ScreenNotificationDetailActivity.class, intent).setup();
        ScreenNotificationDetailActivity editor = controller.get();
        assertEquals("ALERTS", text(editor.getWindow().getDecorView(), R.id.title));

        ((Spinner) editor.findViewById(R.id.spinnerNotifiDetail2)).setSelection(1);
        // Toggle 2 and spinner 2 map to option index 1; setting the spinner before the toggle
        // checks that both values are kept.
        editor.findViewById(R.id.toggleButtonNotifDetail2).performClick();
        // Pausing and stopping the activity is the only thing that persists the edits in this
        // test.
        controller.pause().stop();

        notifications saved = store.getNotifications(1);
        assertTrue(saved.getOpciones().get(1).isActive());
        assertEquals(1, saved.getOpciones().get(1).getSpinnerValuePosition());
    }

    /**
     * Starts the home activity, waits, then clicks menu entry 4, which is the entry that brings up
     * listViewNotifications in these tests.
     */
    private Snow2day openAlerts() {
        Snow2day home = Robolectric.buildActivity(Snow2day.class).setup().visible().get();
        idle();
        ListView menu = home.findViewById(R.id.listViewMenuMain);
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        idle();
        return home;
    }

    /**
     * Twenty rounds, each a 50 ms real sleep followed by 300 ms of looper time, give other threads
     * about 1 s of wall-clock time while the looper moves 6 s ahead. The interrupt flag is
     * restored, not swallowed.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /**
     * Casts without checking: an id that is missing or is not a TextView makes the test fail with
     * an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
