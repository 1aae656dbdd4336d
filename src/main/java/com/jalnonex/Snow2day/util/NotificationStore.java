/*
 * Persists the list of NotificationResort entries as a single Gson JSON string in default
 * SharedPreferences under PREF_JSON_API_SERVICE. getNotifications parses that string back into a
 * list, and saveNotifications replaces it.
 */
package com.jalnonex.Snow2day.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnonex.Snow2day.notMinify.NotificationResort;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NotificationStore {
    Context context;
    private final SharedPreferences prefs;
    public NotificationStore(Context context){
        this.context=context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
    public ArrayList<NotificationResort> getNotifications() {
        Gson gson = new Gson() ;
        ArrayList<NotificationResort> list = new ArrayList<>();
        try {

            // The default "{}" is an object, not a list. With nothing stored, Gson throws, the key
            // is removed and the empty list is returned.
            list = gson.fromJson(
                    prefs.getString("PREF_JSON_API_SERVICE", "{}"),
                    new TypeToken<List<NotificationResort>>(){}.getType());
        } catch (Exception e) {
            prefs.edit().remove("PREF_JSON_API_SERVICE").apply();
        }
        return list;
    }
    public void saveNotifications(ArrayList<NotificationResort> notifications) {

        // Opens the same default preferences file as prefs. commit blocks until the write is done,
        // and exceptions are passed to KmsGraphController.logApiTimeout.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        try {
            editor.putString("PREF_JSON_API_SERVICE", gson.toJson(notifications ));
            editor.commit();
         } catch (Exception e) {
            KmsGraphController.logApiTimeout(((Application)context.getApplicationContext()),e.getMessage());
        }

    }
}
