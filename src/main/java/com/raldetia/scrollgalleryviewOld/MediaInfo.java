/*
 * Pairs an image loader with a title for one gallery entry; both constructors are private, so
 * instances come only from of(). PhotoFragment and the gallery read the loader to fetch images.
 */
package com.raldetia.scrollgalleryviewOld;

import com.raldetia.scrollgalleryviewOld.loader.ImageLoader;

@SuppressWarnings("unused")
public class MediaInfo {
    private ImageLoader loader;
    private String title;

    private MediaInfo() {
    }

    private MediaInfo(ImageLoader loader, String title) {
        this.loader = loader;
        this.title = title;
    }

    public static MediaInfo of(ImageLoader loader, String title) {
        return new MediaInfo(loader, title);
    }

    public String getTitle() {
        return title;
    }

    public ImageLoader getLoader() {
        return loader;
    }
}
