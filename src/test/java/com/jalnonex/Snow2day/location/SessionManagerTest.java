/*
 * Exercises SessionManager's singleton: restoring a Google account signed in on an earlier run,
 * and the status codes that checkAccountStatus returns. The codes are 0 for an inactive account, 1
 * for a banned one, 2 for a normal one and 3 for no user. Codes 0 and 1 also sign the user out.
 * SocialTestSupport prepares the accounts and is stopped after each test.
 */
package com.jalnonex.Snow2day.location;

import static com.jalnonex.Snow2day.screens.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.UserProfile;
import com.jalnonex.Snow2day.screens.SocialTestSupport;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final SocialTestSupport support = new SocialTestSupport();
    private final SessionManager session = SessionManager.getInstance();

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void accountSignedInAtStartIsReadBackFromTheServer() throws Exception {
        support.user("g-ana", "Ana", "Sol");
        // Google keeps the account signed in on an earlier run.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)
                .edit().putString("id", "g-ana").commit();
        session.signInWithGoogle((Snow2dayApp) RuntimeEnvironment.getApplication());
        // The profile is fetched asynchronously, so the test polls until a user is set.
        waitFor(session::hasUser);
        assertEquals("Ana", session.getCurrentUser().getFirstName());
        assertEquals(2, session.checkAccountStatus(Robolectric.setupActivity(Activity.class)));
    }

    @Test
    public void disabledAndInactiveAccountsGetTheirDialogAndAreSignedOut() throws Exception {
        // googleClient is a static field, so set(null, null) clears it for the whole class.
        Field client = SessionManager.class.getDeclaredField("googleClient");
        client.setAccessible(true);
        client.set(null, null); // no Google client yet: signing out must still work
        Activity activity = Robolectric.setupActivity(Activity.class);

        session.setCurrentUser(UserProfile.fromJson(new JSONObject().put("_externalId", "g-1").put("active", 1).put("banned", 1)));
        assertEquals(1, session.checkAccountStatus(activity));
        // A banned account gets a dialog, and the user is cleared at once.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(session.hasUser());

        session.setCurrentUser(UserProfile.fromJson(new JSONObject().put("_externalId", "g-2").put("active", 0)));
        assertEquals(0, session.checkAccountStatus(activity));
        assertFalse(session.hasUser());

        // A reply that does not mention "banned" is a normal account.
        session.setCurrentUser(UserProfile.fromJson(new JSONObject().put("_externalId", "g-3").put("active", 1)));
        assertEquals(2, session.checkAccountStatus(activity));
        session.logout();
        // After logout there is no user, which gives code 3.
        assertEquals(3, session.checkAccountStatus(activity));
    }
}
