/*
 * Shows compact previews of Message reports in a list. Each row gets the decoded text, a line made
 * of the time ago, a bullet and the author's first name, and a rounded, center-cropped thumbnail
 * of the first image. The adapter keeps its own list rather than the ArrayAdapter's, so getItem,
 * getCount and getItemId all read that list. getView reuses rows through a PreviewViewHolder
 * stored as the view's tag.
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
import com.jalnonex.Snow2day.info.Message;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class UserReportPreviewAdapter extends ArrayAdapter<Message> {

    /**
     * The super constructor gets no items, so only the overrides below expose this list.
     */
    private final ArrayList<Message> reports;
    private final Context context;
    private final LayoutInflater inflater;
    int imageCornerRadius = 4;
    Transformation roundedTransform;

    public UserReportPreviewAdapter(Context context, int resource, ArrayList<Message> reports) {
        super(context, resource);

        RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder();
        transformationBuilder.borderColor(0);
        transformationBuilder.borderWidthDp(0);
        // The 4dp corner radius is read once here, so later changes to imageCornerRadius do not
        // affect the transformation.
        transformationBuilder.cornerRadiusDp(imageCornerRadius);
        transformationBuilder.oval(false);
        roundedTransform = transformationBuilder.build();


        this.context = context;
        this.reports = reports;
        inflater = LayoutInflater.from(getContext());
        this.context.getResources().getDrawable(R.drawable.no_feed_plain);

    }

    @Override
    public Message getItem(int position) {
        return reports.get(position);
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the message id as the row id, so ids stay tied to reports rather than positions.
        return reports.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PreviewViewHolder holder;
        // A new row is inflated and its three views are looked up once; recycled rows get them
        // back from the tag.
        if (convertView == null) {

            holder = new PreviewViewHolder();
            convertView = inflater.inflate(R.layout.row_userreports_preview, null);
            holder.previewText = convertView.findViewById(R.id.tv_userreport_preview_text);
            holder.previewInfo = convertView.findViewById(R.id.tv_userreport_preview_info);
            holder.previewImage = convertView.findViewById(R.id.img_userreports_preview);
            convertView.setTag(holder);
        } else {
            holder = (PreviewViewHolder) convertView.getTag();
        }
        final Message report = getItem(position);
        if (report != null) {
            holder.previewText.setText(report.getDecodedText());
            holder.previewInfo.setText(report.getTimeAgo(getContext()) + " \u2022 " + report.getFirstName());
            // The first image is used as the thumbnail. Reports without images clear the row's
            // thumbnail and its pending load.
            if (report.getImages().size() > 0) {
                RequestCreator picassoRequest;
                picassoRequest = Picasso.get().load(report.getImages().get(0));
                picassoRequest.placeholder(R.drawable.placeholder_feed_plain);
                picassoRequest.error(R.drawable.no_feed_plain);
                picassoRequest.fit();
                picassoRequest.centerCrop();
                picassoRequest.transform(roundedTransform);
                picassoRequest.into(holder.previewImage);
            } else {
                Picasso.get().cancelRequest(holder.previewImage);
                holder.previewImage.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    static class PreviewViewHolder {
        TextView previewText;
        TextView previewInfo;
        ImageView previewImage;

    }


}
