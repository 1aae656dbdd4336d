/*
 * Keeps the signed-in user's Snow2day profile for the whole app and links it to Facebook or Google
 * sign-in. fetchFacebookProfile and signInWithGoogle both lead to fetchUserInfo. That method calls
 * the app's API with the external user id and stores the parsed UserProfile through
 * setCurrentUser. The profile and the Google client are static, so every instance, including the
 * lazily created singleton, shares the same state. isLoggedIn, hasUser and checkAccountStatus read
 * that state; logout replaces the profile with an empty one and signs out of both providers.
 */
package com.jalnonex.Snow2day.location;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.UserProfile;
import com.jalnonex.Snow2day.util.ApiClient;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.KmsGraphController;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Para facilitar el acceso sesión global desde cualquier actividad.
 */
public class SessionManager {
    /**
     * Starts as an empty profile and logout resets it to one, so getCurrentUser returns null only
     * if null is passed to setCurrentUser.
     */
    private static UserProfile currentUser=new UserProfile();
    /**
     * Set only by signInWithGoogle; logout signs out of Google only once it is set.
     */
    private static com.google.android.gms.auth.api.signin.GoogleSignInClient googleClient;


    private static SessionManager instance;

    /**
     * Created on first use; later calls return the same instance.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * True when a Facebook token exists and has not expired, or when a profile with an external id
     * is loaded. A Google user therefore counts as logged in only after fetchUserInfo has stored a
     * profile.
     */
    public static boolean isLoggedIn() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        // check user data
        final boolean hasUser = SessionManager.getInstance().hasUser();
        return (isLoggedIn || hasUser);
    }

    public UserProfile getCurrentUser() {
        return currentUser;
    }

    public void fetchUserInfo(String extUserId, final Application app) {
        // prepare call
        ApiClient client = new ApiClient(app.getBaseContext());
        // The external id is sent both as the userexternalid header and as the last path segment.
        client.addHeader("userexternalid",extUserId);

        String apiMethod = "/v1/user/info/" + extUserId;

        client.get(apiMethod, new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("get", "--/v1/user/-- (" + statusCode + ") this is response : " + response);
                try {
                    // Re-parses the response and takes its data object. A missing data key throws
                    // JSONException, which is caught, so the current user stays unchanged.
                    JSONObject jbo = new JSONObject(response.toString());

                    jbo = (JSONObject) jbo.get("data");


                    if (jbo != null) {

                        UserProfile profile = UserProfile.fromJson(jbo);
                        SessionManager.this.setCurrentUser(profile);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads report through KmsGraphController: this one passes the
                // exception message, the next one the raw response text.
                KmsGraphController.logApiTimeout(app,throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                KmsGraphController.logApiTimeout(app,res);
            }


        });
    }

    /**
     * Obtener datos completos del usuario en el perfil de usuario de Snow2day a partir de su user id de facebook.
     */
    public void fetchFacebookProfile(final Snow2dayApp app)
    {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a valid Facebook token nothing is requested and the current user is left as is.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if(isLoggedIn)
        {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted( JSONObject object, GraphResponse response) {
                            // A missing object or response logs the user out; otherwise the
                            // profile is fetched using the current Profile's id.
                            if(object != null && response != null)
                            {

                                // fetch data of current user for this session
                                fetchUserInfo(Profile.getCurrentProfile().getId(), app);

                            }
                            else
                            {
                                logout();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Asks the Graph API only for the email field; the returned object serves just as a
            // presence check before the profile fetch.
            parameters.putString("fields", "email");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }


    /**
     * Builds the client that logout later uses. Only an account that is already signed in triggers
     * a profile fetch, keyed by the account id.
     */
    public void signInWithGoogle(Snow2dayApp app)
    {
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso.requestEmail();
        // Kept in the static field so logout can sign this account out.
        googleClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(app, gso.build());
        // check if user is already connected
        GoogleSignInAccount lastSignedInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app);
        // With no signed-in account, the client is built but no profile is loaded, so hasUser
        // keeps its previous answer.
        if(lastSignedInAccount!=null)
        {
            String accountId = lastSignedInAccount.getId();
            fetchUserInfo(accountId,app);
        }
    }

    public boolean hasUser()
    {
        if(currentUser!=null)
        {
            // An external id of one character or less counts as no user.
            return ( currentUser.getExternalId().length()>1);
        }
        else return false;
    }

    /**
     * Comprobar si la cuenta activa del usuario está activa o no.
     * @return
     *  0 -> INACTIVO
     *  1 -> DESACTIVADO
     *  2 -> NORMAL
     *  3 -> No hay sesiones
     */
    public int checkAccountStatus(Context ctx)
    {
        // Inactivo
        if (isLoggedIn() && !SessionManager.getInstance().getCurrentUser().isActive()) {
            // The checks run in order, so an account that is both inactive and banned returns 0,
            // not 1. Each failing case shows its message and then logs out.
            AppMessages.showDialog(null, ctx.getString(R.string.user_account_inactive), ctx);
            logout();
            return 0;
        }
        // Desactivado
        else  if (isLoggedIn() && SessionManager.getInstance().getCurrentUser().isBanned())
        {
            AppMessages.showDialog(null, ctx.getString(R.string.user_account_disabled), ctx);
            logout();
            return 1;
        }
        // Estado normal
        else if (isLoggedIn() && SessionManager.getInstance().getCurrentUser().isActive() && !SessionManager.getInstance().getCurrentUser().isBanned()) {
            // Reached only when logged in, active and not banned; every other case, including no
            // session, falls through to 3.
            return 2;
        }

        // No hay ninguna user session
        return 3;
    }

    public void setCurrentUser(UserProfile currentUser) {
        // Writes the static field, so the change is seen through every instance.
        this.currentUser = currentUser;
    }

    /**
     * Resets the profile to an empty one rather than null, then signs out of Google if a client
     * was built, and always logs out of Facebook.
     */
    public void logout()
    {
        // reset current user info
        setCurrentUser(new UserProfile());
        // disconnect with google
        if (googleClient != null) googleClient.signOut();
        // disconnecting with facebook
        LoginManager.getInstance().logOut();
    }

}
