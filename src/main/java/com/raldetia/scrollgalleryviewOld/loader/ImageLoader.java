/*
 * Declares the image-loading contract: thumbnail and full-image loads into an ImageView, each
 * reporting completion through Callback.onLoaded.
 */
package com.raldetia.scrollgalleryviewOld.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

  void loadThumbnail(Context context, ImageView imageView, final Callback callback);

  void loadImage(Context context, ImageView imageView, final Callback callback);

  interface Callback {
    void onLoaded();
  }
}
