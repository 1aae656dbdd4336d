// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (sign-in service). Logging in opens
// the sign-in screen (com.facebook.FacebookActivity) for a result; only a result that carries an
// account makes a session: the token is set at once and the profile right after (posted, as the
// real SDK fetches it), then the registered callback hears of the success.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    /** The request code of the sign-in screen (the real SDK's login request code). */
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;
    private final Set<String> requestedPermissions = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions.clear();
        requestedPermissions.addAll(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return handleResult(resultCode, data, callback);
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String id = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ID);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(id)) {
            callback.onError(new FacebookException("Login attempt failed: the sign-in result carries no account."));
            return true;
        }
        String firstName = data.getStringExtra(FacebookActivity.EXTRA_FIRST_NAME);
        String lastName = data.getStringExtra(FacebookActivity.EXTRA_LAST_NAME);
        JSONObject user = new JSONObject();
        try {
            user.put("first_name", firstName);
            user.put("last_name", lastName);
            user.put("name", ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim());
            user.put("email", data.getStringExtra(FacebookActivity.EXTRA_EMAIL));
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return true;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), id,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), user);
        AccessToken.setCurrentAccessToken(token);
        final Profile profile = new Profile(id, firstName, lastName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile.setCurrentProfile(profile);
            }
        });
        // Every requested permission is reported granted; the real SDK reports only what the user
        // approved.
        callback.onSuccess(new LoginResult(token, new HashSet<>(requestedPermissions)));
        return true;
    }
}
