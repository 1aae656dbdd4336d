/*
 * Walks the login screen through Google and Facebook sign-in up to the launch of the user profile
 * screen. A test result stands in for each provider's sign-in activity, the screen registers the
 * user, and the test then reads the server's record through SocialTestSupport.api. Assertions
 * check three places: the intent that opens the profile, the user held by SessionManager, and the
 * stored record.
 */
package com.jalnonex.Snow2day.screens;

import static com.jalnonex.Snow2day.screens.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.location.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenLoginTest {
    /**
     * A new support object for each test instance, shut down in tearDown.
     */
    private final SocialTestSupport support = new SocialTestSupport();

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void privacyBoxThenGoogleSignInRegistersTheUserAndOpensTheProfile() throws Exception {
        // The caller and resortId extras match what the resort screen sends when it asks for a
        // login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenLogin.class)
                .putExtra("caller", "ScreenResort").putExtra("resortId", 1);
        ScreenLogin screen = Robolectric.buildActivity(ScreenLogin.class, intent).setup().get();
        // Both sign-in buttons stay disabled until the privacy box is ticked.
        assertFalse(screen.findViewById(R.id.sign_in_button_google).isEnabled());
        assertFalse(screen.findViewById(R.id.sign_in_button_facebook).isEnabled());

        screen.findViewById(R.id.btnPrivacyPolicyCreation).performClick();
        // The privacy policy button opens ScreenWeb, whether or not the box has been ticked.
        assertEquals(ScreenWeb.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.CheckboxLoginPrivacyBox).performClick();
        assertTrue(screen.findViewById(R.id.sign_in_button_google).isEnabled());
        ((CheckBox) screen.findViewById(R.id.CheckboxLoginNewsletter)).setChecked(true);
        screen.findViewById(R.id.sign_in_button_google).performClick();

        // The run supplies the account the Google sign-in screen hands back.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The queue is cleared so that the later peekNextStartedActivity sees only the activity
        // started after sign-in.
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-new")
                .putExtra("email", "new@example.com").putExtra("givenName", "Nora").putExtra("familyName", "Pel"));

        // Registration goes through the server, so the profile screen starts later and the test
        // polls for it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenUserProfile.class.getName(), next.getComponent().getClassName());
        // The profile intent carries the provider's account id, "g-new".
        assertEquals("g-new", next.getStringExtra("_user_externalId"));
        assertEquals("Nora", SessionManager.getInstance().getCurrentUser().getFirstName());
        assertTrue(SessionManager.getInstance().getCurrentUser().isActive());

        JSONObject stored = support.api("/v1/user/info/g-new").getJSONObject("data");
        assertEquals("new@example.com", stored.getString("email"));
        // The server returns these fields as strings, so they are compared as text.
        assertEquals("1", stored.getString("acceptNewsletter"));
        assertEquals("3", stored.getString("logingType"));
    }

    @Test
    public void facebookSignInRegistersTheUserAndOpensTheProfile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenLogin.class)
                .putExtra("caller", "ScreenResort").putExtra("resortId", 1);
        ScreenLogin screen = Robolectric.buildActivity(ScreenLogin.class, intent).setup().get();
        screen.findViewById(R.id.CheckboxLoginPrivacyBox).performClick();
        assertTrue(screen.findViewById(R.id.sign_in_button_facebook).isEnabled());
        screen.findViewById(R.id.sign_in_button_facebook).performClick();

        // The run supplies the account the Facebook sign-in screen hands back.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Clearing the queue again keeps the Facebook sign-in intent out of the wait below.
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK,
                com.facebook.FacebookActivity.resultFor("f-new", "Fran", "Alt", "fran@example.com"));

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenUserProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("f-new", next.getStringExtra("_user_externalId"));
        // The Facebook account's email reaches the server's record for "f-new".
        assertEquals("fran@example.com", support.api("/v1/user/info/f-new").getJSONObject("data").getString("email"));
    }
}
