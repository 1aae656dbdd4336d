// Stand-in for the Facebook SDK's com.facebook.GraphResponse (sign-in service).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookException error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * getError gives a FacebookException here, unlike the SDK, whose getError gives a
     * FacebookRequestError.
     */
    public FacebookException getError() {
        return error;
    }
}
