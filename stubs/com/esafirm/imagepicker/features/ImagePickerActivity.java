// Stand-in for ImagePicker 1.x's picker screen com.esafirm.imagepicker.features.ImagePickerActivity
// (declared in the manifest). It returns the images handed to it: the run or test puts their file
// paths in the extra EXTRA_HANDED_PATHS of the intent it was started with. With none handed, it asks
// the system picker (ACTION_GET_CONTENT) and copies the chosen images to cache files, since the app
// reads each image's bytes from its path. At most the picker's limit is returned; nothing = cancel.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    /** ArrayList&lt;String&gt; of image file paths handed to the picker (by a run or test). */
    public static final String EXTRA_HANDED_PATHS = "handedImagePaths";
    private static final int RC_SYSTEM_PICKER = 1;

    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra(ImagePicker.EXTRA_LIMIT, Integer.MAX_VALUE);
        ArrayList<String> handed = getIntent().getStringArrayListExtra(EXTRA_HANDED_PATHS);
        if (handed != null) {
            ArrayList<Image> images = new ArrayList<>();
            for (String path : handed) {
                File file = new File(path);
                // Handed paths that cannot be read are dropped, and each id is just the image's
                // position in the returned list (0, 1, ...).
                if (file.canRead()) {
                    images.add(new Image(images.size(), file.getName(), file.getAbsolutePath()));
                }
            }
            finishWith(images);
        } else if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
            startActivityForResult(pick, RC_SYSTEM_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            // Each pick is copied into the cache directory under a .jpg name whatever its format,
            // so the returned path is always a copy, never the picked file itself.
            File copy = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + images.size() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    continue;
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                images.add(new Image(images.size(), copy.getName(), copy.getAbsolutePath()));
            } catch (IOException e) {
                // an image that cannot be read is left out
            }
        }
        finishWith(images);
    }

    private void finishWith(ArrayList<Image> images) {
        while (images.size() > limit) {
            images.remove(images.size() - 1);
        }
        if (images.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, images));
        }
        finish();
    }
}
