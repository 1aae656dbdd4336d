// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In; the real one
// needs Google Play services). There is no session until the sign-in screen's result carries an
// account: the run or test answers the Intent of GoogleSignInClient.getSignInIntent() with a
// result Intent whose String extras are "id" (required), "email", "givenName", "familyName",
// "displayName" and "photoUrl". getSignedInAccountFromIntent reads them and keeps the account
// (in the app's SharedPreferences "com.google.android.gms.signin", as the real library keeps it)
// until signOut. A result without an "id" is a cancelled sign-in (ApiException 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String[] FIELDS = {"id", "email", "givenName", "familyName", "displayName", "photoUrl"};

    /** The application, known from the first client or look-up, where accounts are kept. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("id", null) == null) {
            return null;
        }
        String[] v = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            v[i] = prefs.getString(FIELDS[i], null);
        }
        return account(v);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        String[] v = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            v[i] = data.getStringExtra(FIELDS[i]);
        }
        // Nothing is stored if neither getClient nor getLastSignedInAccount has run yet, so a
        // later look-up finds no account, whereas the real library always keeps the signed-in
        // account.
        if (appContext != null) {
            SharedPreferences.Editor editor = prefs(appContext).edit().clear();
            for (int i = 0; i < FIELDS.length; i++) {
                editor.putString(FIELDS[i], v[i]);
            }
            editor.apply();
        }
        return Tasks.forResult(account(v));
    }

    static void forget(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount account(String[] v) {
        String displayName = v[4];
        // The real account's display name is null when none was supplied; this stub builds one
        // from the given and family names instead, so "A" with no family name gives "A".
        if (displayName == null && (v[2] != null || v[3] != null)) {
            displayName = ((v[2] != null ? v[2] : "") + " " + (v[3] != null ? v[3] : "")).trim();
        }
        return new GoogleSignInAccount(v[0], v[1], v[2], v[3], displayName, v[5] != null ? Uri.parse(v[5]) : null);
    }
}
