/*
 * Builds ACTION_SEND intents and opens the system share chooser for them. Every share carries the
 * app's share text followed by the store page address with this app's package name appended. A
 * bitmap is first written to a fixed file in the cache folder. It is then shared, like a video, as
 * a content URI from the FileProvider, with read permission granted to the chosen app.
 */
package com.jalnonex.Snow2day.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.jalnonex.Snow2day.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Share chooser for the app's store link, a bitmap or a downloaded video. Files are handed to the
 * receiving app through the FileProvider declared in the manifest.
 */
public class ImageShare {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Shares a text with the app's store link.
     */
    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text) + " "
                + STORE_URL + context.getPackageName());
        startChooser(context, intent);
    }

    /**
     * Saves the bitmap as a PNG in the cache folder and shares it.
     */
    public static void shareBitmap(Activity activity, Bitmap bitmap) {
        // The file name is fixed, so each shared bitmap overwrites the previous one.
        File file = new File(getShareFolder(activity), "snow2day_share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppMessages.log("ImageShare.shareBitmap: " + e.getMessage());
            // If the file cannot be written nothing is shared, and the error is only logged.
            return;
        }
        shareFile(activity, file, "image/png");
    }

    /**
     * Shares a video file already on the device.
     */
    public static void shareVideo(String filePath, Context context) {
        shareFile(context, new File(filePath), "video/*");
    }

    private static void shareFile(Context context, File file, String type) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest; a file outside that provider's configured paths makes
        // getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text) + " "
                + STORE_URL + context.getPackageName());
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    private static File getShareFolder(Context context) {
        File folder = new File(context.getCacheDir(), "shared");
        // The result of mkdirs is not checked; it returns false when the folder already exists as
        // well.
        folder.mkdirs();
        return folder;
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_with));
        // Starting an activity from a context that is not an Activity needs NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
