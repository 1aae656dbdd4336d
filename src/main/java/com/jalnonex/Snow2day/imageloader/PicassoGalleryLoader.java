/*
 * Loads one fixed URL into a gallery ImageView with Picasso, optionally showing a progress bar
 * while the request runs. loadImage and loadFullImage build the same request (grey placeholder,
 * error drawable, fit, centerCrop) and pass a LoadCallback that hides the bar and, on success,
 * notifies the gallery's callback. The progressBar field must be set before a load call for the
 * bar to appear, and imageView keeps the first view handed in.
 */
package com.jalnonex.Snow2day.imageloader;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.util.AppMessages;
import com.raldetia.scrollgalleryviewOld.loader.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PicassoGalleryLoader implements ImageLoader {

    /**
     * Set once in the constructor; every load call fetches this same URL, so it must be non-null.
     */
    private String url;
    private ImageView imageView;
    /**
     * Public so the caller can attach a bar before loading; while null, no bar is shown or hidden.
     */
    public ProgressBar progressBar;

    public PicassoGalleryLoader(String url) {
        this.url = url;
    }

    /**
     * Bridges Picasso's callback to the gallery's callback, holding the bar and view captured when
     * the request started.
     */
    private static class LoadCallback implements com.squareup.picasso.Callback {

        private final ImageLoader.Callback callback;
        private final ProgressBar progressBar;
        private final ImageView imageView;

        public LoadCallback(ImageLoader.Callback callback, ProgressBar progressBar, ImageView imageView) {
            this.callback = callback;
            this.progressBar = progressBar;
            this.imageView = imageView;
        }

        @Override
        public void onSuccess() {

            System.out.println("LOADEDD");

            // new Handler() binds to the calling thread's Looper, and a 0 ms delay only queues the
            // hide, so callback.onLoaded() below runs before the progress bar disappears.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(progressBar != null)
                        progressBar.setVisibility(View.INVISIBLE);

                }
            }, 0);

            // Runs only on success; onError never calls the gallery callback.
            callback.onLoaded();
        }

        @Override
        public void onError(Exception e) {
            // Unlike onSuccess, the bar is hidden right away here, with no queued Runnable.
            AppMessages.log("ERROR loading image with picasso in " + "PicassoImageLoader");
            if(progressBar != null){
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, ImageLoader.Callback callback) {
        System.out.println("Loading thimnail...");
    }

    public void a(Context context, ImageView fullView, ImageLoader.Callback callback) {
        // nothing here
    }

    public void loadFullImage(Context context, ImageView fullView, ImageLoader.Callback callback) {

        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        // Only the first view passed is remembered; later calls with another view leave the field
        // as it was.
        if(imageView == null)
            imageView = fullView;

        System.err.println(url);
        System.err.println("1-------------------");

        // An empty URL is sent to Picasso as null instead of as an empty path.
        RequestCreator requestCreator = Picasso.get().load(url.isEmpty() ? null : url);
        requestCreator.placeholder(R.color.v3_grey_light);
        requestCreator.error(context.getResources().getDrawable(R.drawable.no_feed_plain));
        // fit() waits until the view is measured and resizes to its bounds, which centerCrop below
        // needs in order to fill and crop.
        requestCreator.fit();


        requestCreator.centerCrop();


        // The callback gets the bar as it is now, so setting progressBar later does not affect
        // this request.
        requestCreator.into(fullView, new PicassoGalleryLoader.LoadCallback(callback, progressBar, fullView));
    }

    @Override
    public void loadImage(Context context, ImageView imageView, ImageLoader.Callback callback) {

        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        if(this.imageView == null)
            this.imageView = imageView;

        System.err.println(url);
        System.err.println("2-------------------");

        RequestCreator requestCreator = Picasso.get().load(url.isEmpty() ? null : url);
        requestCreator.placeholder(R.color.v3_grey_light);
        requestCreator.error(context.getResources().getDrawable(R.drawable.no_feed_plain));
        requestCreator.fit();
        requestCreator.centerCrop();

        requestCreator.into(imageView, new PicassoGalleryLoader.LoadCallback(callback, progressBar, imageView));
    }
}
