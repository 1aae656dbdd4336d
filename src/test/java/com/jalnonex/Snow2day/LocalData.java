/*
 * Test helpers that reset app state. freshInstall empties the database folder and copies the
 * bundled databases again. appInBackground resets Snow2dayApp's static activity counters through
 * reflection.
 */
package com.jalnonex.Snow2day;

import android.content.Context;

import java.io.File;

/** Test set-up: a fresh install's database folder (the bundled files copied again). */
public final class LocalData {

    private LocalData() {
    }

    public static void freshInstall(Context context) {
        delete(new File(AppConstants.databasePath));
        new AssetCopier(context).copyDatabases(context);
    }

    /** No screen of the app is showing (the activity counters of earlier tests are cleared). */
    public static void appInBackground() {
        for (java.lang.reflect.Field field : com.jalnonex.Snow2day.app.Snow2dayApp.class.getDeclaredFields()) {
            // Only static fields are touched, since setInt and setBoolean are called with a null
            // instance.
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            try {
                // The fields may be private, and setAccessible lets reflection write them.
                field.setAccessible(true);
                if (field.getName().equals("activityCount")) field.setInt(null, 0);
                if (field.getName().equals("activityInForeground")) field.setBoolean(null, false);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        // Contents are deleted first, then the folder itself, as File.delete needs an empty
        // folder.
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
