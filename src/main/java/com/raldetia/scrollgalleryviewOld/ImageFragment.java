/*
 * Shows one bitmap, passed in the fragment's arguments under "image", in an ImageView with a
 * PhotoViewAttacher for pinch zoom. The progress bar is hidden only once a usable bitmap has been
 * set. The "position", "isZoom" and "scaleType" arguments set the click position and the zoom
 * behaviour. The click listener must be set before onCreateView runs, because the handler is
 * attached only then.
 */
package com.raldetia.scrollgalleryviewOld;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class ImageFragment extends Fragment {
    private ImageView imageView;
    private ProgressBar progressBar;
    private uk.co.senab.photoview.PhotoViewAttacher photoViewAttacher;
    private ScrollGalleryViewOld.ItemClickListener clickListener;
    private ImageView.ScaleType scaleType;

    private int getPosition() {
        // Throws if the fragment was created without an arguments bundle, and reads 0 if
        // "position" is absent.
        return getArguments().getInt("position");
    }

    public void setOnImageClickListener(ScrollGalleryViewOld.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_fragment_old, container, false);
        imageView = (ImageView) view.findViewById(R.id.backgroundImage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_backgroundImage);

        Bitmap bitmap = getArguments().getParcelable("image");

        setupImageView(bitmap);

        // Checked only while the view is being built, so a listener set after onCreateView is
        // never attached.
        if (clickListener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(getPosition());
                }
            });
        }

        return view;
    }

    private void setupImageView(Bitmap bitmap) {
        // Null bitmaps, and bitmaps 50 px wide or less, leave the spinner showing and create no
        // attacher. For example, the 10x10 placeholders that ScrollGalleryViewOld puts in its
        // pages stay as progress bars.
        if(bitmap == null || bitmap.getWidth() <= 50) return;

        imageView.setImageBitmap(bitmap);

        if(bitmap.getWidth() > 0 && bitmap.getHeight() > 0){

        }

        progressBar.setVisibility(View.GONE);

        // With "isZoom" the user can zoom between 1x and 8x; without it the image is fitted
        // centred and can still zoom up to 8x.
        if(getArguments().getBoolean("isZoom")){
            photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
            photoViewAttacher.setMaximumScale(8.0f);
            photoViewAttacher.setMinimumScale(1.0f);
        } else {
            photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
            photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoViewAttacher.setMaximumScale(8.0f);
        }

        // A "scaleType" argument overrides the scale type chosen above and turns zooming off
        // completely.
        if (getArguments().getSerializable("scaleType") != null) {
            scaleType = (ImageView.ScaleType)getArguments().getSerializable("scaleType");
            photoViewAttacher.setScaleType(scaleType);
            photoViewAttacher.setZoomable(false);
        }
    }
}
