// Stand-in for the Facebook SDK's com.facebook.AccessToken (sign-in service). There is no token (no
// session) until LoginManager receives a sign-in result that carries an account. The token also
// keeps that account's fields, which the stand-in GraphRequest answers "me" requests from.
package com.facebook;

import org.json.JSONObject;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;
    private final JSONObject user;

    public AccessToken(String token, String userId, Date expires, JSONObject user) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.user = user;
    }

    /**
     * Kept only in memory, so a new process starts signed out; the real SDK restores the token
     * from its cache.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    JSONObject getUser() {
        return user;
    }
}
