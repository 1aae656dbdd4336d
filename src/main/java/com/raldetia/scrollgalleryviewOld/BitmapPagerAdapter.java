/*
 * Feeds a pager one ImageFragment per bitmap in the list. Each page's bitmap, zoom flag, scale
 * type and index go into the fragment's argument bundle, while the click listener is set directly
 * on the fragment. Because getItemPosition always answers POSITION_NONE, a data-set change makes
 * the pager drop and rebuild every page instead of keeping existing ones.
 */
package com.raldetia.scrollgalleryviewOld;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class BitmapPagerAdapter extends FragmentStatePagerAdapter {

    private List<Bitmap> bitmaps;

    private boolean zoomEnabled = false;

    private final ImageView.ScaleType scaleType;

    private ScrollGalleryViewOld.ItemClickListener clickListener;

    public BitmapPagerAdapter(FragmentManager fm, List<Bitmap> bitmaps, boolean zoomEnabled, ImageView.ScaleType scaleType,
                              ScrollGalleryViewOld.ItemClickListener clickListener) {
        super(fm);

        this.bitmaps = bitmaps;
        this.zoomEnabled = zoomEnabled;
        this.scaleType = scaleType;

        this.clickListener = clickListener;
    }


    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager never asks getItem for a position in that
        // case.
        if (bitmaps != null) {
            return bitmaps.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ImageFragment();
        if (this.clickListener != null) {
            ((ImageFragment) fragment).setOnImageClickListener(this.clickListener);
        }

        Bundle bundle = new Bundle();
        // The position must lie in 0..size-1, because List.get throws for an out-of-range index.
        // Bitmap is Parcelable and the ScaleType enum is Serializable, which is why they go
        // through putParcelable and putSerializable.
        bundle.putParcelable("image", bitmaps.get(position));
        bundle.putBoolean("isZoom", zoomEnabled);
        bundle.putSerializable("scaleType", scaleType);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;
    }
}
