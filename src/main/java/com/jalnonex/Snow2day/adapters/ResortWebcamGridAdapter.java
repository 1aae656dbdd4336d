/*
 * Supplies grid cells for a resort's webcams. Each cell shows the webcam's position text, a
 * relative update time that starts hidden, and an image loaded by Picasso while a progress bar
 * spins. Cells are recycled through a view holder kept in the view tag, and each bind resets the
 * sizes, texts and image request. setData swaps both the resort and its photo list.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.TimestampFormatter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import media.webcam.model.Webcam;

import java.util.ArrayList;

/**
 * Grid of webcam thumbnails for a Resort. Counts, captions and images all come from
 * getPhotoList().
 */
public class ResortWebcamGridAdapter extends BaseAdapter {

    /**
     * Fetched once per adapter and used to turn each webcam's update time into relative text.
     */
    private final TimestampFormatter formatter;
    private Context context;
    private Resort data;
    /**
     * Taken from the resort at construction or in setData; the adapter reads it but never changes
     * it.
     */
    private ArrayList<Webcam> images;

    public ResortWebcamGridAdapter(Context context, Resort data) {
        this.context = context;
        this.data = data;
        images = data.getPhotoList();
        formatter = TimestampFormatter.getInstance(context);
    }

    /**
     * Replaces both the resort and its photo list before notifying, so the grid never mixes old
     * and new data.
     */
    public void setData(Resort data) {
        this.data = data;
        images = data.getPhotoList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One cell per webcam in the current list.
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, so callers must work from the index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when the list changes.
        return i;
    }

    /**
     * Holds a cell's child views so they are looked up once per inflated cell rather than on every
     * bind.
     */
    public static class GridViewHolder {
        public View overlay;
        public TextView position, updated;
        public ImageView image;
        public ProgressBar progressBar;
    }

    @Override
    public View getView(final int index, View v, ViewGroup parent) {

        final GridViewHolder viewHolder;
        // A new cell is inflated and its child views found once; recycled cells reuse the holder
        // stored in their tag.
        if (v == null) {
            viewHolder = new GridViewHolder();

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.mygrid, parent, false);
            viewHolder.overlay = v.findViewById(R.id.image_grid_overlay);
            viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar_webcam_grid);
            viewHolder.image = (ImageView) v.findViewById(R.id.image_grid);
            viewHolder.position = (TextView) v.findViewById(R.id.tvGridWebcamPosition);
            viewHolder.updated = (TextView) v.findViewById(R.id.tvGridWebcamUpdated);
            // Hidden when the view is created, though its text is still set on every bind.
            viewHolder.updated.setVisibility(View.GONE);

            v.setTag(viewHolder);
        } else {
            // The tag is cast to GridViewHolder, so the recycled view must be one this adapter
            // inflated.
            viewHolder = (GridViewHolder) v.getTag();
        }

        // set image
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        // The spinner is shown and given its drawable on every bind because a recycled cell may
        // have hidden it when its earlier load finished.
        viewHolder.progressBar.setIndeterminateDrawable(
                context.getResources().getDrawable(R.drawable.my_progress_indeterminate));

        // Image and overlay get the same width and height, so the overlay covers the image
        // exactly.
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.image.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        viewHolder.overlay.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        // 135 dp in pixels using the system display metrics. At density 2.0 this gives 270 px, and
        // the cast below drops any fraction.
        float newHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, Resources.getSystem().getDisplayMetrics());

        // index must be valid in images.
        viewHolder.position.setText(images.get(index).getPosition());
        viewHolder.updated.setText(formatter.formatRelativeTime(images.get(index).getUpdatedAt()));

        // Set on every bind, because recycled cells keep whatever layout params they had before.
        viewHolder.image.getLayoutParams().height = (int) newHeight;
        viewHolder.overlay.getLayoutParams().height = (int) newHeight;

        // Loads the webcam's image URL fitted and center-cropped into the ImageView, with the
        // plain placeholder while loading and the no-feed image on failure; both callbacks then
        // hide the spinner.
        RequestCreator requestCreator = Picasso.get()
                .load(images.get(index).getImageUrl());
        requestCreator.placeholder(R.drawable.placeholder_feed_plain);
        requestCreator.error(R.drawable.no_feed_plain);
        requestCreator.fit();
        requestCreator.centerCrop();

        // hide the progress bar once loading finishes either way
        requestCreator.into(viewHolder.image, new Callback() {
            @Override
            public void onSuccess() {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        });

        return v;
    }
}
