/*
 * Feeds a pager one PhotoFragment per MediaInfo in the list. The decor view, the MediaInfo and any
 * click or long-click listener go to the fragment through setters, while the zoom flag and the
 * index go through its argument bundle. getItemPosition always returns POSITION_NONE, so after a
 * data change every page is rebuilt.
 */
package com.raldetia.scrollgalleryviewOld;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ThumbnailPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<MediaInfo> items;

    private boolean zoomEnabled = false;

    private ScrollGalleryViewOld.ItemClickListener clickListener;

    private ScrollGalleryViewOld.ItemLongClickListener longClickListener;

    private View view;

    /**
     * The item list must be non-null: the constructor reads its size for logging, so a null list
     * throws NullPointerException here.
     */
    public ThumbnailPagerAdapter(FragmentManager fm, ArrayList<MediaInfo> items, boolean zoomEnabled,
                                 ScrollGalleryViewOld.ItemClickListener clickListener, ScrollGalleryViewOld.ItemLongClickListener longClickListener, View view) {
        super(fm);

        this.items = items;

        notifyDataSetChanged();

        this.zoomEnabled = zoomEnabled;

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.view = view;

        System.err.println("4.-ADDING INFOS : " + items.size());
        System.err.println("4.-ADDING INFOS : " + this.items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past the list size yields null instead of a fragment. A negative
        // position still reaches ArrayList.get and throws.
        if (position < this.items.size()) {
            return createFragment(this.items.get(position), position);
        }
        return null;
    }

    private Fragment createFragment(MediaInfo mediaInfo, int position) {
        PhotoFragment fragment = new PhotoFragment();

        fragment.setDecorView(view);
        // Retaining the instance keeps the setter-supplied view, MediaInfo and listeners, none of
        // which are in the bundle, across a configuration change.
        fragment.setRetainInstance(true);
        fragment.setMediaInfo(mediaInfo);

        if (this.clickListener != null) {
            fragment.setOnPhotoClickListener(this.clickListener);
        }

        if (this.longClickListener != null) {
            fragment.setOnPhotoLongClickListener(longClickListener);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("zoom", zoomEnabled);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        System.err.println("6.-ADDING INFOS : " + this.items.size());
        return fragment;
    }

}
