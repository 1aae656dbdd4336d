/*
 * Shows webcams in a grid. Each cell has a title and a Picasso image cropped to fit, with a
 * placeholder while loading and an error drawable on failure.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import media.webcam.model.Webcam;

// Adapter for webcams in a GridView
public class WebcamGridAdapter extends ArrayAdapter<Webcam> {

    private final LayoutInflater inflater;

    public WebcamGridAdapter(Context context, List<Webcam> webcams) {
        super(context, 0, webcams);
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions report type 1 and odd ones type 0, so position 4 gives 1 and position 7
        // gives 0. Each type is recycled only into rows of the same type, although both inflate
        // the same layout.
        return position % 2 == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WebcamViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new WebcamViewHolder();
            v = inflater.inflate(R.layout.cell_webcams_grid, parent, false);
            holder.image = (ImageView) v.findViewById(R.id.imageviewCellWebcamsGrid);
            holder.title = (TextView) v.findViewById(R.id.tvCellWebcamsGrid);

            v.setTag(holder);
        } else {
            holder = (WebcamViewHolder) v.getTag();
        }

        Webcam webcam = getItem(position);
        holder.title.setText(webcam.getTitle());

        RequestCreator requestCreator = Picasso.get()
                .load(webcam.getImageUrl());
        requestCreator.placeholder(R.drawable.placeholder_feed_plain);
        requestCreator.error(R.drawable.no_feed);
        requestCreator.fit();
        requestCreator.centerCrop();
        // Picasso cancels any earlier request bound to the same ImageView, so a recycled cell
        // shows the placeholder and then only its current webcam.
        requestCreator.into(holder.image);

        return v;
    }

    static class WebcamViewHolder {
        ImageView image;
        TextView title;
    }
}
