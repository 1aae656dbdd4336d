// Stand-in for the support library's android.support.media.ExifInterface (exifinterface is not
// served). Picasso 2.71828 reads the orientation of files it loads through it; this delegates to
// the framework's android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
