/*
 * Tests the user profile activity under Robolectric against the API reached through
 * SocialTestSupport. signedInAsAna prepares the session, and open builds the activity and waits
 * until a KPI value and the name are both filled, meaning both profile requests were answered. The
 * tests cover: editing one's own profile, with the edits saved on stop and a new picture uploaded
 * through the picker before signing out; a read-only view of another user; and the passport map
 * toggling before the KPI reply.
 */
package com.jalnonex.Snow2day.screens;

import static com.jalnonex.Snow2day.screens.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.esafirm.imagepicker.model.Image;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.location.SessionManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenUserProfileTest {
    /**
     * A new support per test instance, stopped in tearDown.
     */
    private final SocialTestSupport support = new SocialTestSupport();

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Ana's session as an earlier launch restored it: the app fetched her profile, authenticating on
     * that first request. The screen's two parallel requests then carry the stored token (on a
     * fresh install the second would go out tokenless while the first authenticates).
     */
    private void signedInAsAna() throws Exception {
        support.user("g-ana", "Ana", "Sol");
        // Loads the profile into the session, and the test waits until the session holds the user.
        SessionManager.getInstance().fetchUserInfo("g-ana", RuntimeEnvironment.getApplication());
        waitFor(() -> SessionManager.getInstance().hasUser());
    }

    private ActivityController<ScreenUserProfile> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenUserProfile.class)
                .putExtra("caller", "ScreenResort").putExtra("_user_externalId", id);
        ActivityController<ScreenUserProfile> controller = Robolectric.buildActivity(ScreenUserProfile.class, intent).setup();
        ScreenUserProfile screen = controller.get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.tvUserProfileKpi1Value)).length() > 0
                && ((EditText) screen.findViewById(R.id.editTextUserProfileName)).length() > 0);
        return controller;
    }

    @Test
    public void ownProfileEditsAndNewPictureReachTheServerThenSignOut() throws Exception {
        signedInAsAna();
        // One verified report, which the second KPI later shows as "1".
        support.api("/v1/userReport/create", "_user_externalId", "g-ana", "_resort_id", "1", "text", "Hi", "verified", "1");

        ActivityController<ScreenUserProfile> controller = open("g-ana");
        ScreenUserProfile screen = controller.get();
        assertEquals("Ana Sol", ((EditText) screen.findViewById(R.id.editTextUserProfileName)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tvUserProfileKpi2Value)).getText().toString());
        // Sign out is offered on one's own profile; the other-user test checks that it is hidden
        // there.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnUserProfileSignOut).getVisibility());

        ((EditText) screen.findViewById(R.id.editTextUserProfileName)).setText("Ana Maria");
        ((EditText) screen.findViewById(R.id.editTextUserProfileAboutMe)).setText("Freerider");
        screen.findViewById(R.id.imageButtonUserProfileChangePict).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        controller.pause().stop(); // the picker covers the screen: the edits are saved
        // Polls the server's stored profile until the saved about-me text appears, then checks the
        // name saved with it.
        waitFor(() -> stored().optString("aboutMe").equals("Freerider"));
        assertEquals("Ana Maria", stored().getString("firstName"));

        controller.restart();
        waitFor(() -> screen.findViewById(R.id.editTextUserProfileName).getVisibility() == View.VISIBLE); // profile read again
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "me.jpg", SocialTestSupport.photo().getPath()));
        // The picker result is delivered while the activity is started but not yet resumed, as on
        // return from the picker.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", images));
        controller.resume();
        // The hidden progress bar marks the end of the upload, and the pause that follows saves
        // the profile.
        waitFor(() -> screen.findViewById(R.id.progressBarUserProfileUploadingPic).getVisibility() == View.GONE);
        controller.pause();
        // An uploaded-file path in profilePicBig shows that the new picture's address reached the
        // server.
        waitFor(() -> stored().optString("profilePicBig").contains("/uploads/files/"));

        // Reopened, the profile shows what the server holds.
        ScreenUserProfile again = open("g-ana").get();
        assertEquals("Ana Maria", ((EditText) again.findViewById(R.id.editTextUserProfileName)).getText().toString());

        // Clearing the recorded activities leaves only the one that sign out starts.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.btnUserProfileSignOut).performClick();
        assertFalse(SessionManager.getInstance().hasUser());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ScreenResort.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mapAndPassportOpenBeforeTheKpisArrive() throws Exception {
        signedInAsAna();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenUserProfile.class)
                .putExtra("caller", "ScreenResort").putExtra("_user_externalId", "g-ana");
        ScreenUserProfile screen;
        synchronized (support.server) { // the stand-in answers under its own lock: the KPI reply waits
            screen = Robolectric.buildActivity(ScreenUserProfile.class, intent).setup().get(); // the map is ready
            // These clicks run while the KPI reply is still held back, so showing and hiding the
            // map must not wait for the KPIs.
            screen.findViewById(R.id.imageButtonUserPassportMap).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeContainerUserProfilePassportMap).getVisibility());
            screen.findViewById(R.id.linearLayoutUserPassport).performClick();
            assertEquals(View.GONE, screen.findViewById(R.id.relativeContainerUserProfilePassportMap).getVisibility());
        }
        // Once the lock is released the KPI reply arrives and fills the value.
        waitFor(() -> ((TextView) screen.findViewById(R.id.tvUserProfileKpi1Value)).length() > 0);
    }

    /**
     * Wraps checked exceptions in RuntimeException so that the helper can be called inside
     * waitFor's conditions.
     */
    private JSONObject stored() {
        try {
            return support.api("/v1/user/info/g-ana").getJSONObject("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void anotherUsersProfileIsReadOnly() throws Exception {
        signedInAsAna();
        support.user("f-leo", "Leo", "Mar");
        ScreenUserProfile screen = open("f-leo").get();
        // Another user's name is shown in a text view rather than the edit field.
        waitFor(() -> ((TextView) screen.findViewById(R.id.tvUserProfileName)).length() > 0);
        assertEquals("Leo Mar", ((TextView) screen.findViewById(R.id.tvUserProfileName)).getText().toString());
        // The edit field, sign out and picture change are all hidden on another user's profile.
        assertEquals(View.GONE, screen.findViewById(R.id.editTextUserProfileName).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnUserProfileSignOut).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imageButtonUserProfileChangePict).getVisibility());
    }
}
