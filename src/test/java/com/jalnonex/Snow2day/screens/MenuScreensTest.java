/*
 * Robolectric tests for the About, Preferences and Remove ads menu entries of the home activity,
 * against a stub server. openMenu builds one home activity per test the first time it is called
 * and lets settle wait for the database check task. Then it taps a menu row and returns the
 * fragment now in content_frame; later calls reuse the same activity. Remove ads opens as its own
 * activity, so openRemoveAds checks the started intent and builds that activity from it. Purchases
 * are marked through BillingProcessor's test hooks and cleared in tearDown.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jalnonex.Snow2day.AppHost;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import snow2day.server.StubServer;

/** Issue 7 items 5-7: About, Preferences and Remove ads, each opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private StubServer server;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Null until the first openMenu; kept so a test can move between menu entries on one activity.
     */
    private Snow2day home;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = AppHost.returningUser(app);
    }

    @After
    public void tearDown() {
        // Clears the purchases marked by a test, so the next test starts unpaid.
        BillingProcessor.clearBoughtForTest();
        AppHost.stopServer(server);
    }

    // Item 5: About
    @Test
    public void aboutSendsTheTypedFeedbackFollowsAndOpensTheProfessionalPage() {
        // Menu row 7 is About.
        Fragment about = openMenu(7);
        ((EditText) about.getView().findViewById(R.id.editTextTextMultiLineAboutFeedback)).setText("More webcams");
        about.getView().findViewById(R.id.btnAboutFeedback).performClick();
        // The feedback goes out through a chooser whose EXTRA_INTENT is the mail.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("hola@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The typed text is sent with "Android: " in front.
        assertEquals("Android: More webcams", mail.getStringExtra(Intent.EXTRA_TEXT));

        about.getView().findViewById(R.id.imgBtn_follow_twitter).performClick();
        Intent follow = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertTrue(follow.getDataString().startsWith("https://twitter.com/"));

        about.getView().findViewById(R.id.btnAboutProfesional).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/servicios-a-profesionales/", web.getStringExtra("url"));
    }

    // Item 6: Preferences (and the named gap: leaving with back keeps the settings)
    @Test
    public void preferencesShowTheStoredValuesAndKeepChangesWhenLeavingWithBack() {
        // commit writes at once, so the fragment reads these values when it opens.
        prefs.edit().putBoolean("PREF_CELSIUS_ENABLED", false).putString("PREF_LAST_DB_UPDATE", "03-01-2025").commit();
        Fragment preferences = openMenu(8);
        ToggleButton celsius = preferences.getView().findViewById(R.id.toggleButtonTemperatures);
        ToggleButton metric = preferences.getView().findViewById(R.id.toggleButtonMeasure);
        assertFalse(celsius.isChecked());
        // The metric setting was never stored, yet it shows as on, its default.
        assertTrue(metric.isChecked());
        assertEquals("03-01-2025", text(preferences, R.id.text_db_date));
        assertEquals("5", text(preferences, R.id.text_db_version));

        // Turns the metric setting off; leaving with back must still store it, while celsius keeps
        // its stored false.
        metric.performClick();
        home.onBackPressed();
        assertFalse(prefs.getBoolean("PREF_METRICS_ENABLED", true));
        assertFalse(prefs.getBoolean("PREF_CELSIUS_ENABLED", true));
    }

    @Test
    public void anotherMenuItemClosesThePreferencesAndSavesThem() {
        Fragment preferences = openMenu(8);
        ((PreferencesFragment) preferences).animationsToggle.setChecked(false);
        // Undo the save made by the change itself, so only closeSettings can store it again.
        prefs.edit().putBoolean("PREF_ANIM_ENABLED", true).commit();
        // Opening About from the menu must close the preferences and save the toggle again.
        openMenu(7);
        assertFalse(prefs.getBoolean("PREF_ANIM_ENABLED", true));
    }

    // Item 7: Remove ads / subscriptions
    @Test
    public void removeAdsSaysUnpaidAndEachPurchaseIsRefusedByTheBillingStandIn() {
        ScreenRemoveAds screen = openRemoveAds();
        assertEquals(app.getString(R.string.remove_ads_status_unpaid), text(screen, R.id.textRemoveAdsStatus));
        // Each of the four purchase buttons is tried in turn.
        for (int button : new int[]{R.id.btnRemoveAdsNoAds, R.id.btnRemoveAdsMonth, R.id.btnRemoveAdsSixMonths, R.id.btnRemoveAdsYear}) {
            ((TextView) screen.findViewById(R.id.textRemoveAdsStatus)).setText("");
            screen.findViewById(button).performClick();
            // The purchase result is posted, so idle before reading the status.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.remove_ads_purchase_failed), text(screen, R.id.textRemoveAdsStatus));
        }
        // After every refused purchase the app still reports neither a no-ads purchase nor a
        // subscription.
        assertFalse(((Snow2dayApp) app).hasNoAdsOrSubscription());
    }

    @Test
    public void whatIsPaidIsShownAndCannotBeBoughtAgain() {
        // The yearly subscription is marked bought before the screen opens, so the screen reads it
        // on start.
        BillingProcessor.markBoughtForTest(ScreenRemoveAds.SUBSCRIPTION_YEAR);
        ScreenRemoveAds screen = openRemoveAds();
        assertEquals(app.getString(R.string.remove_ads_status_paid, app.getString(R.string.remove_ads_year)),
                text(screen, R.id.textRemoveAdsStatus));
        // Only the paid item is disabled; the other items can still be bought.
        assertFalse(screen.findViewById(R.id.btnRemoveAdsYear).isEnabled());
        assertTrue(screen.findViewById(R.id.btnRemoveAdsNoAds).isEnabled());
    }

    // ---- helpers ----

    private Fragment openMenu(int position) {
        if (home == null) {
            home = Robolectric.buildActivity(Snow2day.class).setup().visible().get();
            // Only the first call waits for the database check; later calls reuse the settled
            // activity.
            settle();
        }
        ListView menu = home.findViewById(R.id.listViewMenuMain);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling commits the fragment change, so content_frame now holds the chosen screen.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ScreenRemoveAds openRemoveAds() {
        openMenu(9);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenRemoveAds.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the screen gets the same extras the home screen sent.
        return Robolectric.buildActivity(ScreenRemoveAds.class, intent).setup().get();
    }

    /**
     * Ends after five rounds in a row with the task stopped, each round a 50 ms sleep and 300 ms
     * of looper time, so a task started again in between resets the count; it gives up after 20 s
     * without failing.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            quiet = Snow2day.checkDbsTask == null || !Snow2day.checkDbsTask.isRunning() ? quiet + 1 : 0;
        }
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
