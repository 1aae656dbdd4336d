// Stand-in for ImagePicker 1.x's com.esafirm.imagepicker.features.ImagePicker (not served): a builder
// that records the settings and starts the picker screen (ImagePickerActivity) for a result; the
// result carries the picked images.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

public class ImagePicker {
    /** The real library's request code. */
    public static final int RC_IMAGE_PICKER = 553;
    static final String EXTRA_SELECTED_IMAGES = "selectedImages";
    static final String EXTRA_LIMIT = "limit";

    private final Activity activity;
    private int theme;
    private boolean folderMode;
    private int toolbarArrowColor;
    private boolean multi = true;
    private int limit = Integer.MAX_VALUE;
    private boolean showCamera = true;
    private String imageDirectory;
    private boolean enableLog;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker theme(int theme) {
        this.theme = theme;
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        this.toolbarArrowColor = color;
        return this;
    }

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    public ImagePicker single() {
        multi = false;
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker imageDirectory(String directory) {
        this.imageDirectory = directory;
        return this;
    }

    public ImagePicker enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        // Only the limit reaches the screen: single mode sends 1, and multi sends the set limit
        // (Integer.MAX_VALUE if never set). The other recorded settings go nowhere, whereas the
        // real builder passes its whole config to the picker.
        intent.putExtra(EXTRA_LIMIT, multi ? limit : 1);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES);
    }
}
