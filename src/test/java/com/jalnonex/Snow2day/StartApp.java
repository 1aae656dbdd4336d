package com.jalnonex.Snow2day;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jalnonex.Snow2day.screens.Snow2day;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import snow2day.server.StubServer;

/**
 * The start command (README): starts the server stand-in, points the app at it, launches the home
 * screen with the real Snow2dayApp, lets the start-up work finish, prints what the home screen
 * shows and saves a screenshot as target/home.png. Not a test: surefire skips this class unless
 * asked for it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // The property is set before the try block, so the finally block always has a started
        // server to stop. The property stays set for the rest of the JVM run.
        System.setProperty("snow2day.server", server.baseUrl());
        try {
            System.out.println("Server stand-in at " + server.baseUrl());
            // On a device the system creates the manifest's providers; here the host does it.
            Robolectric.buildContentProvider(PicassoProvider.class).create();

            // The device's part: its network country, location permission and a GPS fix in the
            // Pyrenees, where the sample data has resorts.
            Application app = RuntimeEnvironment.getApplication();
            // The telephony shadow reports "es" as the network country for as long as the process
            // runs.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("es");
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(42.70);
            fix.setLongitude(0.80);
            fix.setAccuracy(20);
            // The fix is stamped with the current wall-clock time rather than left at zero.
            fix.setTime(System.currentTimeMillis());
            // The GPS provider is enabled before the fix is delivered to it.
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).simulateLocation(fix);

            // setup() runs the activity through create, start and resume. visible() attaches its
            // window, so the decor view gets the non-zero size that the screenshot needs.
            Snow2day home = Robolectric.buildActivity(Snow2day.class).setup().visible().get();
            settle(home);

            // First launch: the user accepts the terms, then the offer to add the nearby resorts.
            if (answerDialog("Yes")) {
                // answerDialog() returns false when no dialog is showing, so on a later launch
                // this block is skipped. The two-second idle lets delayed work post the second
                // dialog.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                answerDialog("Yes");
                settle(home);
            }

            System.out.println("---- Home screen ----");
            printVisibleTexts(home.getWindow().getDecorView(), "");
            System.out.println("---------------------");

            View root = home.getWindow().getDecorView();
            // Bitmap.createBitmap throws on a zero width or height, so this step depends on the
            // earlier visible() call.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Tests run inside target/run: the screenshot goes to the project's target folder.
            File project = new File("").getAbsoluteFile();
            // Walks up from the working directory to the first folder that holds pom.xml. If the
            // walk reaches the filesystem root without finding one, project becomes null and the
            // relative "target" folder is used.
            while (project != null && !new File(project, "pom.xml").exists()) {
                project = project.getParentFile();
            }
            File png = new File(project == null ? new File("target") : new File(project, "target"), "home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // The server is stopped even when the launch or the screenshot throws.
            server.stop();
        }
    }

    /** Prints the dialog on screen and clicks its button with the given text. */
    private static boolean answerDialog(String button) {
        // The latest dialog may already be dismissed from an earlier step, so a dialog that is not
        // showing counts the same as no dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        System.out.println("---- Dialog ----");
        printVisibleTexts(dialog.getWindow().getDecorView(), "");
        View target = findText(dialog.getWindow().getDecorView(), button);
        // The matched label is often a plain TextView inside a clickable container, so the loop
        // climbs to the first ancestor that has a click listener. Reaching the view root, whose
        // parent is not a View, ends the loop with null and the method returns false.
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            return false;
        }
        System.out.println("[" + button + "]");
        target.performClick();
        // Runs the click's follow-up work queued on the main looper before the caller looks for
        // the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose characters equal the
     * text, or null when none does. contentEquals compares characters only, so a styled label
     * still matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the background database check and the replies are done. */
    private static void settle(Snow2day home) throws InterruptedException {
        // The loop gives up after 30 seconds of wall-clock time. Each round sleeps 100 ms of real
        // time so background threads can progress, then advances the main looper by 300 ms. The
        // loop ends after 10 rounds in a row that find the database check finished. A round that
        // finds the check still running resets the count to 0, so the loop always takes at least
        // about a second.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 10) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // A null task means the check was never started, and that counts as done.
            boolean checkDone = Snow2day.checkDbsTask == null || !Snow2day.checkDbsTask.isRunning();
            quiet = checkDone ? quiet + 1 : 0;
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Blank or
     * whitespace-only texts are not printed.
     */
    private static void printVisibleTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each AbsListView level adds "  | " to the indent. For example, a row text inside a
            // list that is itself inside a list is printed after "  |   | ".
            String childIndent = view instanceof AbsListView ? indent + "  | " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                printVisibleTexts(group.getChildAt(i), childIndent);
            }
        }
    }
}
