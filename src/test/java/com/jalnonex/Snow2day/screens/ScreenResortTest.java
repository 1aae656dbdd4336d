/*
 * Tests the resort screen, a tab activity whose three tabs are separate activities, so it runs
 * with the RealTabs shadows. openResort starts the shared server, gets a token and opens resort 1
 * the way the home screen does. It then waits until the static database download task is done and
 * the rating value shows. Views inside a tab are looked up through getCurrentActivity, since they
 * belong to the current tab's activity and not to the host. Taps and swipes are sent as
 * MotionEvents, so the tab widget's and FlingableTabHost's own touch handling is what gets tested.
 */
package com.jalnonex.Snow2day.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.AssetCopier;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.FlingableTabHost;
import com.jalnonex.Snow2day.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;

/**
 * TabChild is listed on its own so that ordinary activities, such as the tab contents, also read
 * their real mParent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
        RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class, RealTabs.TabChild.class})
public class ScreenResortTest {

    // Set by openResort; some tests replace it with a newly built screen.
    private ScreenResort screen;

    @Before
    public void openResort() throws Exception {
        ResortTestSupport.startServer();
        ResortTestSupport.backEndToken();
        // As the home screen opens a resort.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenResort.class)
                .putExtra("resortId", 1).putExtra("Resort", "Sierra Alta").putExtra("Procedence", "test");
        screen = Robolectric.buildActivity(ScreenResort.class, intent).setup().get();
        // The rating value is in the current tab, so an empty string means it has not arrived yet;
        // text returns "" while the view does not exist.
        ResortTestSupport.idleUntil(() -> !ScreenResort.dbDownloadTask.isRunning()
                && text(R.id.tvTab1RateValue).length() > 0);
    }

    @After
    public void settle() throws Exception {
        ResortTestSupport.settle();
    }

    // Looks the id up in the current tab's activity and returns "" when the view is not there, so
    // polling conditions never hit a null.
    private String text(int id) {
        View view = screen.getCurrentActivity().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    @Test
    public void resortScreenHasTitleTabsFavouriteAndRating() {
        assertEquals("SIERRA ALTA", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(3, screen.getTabWidget().getTabCount());
        assertEquals(1, ScreenResort.currentResortId);
        assertTrue(AssetCopier.fileExists("datos_dinamicos_es.db"));
        // The rating reply reveals the rate and check-in rows.
        assertEquals(View.VISIBLE, screen.getCurrentActivity().findViewById(R.id.linearRate).getVisibility());

        // The button's background shows the favourite state, before and after each toggle.
        View favourite = screen.findViewById(R.id.button_favourite);
        // getCurrent gives the state drawable now in use, so identity shows whether the state
        // changed: a different drawable after one toggle, the same one again after a second.
        Drawable notFavourite = favourite.getBackground().getCurrent();
        favourite.performClick();
        assertTrue(FavoritesHelper.isFavorite(1, screen));
        assertNotSame(notFavourite, favourite.getBackground().getCurrent());
        favourite.performClick();
        assertSame(notFavourite, favourite.getBackground().getCurrent());

        // The loop goes from 2 down to 0 because the first tab is already current; tapping 0 first
        // would not prove that a tap changes the tab.
        for (int tab = 2; tab >= 0; tab--) {
            tapTab(tab);
            assertEquals(tab, screen.getTabHost().getCurrentTab());
        }
    }

    /** Taps the middle of the tab's third of the tab bar, where a user sees it. */
    private void tapTab(int tab) {
        TabWidget tabs = screen.getTabWidget();
        // Three equal tabs: for a 600 px bar the taps land at x = 100, 300 and 500 for tabs 0, 1
        // and 2.
        float x = tabs.getWidth() * (2 * tab + 1) / 6f;
        float y = tabs.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point 50 ms apart make a tap, not a drag; idle then runs the tab
        // change that was posted.
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void snowReportTabShowsTheSampleReport() {
        assertEquals("OPEN", text(R.id.textValueState));
        assertTrue(text(R.id.textValueKmOpened).startsWith("38 / "));
        assertEquals("60", text(R.id.textValueMinThickness));
        assertEquals("120", text(R.id.textValueMaxThickness));
        assertEquals("Powder", text(R.id.textValueQualityDown));
        assertTrue(text(R.id.textValueThickness48h).endsWith("cm"));

        // Opening with openAccess, or the access button, opens the access roads.
        screen.getCurrentActivity().findViewById(R.id.button_access).performClick();
        assertEquals(ScreenAccess.class.getName(),
                shadowOf(screen.getCurrentActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherTabShowsForecastKpisAndSun() {
        tapTab(1);
        RecyclerView rows = screen.getCurrentActivity().findViewById(R.id.listviewWeather);
        assertTrue(rows.getAdapter().getItemCount() > 0);
        // The label column's rows line up with the data rows: the last label is level with its values.
        int[] label = new int[2], values = new int[2];
        screen.getCurrentActivity().findViewById(R.id.tvWeatherRowWindSpeedDownHeaders).getLocationOnScreen(label);
        rows.getChildAt(0).findViewById(R.id.tvWeatherRowWindSpeedDown).getLocationOnScreen(values);
        assertEquals(values[1], label[1]);
        assertEquals("15 cm", text(R.id.tvKpi1Value));
        // Unpaid: the third KPI gives way to the unlock button.
        assertEquals(View.VISIBLE, screen.getCurrentActivity().findViewById(R.id.btnUnlock6days).getVisibility());
        assertEquals(View.GONE, screen.getCurrentActivity().findViewById(R.id.tvKpi3Value).getVisibility());
        // Only the format is checked, two digits, a colon and two digits, because the times depend
        // on the date.
        assertTrue(text(R.id.text_sunrise).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void thePromoToastOpensItsLinkAndLogsAnEventAnalyticsAccepts() {
        // All shown toasts are scanned; the one whose custom line has a click listener is the
        // promo, and if several match, the last one wins.
        TextView promo = null;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View line = toast.getView() == null ? null : toast.getView().findViewById(R.id.tvToastCustom);
            if (line != null && line.hasOnClickListeners()) promo = (TextView) line;
        }
        promo.performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://winterapp.example", link.getDataString());
        // Analytics drops an event whose name is not a letter then up to 39 letters, digits or "_".
        String event = null;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FA")) {
            // The regex keeps only the text between "name=" and ", params=" of the logged line,
            // which is the event name.
            if (log.msg.contains("Open_Resort_Publi")) event = log.msg.replaceFirst("^Logging event: name=(.*?), params=.*$", "$1");
        }
        // The event name is also the failure message, so a rejected name shows up in the report.
        assertTrue(event, event.matches("[A-Za-z][A-Za-z0-9_]{0,39}"));
    }

    @Test
    public void infoTabCallsTheResortOnceThePhonePermissionIsGranted() {
        tapTab(2);
        assertTrue(text(R.id.text_fullinfo_range).startsWith("Pyrenees"));
        Application app = RuntimeEnvironment.getApplication();
        // The test device reports its own line number here, unlike the ScreenWeb test that calls
        // without one.
        shadowOf((TelephonyManager) screen.getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("600000000");

        screen.getCurrentActivity().findViewById(R.id.linearLayout_phon).performClick();
        // Without the permissions, a tap on the phone row only asks for them, with request code 4,
        // on the host activity.
        assertEquals(4, shadowOf((Activity) screen).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        String[] asked = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        // The permission request was recorded as a started activity; it is taken off the queue so
        // the next read returns the call.
        shadowOf((Activity) screen).getNextStartedActivity();   // the permission dialog
        // The result is delivered to the host with the same code, 4, and both permissions granted;
        // the call is then started from the tab's activity.
        screen.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen.getCurrentActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
    }

    @Test
    public void openedForTheAccessRoadsItOpensThemOnce() throws Exception {
        // A copy of the resort intent with openAccess added, so the resort and id stay the same.
        Intent intent = new Intent(screen.getIntent()).putExtra("openAccess", true);
        ActivityController<ScreenResort> controller = Robolectric.buildActivity(ScreenResort.class, intent).setup();
        screen = controller.get();
        ResortTestSupport.idleUntil(() -> !ScreenResort.dbDownloadTask.isRunning());
        assertEquals(ScreenAccess.class.getName(),
                shadowOf(screen.getCurrentActivity()).getNextStartedActivity().getComponent().getClassName());
        // Back from the access roads: the resort screen stays.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the lifecycle round trip nothing new starts, so the access roads open only on the
        // first start.
        assertNull(shadowOf(screen.getCurrentActivity()).getNextStartedActivity());
    }

    @Test
    public void weatherTabKeepsOneBannerAndLaysTheLabelsOutInARow() {
        tapTab(1);
        tapTab(0);
        tapTab(1);
        // Switching to the weather tab, away and back must leave exactly one banner in the ad
        // container, not one per visit.
        assertEquals(1, ((ViewGroup) screen.getCurrentActivity().findViewById(R.id.adViewMeteo01)).getChildCount());
        RecyclerView labels = screen.getCurrentActivity().findViewById(R.id.listviewWeatherFix);
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) labels.getLayoutManager()).getOrientation());
    }

    @Test
    public void infoTabShowsThePromoVideoOnceTheResortHasLoaded() throws Exception {
        // A fresh start on a phone without the country's reports, whose download hasn't begun yet.
        Snow2day.checkDbsTask = null;
        new File(AppConstants.databasePath + "datos_dinamicos_es.db").delete();
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        screen = Robolectric.buildActivity(ScreenResort.class, screen.getIntent()).setup().get();
        ShadowPausedAsyncTask.reset();
        tapTab(2);
        View video = screen.getCurrentActivity().findViewById(R.id.buttonResortVideo);
        // The video button is hidden while the resort data is not yet loaded.
        assertEquals(View.GONE, video.getVisibility());

        // The held tasks run on plain threads, and the test waits until the current resort has its
        // status text.
        waiting.forEach(task -> new Thread(task).start());
        ResortTestSupport.idleUntil(() -> ScreenResort.currentResort.hasStatusText());
        tapTab(0);
        // Leaving the info tab and coming back refreshes it, so the same button view is now
        // visible.
        tapTab(2);
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void onlyAStrongSwipeChangesTab() {
        FlingableTabHost tabs = (FlingableTabHost) screen.getTabHost();
        tabs.setCurrentTab(2);
        // The host starts on tab 2, so a swipe to the right can move it one tab back.
        swipe(tabs, 400, 350);   // 50 px: too short
        assertEquals(2, tabs.getCurrentTab());
        swipe(tabs, 100, 400);   // to the right: previous tab
        assertEquals(1, tabs.getCurrentTab());
    }

    // Sends DOWN, a MOVE at the midpoint and UP 20 ms apart straight to onInterceptTouchEvent, so
    // only FlingableTabHost's gesture handling decides the result. For 100 to 400 that is 300 px
    // to the right in 40 ms.
    private static void swipe(FlingableTabHost tabs, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        tabs.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        tabs.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        tabs.onInterceptTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void moreThanThreeServicesShowThePlusThatOpensThemAll() {
        View plus = screen.getCurrentActivity().findViewById(R.id.buttonResortNearbyPlus);
        // Resort 1 has more than three nearby services, so the plus button is shown.
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        Intent services = shadowOf(screen.getCurrentActivity()).getNextStartedActivity();
        assertEquals(ScreenServicesActivityWraper.class.getName(), services.getComponent().getClassName());
        // The services screen is opened for the same resort id, 1.
        assertEquals(1, services.getIntExtra("resortId", 0));
    }
}
