// Stand-in for the Facebook SDK's com.facebook.GraphRequest (sign-in service). Only the "me" request
// exists: it is answered on the main thread from the account the signed-in token carries, with the
// "id" and the fields asked for in the "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        // No network call is made: the answer comes from the account stored in the token, so a
        // missing, expired or account-less token gives the error response.
        if (accessToken == null || accessToken.isExpired() || accessToken.getUser() == null) {
            return new GraphResponse(this, null, new FacebookException("An active access token must be used to query information about the current user."));
        }
        JSONObject user = accessToken.getUser();
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            // For example, fields "name,email" give an object with id, name and email; names the
            // stored account lacks are skipped.
            for (String field : fields.split(",")) {
                field = field.trim();
                if (user.has(field)) {
                    me.put(field, user.get(field));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(this, me, null);
    }
}
