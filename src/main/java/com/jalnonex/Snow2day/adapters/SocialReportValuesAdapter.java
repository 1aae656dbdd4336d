/*
 * Renders Message rows for a list. Each row shows the sender's first name, how long ago the
 * message was sent, a face image chosen from the rounded suggested value, a rounded profile
 * picture loaded by Picasso, and a badge shown only for rank 1. Views are recycled through a
 * ViewHolder stored in the row's tag.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.info.Message;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * Adapter for a list of Message rows. The list passed in is kept by reference, so changes to it
 * show after notifyDataSetChanged.
 */
public class SocialReportValuesAdapter extends ArrayAdapter<Message> {

    /**
     * Read only in the constructor, so changing it later has no effect on the transformation that
     * is already built.
     */
    int cornerRadius = 10;
    /**
     * Rounds profile pictures with corners of cornerRadius dp, no border and no oval shape.
     */
    Transformation transformation;
    private final Context context;
    private final int layoutResId;
    private final ArrayList<Message> items;
    /**
     * Created once in the constructor from getContext(), the context handed to the superclass.
     */
    private final LayoutInflater inflater;

    public SocialReportValuesAdapter(final Context context, final int layoutResId,
                                final ArrayList<Message> entries) {
        // The entries are not handed to the superclass, so its own list stays empty. getItem and
        // getCount are overridden below to read from items instead.
        super(context, layoutResId);
        RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
        builder.borderColor(0);
        builder.borderWidthDp(0);
        builder.cornerRadiusDp(cornerRadius);
        builder.oval(false);
        // Built once and shared by every row's image request.
        transformation = builder.build();
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = entries;
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items.
     */
    @Override
    public Message getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        public TextView subtitle;
        ImageView faceImage, profileImage;
        ImageView bigFootImage;
        TextView title;
        LinearLayout titleLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The row layout comes from the constructor's layoutResId, so every id looked up below
            // must exist in it.
            view = inflater.inflate(layoutResId, parent, false);
            viewHolder.titleLayout = (LinearLayout) view.findViewById(R.id.linearSocialReportValuesTitle);
            viewHolder.title = (TextView) view.findViewById(R.id.tvSocialReportValuesTitle);
            viewHolder.subtitle = (TextView) view.findViewById(R.id.tvSocialReportValuesSubTitle);
            viewHolder.profileImage = (ImageView) view.findViewById(R.id.imgSocialReportValuesProfile);
            viewHolder.bigFootImage = (ImageView) view.findViewById(R.id.imgSocialReportValuesBigFoot);
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether it shows
            // or not.
            viewHolder.bigFootImage.setVisibility(View.INVISIBLE);
            viewHolder.faceImage = (ImageView) view.findViewById(R.id.imageviewSocialReportValuesFace);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            // The tag is cast without a check, so convertView must be a row this adapter inflated.
            viewHolder = (ViewHolder) view.getTag();
        }

        Message item = getItem(position);
        // A null entry leaves the row's views as they were last bound.
        if (item != null) {
            viewHolder.title.setText(item.getFirstName());
            viewHolder.subtitle.setText(item.getTimeAgo(context));
            // getItem(position) returns the same element as item, so the face image uses this
            // row's Message.
            Message.setFaceImage(context, viewHolder.faceImage, getItem(position).getSuggestedValueRounded());

            // Loads the small profile picture fitted and rounded, with a circle placeholder while
            // loading and the no-feed image on failure.
            RequestCreator requestCreator = Picasso.get().load(item.getProfilePicSmall());
            requestCreator.placeholder(R.drawable.placeholder_feed_plain_circle);
            requestCreator.error(R.drawable.no_feed_plain);
            requestCreator.fit();
            requestCreator.transform(transformation);
            requestCreator.into(viewHolder.profileImage);

            // Both branches are needed because a recycled row may still show the badge from an
            // earlier item. Only rank 1 shows it.
            if (item.getRank() == 1) {
                viewHolder.bigFootImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bigFootImage.setVisibility(View.INVISIBLE);
            }

        }

        return view;
    }
}
