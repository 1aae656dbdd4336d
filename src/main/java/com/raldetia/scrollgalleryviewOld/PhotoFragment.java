/*
 * Displays one gallery entry in a PhotoView. The entry's loader fills the view when it is created,
 * and the click and long-click listeners report the page position from the "position" argument.
 * The hosting pager is taken from the container passed to onCreateView. Its lock state is saved in
 * onSaveInstanceState and restored when the fragment is recreated. setMediaInfo and the listener
 * setters must be called before onCreateView, because nothing applies them again afterwards.
 */
package com.raldetia.scrollgalleryviewOld;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.raldetia.scrollgalleryviewOld.loader.ImageLoader;

public class PhotoFragment extends Fragment {

    private PhotoView photoView;
    private MediaInfo mediaInfo;
    private ScrollGalleryViewOld.ItemClickListener clickListener;
    private ScrollGalleryViewOld.ItemLongClickListener longClickListener;
    private HackyViewPager pager;
    private View decorView;

    /**
     * Requires an arguments bundle; without a "position" key it reports page 0.
     */
    private int getPosition() {
        return getArguments().getInt("position");
    }

    private boolean hasPager() {
        return pager != null;
    }

    private void loadImage() {
        // Without media info the PhotoView stays empty; the loader is not consulted.
        if (mediaInfo == null) return;

        mediaInfo.getLoader().loadImage(getContext(), photoView, new ImageLoader.Callback() {
            @Override
            public void onLoaded() {
                System.out.println("ImageFragmentV2.loader.onSuccess");
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The lock is stored only if onCreateView found a pager, so no key is written on the first
        // save if the container was null.
        if (hasPager()) {
            outState.putBoolean("isLocked", pager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    public void setDecorView(View decorView) {
        this.decorView = decorView;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setOnPhotoClickListener(ScrollGalleryViewOld.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnPhotoLongClickListener(ScrollGalleryViewOld.ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.image_fragment_old_v2, container, false);
        photoView = (PhotoView) view.findViewById(R.id.photoView);
        if (clickListener != null) {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(getPosition());
                }
            });
        }
        if (longClickListener != null) {
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onItemLongClick(getPosition());
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
        }

        // Assumes the container is the hosting HackyViewPager; any other ViewGroup makes the cast
        // throw. A null container only logs here, and the saved lock state is then not restored.
        pager = (HackyViewPager) container;

        if (pager == null) {
            System.err.println("ERROR HackyViewPager == null !!!");
        }

        // On a recreated fragment a missing key restores the pager as unlocked.
        if (savedInstanceState != null && hasPager()) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            pager.setLocked(isLocked);
        }

        // Runs after photoView is looked up, because the loader draws into it.
        loadImage();
        return view;
    }
}
