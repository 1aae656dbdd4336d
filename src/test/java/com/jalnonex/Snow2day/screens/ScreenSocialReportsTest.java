/*
 * Exercises the resort reports feed activity under Robolectric against the API reached through
 * SocialTestSupport. setUp signs in a user, fixes resort 1, opens the screen and waits for the
 * empty-list row, so each test starts from an empty feed. The helpers write, pickPhoto and send
 * drive the compose form in that order, and release sends a bare down/up touch pair to buttons
 * that act on touch. The tests cover posting with and without a photo, liking, deleting and
 * flagging, a verified value surviving the picker round trip, both ranking dialogs, paging after a
 * reload, an auto check-in far from the resort, and promoted rows.
 */
package com.jalnonex.Snow2day.screens;

import static com.jalnonex.Snow2day.screens.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.adapters.SocialReportAdapter;
import com.jalnonex.Snow2day.location.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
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

@RunWith(RobolectricTestRunner.class)
public class ScreenSocialReportsTest {
    private SocialTestSupport support;
    /**
     * The controller is kept so tests can pause, stop, restart and resume the same activity
     * instance.
     */
    private ActivityController<ScreenSocialReports> controller;
    private ScreenSocialReports screen;

    @Before
    public void setUp() throws Exception {
        support = new SocialTestSupport();
        SessionManager.getInstance().setCurrentUser(support.user("g-ana", "Ana", "Sol"));
        ScreenResort.currentResortId = 1;
        controller = Robolectric.buildActivity(ScreenSocialReports.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenSocialReports.class).putExtra("resortId", 1));
        screen = controller.setup().visible().get();
        // The empty row only becomes visible once the first load finishes with no reports.
        waitFor(() -> screen.findViewById(R.id.servicesEmptyRow).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Looks the adapter up on every call instead of holding a reference to it.
     */
    private SocialReportAdapter adapter() {
        return (SocialReportAdapter) ((RecyclerView) screen.findViewById(R.id.listViewUserReports)).getAdapter();
    }

    private void write(String text) {
        // The new-post button is clicked before the text is set into the compose field.
        screen.findViewById(R.id.buttonNewPost).performClick();
        ((EditText) screen.findViewById(R.id.editTextSocialReports)).setText(text);
    }

    /**
     * Clicks the given upload button, takes the intent it started for result and answers it with
     * RESULT_OK and a one-image selectedImages list. This works for any activity and button id.
     */
    private void pickPhoto(Activity activity, int uploadButton) throws Exception {
        activity.findViewById(uploadButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "photo.jpg", SocialTestSupport.photo().getPath()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", images));
    }

    /**
     * Returns only when the top row carries the sent text and the send button is visible again, so
     * later steps see a finished post.
     */
    private void send(String text) {
        screen.findViewById(R.id.btnSocialReportsSend).performClick();
        waitFor(() -> adapter().getItemCount() > 0 && adapter().getReport(0).getDecodedText().equals(text)
                && screen.findViewById(R.id.btnSocialReportsSend).getVisibility() == View.VISIBLE);
    }

    /**
     * The events have zero times and coordinates and are dispatched straight to the view, so its
     * touch handling runs rather than performClick.
     */
    private static void release(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void postsReportWithPhotoAtTopThenLikesAndDeletesIt() throws Exception {
        write("Powder day");
        pickPhoto(screen, R.id.btnSocialReportsUpload);
        // The label "1+" shows one photo waiting for the next post.
        assertEquals("1+", ((Button) screen.findViewById(R.id.btnSocialReportsUpload)).getText().toString());
        send("Powder day");
        assertEquals(2, adapter().getReport(0).getImages().size()); // high + medium forms of the photo

        // The photo is not attached to the next post.
        assertEquals("+", ((Button) screen.findViewById(R.id.btnSocialReportsUpload)).getText().toString());
        // Non-ASCII text checks that the decoded text matches exactly what was typed.
        write("Windy \u2744 at the top");
        send("Windy \u2744 at the top");
        assertTrue(adapter().getReport(0).getImages().isEmpty());

        RecyclerView list = screen.findViewById(R.id.listViewUserReports);
        // Position 0 is the newest post, here the photo-less one.
        release(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnSocialReportsLike));
        waitFor(() -> adapter().getReport(0).getLovesCount() == 1);
        assertTrue(adapter().getReport(0).isLoved());

        // The item id selects the action (2 here, delete) and the group id carries the report's
        // id.
        RoboMenuItem delete = new RoboMenuItem(2);
        delete.setGroupId(adapter().getReport(0).getId());
        screen.onContextItemSelected(delete);
        // Deleting the newest post leaves only the first one, which is now at the top.
        waitFor(() -> adapter().getItemCount() == 1);
        assertEquals("Powder day", adapter().getReport(0).getDecodedText());
    }

    @Test
    public void verifiedValueKeptAcrossPickerListedInDialogsAndFlagReachesServer() throws Exception {
        // A second user whose two reports fill the feed and the ranking.
        support.user("f-leo", "Leo", "Mar");
        support.api("/v1/userReport/create", "_user_externalId", "f-leo", "_resort_id", "1", "text", "Icy");
        support.api("/v1/userReport/create", "_user_externalId", "f-leo", "_resort_id", "1", "text", "Still icy");

        // At the resort: the check-in is verified and a value can be picked.
        write("Great snow");
        // Feeding the resort's own location makes the check-in verified, shown by the selected
        // state of the check button.
        screen.onLocationFound(resortLocation());
        assertTrue(screen.findViewById(R.id.btnSocialReportsLocationCheck).isSelected());
        release(screen.findViewById(R.id.btnSocialReportsCurrentValue03));

        // Opening the picker stops the screen; the value picked before stays.
        controller.pause().stop();
        pickPhoto(screen, R.id.btnSocialReportsUpload);
        controller.restart().resume();
        // After the restart the feed reloads Leo's two reports before the post is sent.
        waitFor(() -> adapter().getItemCount() == 2);
        send("Great snow");
        // The value picked before the stop is the one the server stored.
        assertEquals(9, adapter().getReport(0).getSuggestedValueRounded());
        assertTrue(adapter().getReport(0).isVerified());

        // The 24-hour box lists the verified report; the 60-day box lists the server's ranking.
        waitFor(() -> screen.findViewById(R.id.linearLayoutSocialReportsLast24hours).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.linearLayoutSocialReportsLast24hours).performClick();
        // findList digs the list out of the latest dialog's view tree.
        ListView last24 = findList(ShadowDialog.getLatestDialog());
        assertEquals(1, last24.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        JSONArray ranking = support.api("/v1/resort/1/ranking").getJSONArray("data");
        waitFor(() -> { // the post reloads the ranking too, its reply may come after the 24-hour value's
            screen.findViewById(R.id.linearLayoutSocialReportsLast60days).performClick();
            // On a short count the dialog is dismissed so the next click opens a fresh one.
            if (findList(ShadowDialog.getLatestDialog()).getAdapter().getCount() == ranking.length()) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        ListView top = findList(ShadowDialog.getLatestDialog());
        assertEquals(ranking.length(), top.getAdapter().getCount());
        // getView with a null convertView inflates a new row for position 0, expected to be Leo
        // with two reports.
        View row = top.getAdapter().getView(0, null, top);
        assertEquals("Leo", ((TextView) row.findViewById(R.id.tvSocialReportRankingTitle)).getText().toString());
        assertEquals("#1", ((TextView) row.findViewById(R.id.tvSocialReportRankingPosition)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Flagging another user's report after confirming hides it from this user's feed.
        int leosReport = adapter().getReport(1).getId();
        // Item id 1 opens a confirmation, and the report is flagged only after the "yes" button is
        // clicked.
        RoboMenuItem flag = new RoboMenuItem(1);
        flag.setGroupId(leosReport);
        screen.onContextItemSelected(flag);
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yes));
        // The count falls from 3 to 2 once the flagged report is gone.
        waitFor(() -> adapter().getItemCount() == 2);
        assertFalse(adapter().getReport(1).getId() == leosReport);
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderReportsAlsoAfterALikeReloadsTheList() throws Exception {
        // Twelve reports with Report 12 newest. The first page ends at Report 3, so Reports 2 and
        // 1 arrive only with the next page.
        for (int i = 1; i <= 12; i++) {
            support.api("/v1/userReport/create", "_user_externalId", "g-ana", "_resort_id", "1", "text", "Report " + i);
        }
        // Stopping and restarting reloads the feed with the new reports.
        controller.pause().stop().restart().resume();
        waitFor(() -> adapter().getItemCount() > 0 && adapter().getReport(0).getDecodedText().equals("Report 12"));
        RecyclerView list = screen.findViewById(R.id.listViewUserReports);
        // Scrolling to the last row is what makes the screen request the next page.
        list.scrollToPosition(adapter().getItemCount() - 1);
        waitFor(() -> adapter().getReport(adapter().getItemCount() - 1).getDecodedText().equals("Report 1"));

        // A like on "Report 3", the first page's last, reloads the first page only; scrolling on
        // brings the older reports again.
        int report3 = adapter().getItemCount() - 3;
        assertEquals("Report 3", adapter().getReport(report3).getDecodedText());
        // The row's holder exists only once the list has laid it out.
        waitFor(() -> list.findViewHolderForAdapterPosition(report3) != null);
        release(list.findViewHolderForAdapterPosition(report3).itemView.findViewById(R.id.btnSocialReportsLike));
        waitFor(() -> adapter().getReport(report3).isLoved());
        list.scrollToPosition(0);
        // Runs pending main-thread work so the jump to the top settles before the list is scrolled
        // back to the end.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(adapter().getItemCount() - 1);
        waitFor(() -> adapter().getReport(adapter().getItemCount() - 1).getDecodedText().equals("Report 1"));
    }

    @Test
    public void afterACheckInFarFromTheResortTheSendTapPostsTheReport() throws Exception {
        // The resort screen's check-in opens the reports with autoCheckin; the phone's last fix is far away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location far = new Location(LocationManager.GPS_PROVIDER);
        // A small accuracy and the current time make the fix recent and precise, so only its
        // distance differs.
        far.setAccuracy(10);
        far.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
        ScreenSocialReports checkIn = Robolectric.buildActivity(ScreenSocialReports.class, new Intent(RuntimeEnvironment.getApplication(),
                ScreenSocialReports.class).putExtra("resortId", 1).putExtra("autoCheckin", true)).setup().visible().get();
        EditText input = checkIn.findViewById(R.id.editTextSocialReports);
        input.requestFocus();
        shadowOf(checkIn).setCurrentFocus(input); // the host doesn't track the activity's focus itself
        input.setText("Far away");
        // Lets queued main-thread work react to the new text before the tap.
        shadowOf(Looper.getMainLooper()).idle();

        View send = checkIn.findViewById(R.id.btnSocialReportsSend);
        int[] at = new int[2];
        send.getLocationOnScreen(at);
        // The centre of the send button in screen coordinates. The tap goes through the activity's
        // dispatchTouchEvent, so it travels down the view tree like a real touch instead of being
        // handed to the button.
        float x = at[0] + send.getWidth() / 2f, y = at[1] + send.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        checkIn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        checkIn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        RecyclerView list = checkIn.findViewById(R.id.listViewUserReports);
        // One row proves the post went out despite the far check-in.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Far away", ((SocialReportAdapter) list.getAdapter()).getReport(0).getDecodedText());
    }

    @Test
    public void rankingRowReusedForTheFirstPlaceShowsItsBadge() throws Exception {
        support.user("f-leo", "Leo", "Mar");
        support.api("/v1/userReport/create", "_user_externalId", "f-leo", "_resort_id", "1", "text", "Icy");
        support.api("/v1/userReport/create", "_user_externalId", "f-leo", "_resort_id", "1", "text", "Still icy");
        // Leo with two reports and Ana with one give two ranking entries.
        support.api("/v1/userReport/create", "_user_externalId", "g-ana", "_resort_id", "1", "text", "Sunny");
        controller.pause().stop().restart().resume();
        waitFor(() -> {
            screen.findViewById(R.id.linearLayoutSocialReportsLast60days).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog may not be showing yet or may hold a stale ranking, so the test retries
            // until it has both entries.
            if (dialog != null && dialog.isShowing() && findList(dialog).getAdapter().getCount() == 2) return true;
            if (dialog != null) dialog.dismiss();
            return false;
        });
        ListView top = findList(ShadowDialog.getLatestDialog());
        // The row built for second place has its badge hidden.
        View row = top.getAdapter().getView(1, null, top);
        assertEquals(View.GONE, row.findViewById(R.id.imgSocialReportRankingBigFoot).getVisibility());
        // Reusing that row as convertView for first place checks that binding turns the badge back
        // on, rather than relying on a freshly inflated row.
        top.getAdapter().getView(0, row, top);
        assertEquals("#1", ((TextView) row.findViewById(R.id.tvSocialReportRankingPosition)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgSocialReportRankingBigFoot).getVisibility());
    }

    @Test
    public void promotedReportWithImagesShowsNoImages() throws Exception {
        for (int i = 1; i <= 3; i++) {
            support.api("/v1/userReport/create", "_user_externalId", "g-ana", "_resort_id", "1", "text", "Report " + i);
        }
        controller.pause().stop().restart().resume();
        // Three reports plus one promoted row make four, with the promotion last at index 3.
        waitFor(() -> adapter().getItemCount() == 4);
        assertTrue(adapter().getReport(3).isPromotion());
        // An image list is given to the promotion so that hiding the images is shown to come from
        // binding.
        adapter().getReport(3).setImages(new ArrayList<>(Arrays.asList(support.server.baseUrl() + "/images/ad_high.jpg")));
        RecyclerView list = screen.findViewById(R.id.listViewUserReports);
        // The holder is created and bound directly for position 3, without going through the
        // list's layout.
        RecyclerView.ViewHolder promoted = adapter().createViewHolder(list, adapter().getItemViewType(3));
        adapter().bindViewHolder(promoted, 3);
        assertEquals(View.GONE, promoted.itemView.findViewById(R.id.linearSocialReportImages).getVisibility());
    }

    /**
     * Builds a Resort from the static database for id 1 and returns its location, matching the
     * resort the screen is showing.
     */
    private Location resortLocation() {
        com.jalnonex.Snow2day.Resort resort = new com.jalnonex.Snow2day.Resort();
        new com.jalnonex.Snow2day.util.DatabaseHelper("datos_estaticos.db").fillStaticData(1, resort);
        return resort.getLocation();
    }

    private static ListView findList(Dialog dialog) {
        return (ListView) find(dialog.getWindow().getDecorView(), ListView.class, null);
    }

    private static void clickButton(View root, String text) {
        find(root, TextView.class, text).performClick();
    }

    /**
     * Searches depth first and returns the first view of the type whose text matches. With a null
     * text the text is not compared; otherwise the view must be a TextView.
     */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
