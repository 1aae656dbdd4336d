/*
 * Wraps a static AsyncHttpClient for the server's REST API. It puts language, device and user
 * headers on that client, and attaches a bearer token kept in default SharedPreferences under
 * tokenAuth. Callers use get or post, which go through authenticateAndRun. When no token is stored
 * and no authentication is running, it first posts the same parameters to /v1/authenticate, saves
 * the returned token, and only then dispatches to getJson or postForm. The client, context,
 * Analytics instance and authInProgress flag are static and shared by every instance, so the
 * constructor must run before any static method is used.
 */
package com.jalnonex.Snow2day.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.location.SessionManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /*
    Esta clase es sobre todo una especie de alias de httpClient de
    cara a una api rest
     */
    private static Context appContext;
    /**
     * Set while an authentication post is in flight. While it is true, authenticateAndRun
     * dispatches other calls at once instead of authenticating again, so those calls go out with
     * whatever token is stored at that moment.
     */
    private static boolean authInProgress;
    private static FirebaseAnalytics analytics;
    /**
     * Replaced by each constructor call. Headers added through one instance, or written by getJson
     * and postForm, apply to every later request made through any instance.
     */
    private static AsyncHttpClient httpClient ;
    private SessionManager session;
    private final SharedPreferences prefs;
    /**
     * Cached copy of the stored token. loadToken refreshes it from preferences on every call, so
     * preferences, not this field, decide what hasToken reports.
     */
    private String token=null;


    /**
     * Headers added here stay on the shared client for every request, including the authentication
     * post. iso2 comes from the system configuration's locale, not the app's. Both external-id
     * headers carry the same value from the session's current user.
     */
    public ApiClient(Context context){

          ApiClient.appContext=context ;
          session = SessionManager.getInstance();

          httpClient =  new AsyncHttpClient();

        String iso2lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        httpClient.addHeader("iso2", iso2lang);

        String user = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        httpClient.addHeader("useruid", user);
        httpClient.addHeader("s2dkey", "YOUR_API_KEY");

        httpClient.addHeader("userexternalid",session.getCurrentUser().getExternalId());

        httpClient.addHeader("_user_externalId", session.getCurrentUser().getExternalId());
        httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        analytics = FirebaseAnalytics.getInstance(appContext);

    }
    /**
     * Appends the path to the fixed API base, so callers pass paths starting with "/". The result
     * then goes through AppConstants.serverUrl.
     */
    private static String buildUrl(String url) {
        return  AppConstants.serverUrl("https://service.example/api2" + url);
    }
    public String loadToken() {
        this.token = prefs.getString("tokenAuth", null);

        return this.token;
    }
    // Añade una cabecera al cliente compartido
    public void addHeader(String key, String value) {
        httpClient.addHeader(key, value);
    }
    // Quita una cabecera del cliente compartido
     public static void removeHeader(String key){
      httpClient.removeHeader(key);
    }
    // Registra en Analytics un error de la api
    public static void reportTimeout(Application app, String errorMsg){
       Bundle params = new Bundle();
        params.putString("item_name", "Api_Error_timeout : "+errorMsg);
       analytics.logEvent("QS", params);
       }
    // Indica si la clave existe y no es null
    public static boolean hasValue(JSONObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /**
     * Este sistema NO es recursivo: En un intento, si falla auth, ya no realiza load.
     * Si no hay token guardado se autentica primero y después lanza la petición.
     */
    private void authenticateAndRun(final String method, final String url, final RequestParams rp, final AsyncHttpResponseHandler handlerBack) {
        // Either a stored token or a running authentication skips the authenticate step, so only
        // the first caller without a token starts it.
        if (hasToken() || authInProgress) {
            dispatch(method, url, rp, handlerBack);
        } else {
            authInProgress = true;

            // The caller's parameters are sent to the authentication endpoint as well as to the
            // real request.
            httpClient.post(buildUrl("/v1/authenticate"), rp, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int httpStatus, Header[] headers, JSONObject jsonObject) {
                    Log.d("asd", "---------------- this is response received");
                    try {
                         // A response without a "token" key throws JSONException and leaves token
                         // null. The request is still dispatched once, without a stored token.
                         token = (String) jsonObject.get("token");
                         saveToken(token);

                    } catch (JSONException e) {
                        e.printStackTrace();
                         token = null;
                    }
                    authInProgress = false;
                    dispatch(method, url, rp, handlerBack);// Intenta ejecutarlo con token nuevo
                }

                @Override
                public void onFailure(int httpStatus, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    String text = (jsonObject!=null? jsonObject.toString() : "NO_DEFINIDO 001");
                    AppMessages.logEvent(appContext,"## ERROR HttpUtils.getAuth : " + text);
                    authInProgress = false;
                    saveToken(null);
                    // An authentication failure ends here: the caller's request is never sent. The
                    // byte[] cast selects the raw-body onFailure overload.
                    handlerBack.onFailure(httpStatus, headers, (byte[]) null, throwable);
                }

                @Override
                public void onFailure(int httpStatus, Header[] headers, String res, Throwable throwable) {
                    String text = (res!=null? res : "NO_DEFINIDO 002");
                    AppMessages.logEvent(appContext,"## ERROR HttpUtils.getAuth : " + text);
                    authInProgress = false;
                    saveToken(null);
                    handlerBack.onFailure(httpStatus, headers, (byte[]) null, throwable);
                }
            });
        }
    }

    /**
     * Reads preferences each time through loadToken, so a token cleared by saveToken(null)
     * anywhere shows up at once.
     */
    public  boolean hasToken() {
        return loadToken() !=null;

    }

    /**
     * Lanza la petición según el método: POST como formulario, GET como json
     */
    private void dispatch(final String method, final String url, final RequestParams rp, final AsyncHttpResponseHandler handlerBack) {
        // Only the exact strings "POST" and "GET" are handled. Any other method just prints an
        // error, and the handler is never called.
        switch (method) {
            case "POST":
                postForm(url,rp, handlerBack);
                break;
            case "GET":
                getJson(url,rp, handlerBack);
                break;
            default:
                System.out.println("ERROR: HttpUtils method not found");
                break;
        }
    }
    /**
     * Wraps h so that a first failure reports to Analytics, clears the token and retries through
     * authenticateAndRun. Success goes straight to h.
     */
    public void get(final String url, final RequestParams rp, final JsonHttpResponseHandler h) {
        authenticateAndRun("GET", url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int httpStatus, Header[] headers, JSONObject jsonObject) {
                h.onSuccess(httpStatus, headers, jsonObject);
            }

            @Override
            public void onFailure(int httpStatus, Header[] headers, String res, Throwable throwable) {

                reportTimeout(((Application) appContext.getApplicationContext()),res);

                // Clearing the token makes hasToken() false, so the retry authenticates again. The
                // retry gets h itself rather than this wrapper, so h hears only the retry's result
                // and no further retry happens.
                saveToken(null);
                authenticateAndRun("GET", url, rp, h); // Reintenta
            }

            @Override
            public void onFailure(int httpStatus, Header[] headers, Throwable throwable, JSONObject jsonObject) {

                // Only throwable.getMessage() is reported here. The JSON error body itself is not
                // logged.
                reportTimeout(((Application) appContext.getApplicationContext()),throwable.getMessage());

                saveToken(null);
                authenticateAndRun("GET", url, rp, h); // Reintenta
            }
        });
    }


    /**
     * @param url  Url complet "/suscription"
     * @param rp   Paràmetres a enviar
     * @param h Callback
     */

    public  static void delete(final String url, final RequestParams rp, final AsyncHttpResponseHandler h) {
        // Unlike get and post, there is no authentication step and no retry. The request relies on
        // whatever Authorization and Content-Type headers the last getJson or postForm left on the
        // shared client.
        httpClient.delete(buildUrl(url), rp, h);
    }
    public void getJson(final String url, final RequestParams rp, final AsyncHttpResponseHandler h) {
        // Switches the shared Content-Type from the previous request's value to JSON. The change
        // stays in place for later requests that don't reset it.
        httpClient.removeHeader("Content-Type");
        httpClient.addHeader("Content-Type", "application/json");
        // The token is read from preferences at send time, so one saved by an authentication that
        // just finished is used.
        httpClient.addHeader("Authorization", "Bearer "+loadToken() );
        httpClient.get(buildUrl(url), rp, h);

    }


    /**
     * Realiza un post llamando a la api
     *
     * @param url  Url complet "/suscription"
     * @param rp   Paràmetres a enviar
     * @param handlerBack Callback
     */
    public void post(final String url, final RequestParams rp, final JsonHttpResponseHandler handlerBack) {
        // Same wrap-and-retry as get. The retry also receives handlerBack directly.
        authenticateAndRun("POST", url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                handlerBack.onSuccess(statusCode, headers, jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {

                reportTimeout(((Application) appContext.getApplicationContext()),res);

                saveToken(null);
                authenticateAndRun("POST", url, rp, handlerBack); // Reintenta
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {

                reportTimeout(((Application) appContext.getApplicationContext()),throwable.getMessage());

                saveToken(null);
                authenticateAndRun("POST", url, rp, handlerBack); // Reintenta
            }
        });
    }

    /**
     * Writes the bearer token and the form content type onto the shared client before posting.
     * Both stay set for any later request that does not reset them.
     */
    public void postForm(final String url, final RequestParams rp, final AsyncHttpResponseHandler h) {
        httpClient.addHeader("Authorization", "Bearer " + loadToken());
        httpClient.removeHeader("Content-Type");
        httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpClient.post(buildUrl(url), rp, h);
    }

    public  void postMultipart(Context context, final String url, final HttpEntity rp, final String contentType, final AsyncHttpResponseHandler h) {
        // Nothing here writes "Authorization" or "Content-Type", so the values written by the last
        // getJson or postForm call stay on the shared client.
        httpClient.post(context, buildUrl(url), rp, contentType, h);
    }
    /**
     * Storing null removes the value, which makes hasToken false. commit writes synchronously, so
     * the value is on disk before the caller continues.
     */
    public void saveToken(String token) {
        this.token = token;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tokenAuth", this.token);
        editor.commit();
    }

}
