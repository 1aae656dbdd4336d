/*
 * Feeds a snowfall forecast grid from Webcam objects that each carry a JSON payload with snowfall
 * fields. setItems supplies the rows, and setMode must be called before the first getView, which
 * compares the mode by string. In willSnow mode a row shows the title, an hours-to-start range and
 * the expected snowfall. In other modes it shows only the title and the snowfall. Each row's image
 * is loaded with Picasso, and its progress bar is hidden once loading ends, whether it succeeds or
 * fails.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.util.UnitConverter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.json.JSONObject;

import media.webcam.model.Webcam;

// Adapter for the snowfall forecast grid
public class ForecastGridAdapter extends BaseAdapter {

    /**
     * setItems replaces the list without notifying the grid, so the caller must trigger a data-set
     * refresh.
     */
    private ArrayList<Webcam> items;
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Compared case-insensitively with "willSnow"; it must be non-null before getView runs.
     */
    private String mode;

    public ForecastGridAdapter(Context context) {
        this.context = context;
        inflater= LayoutInflater.from(context);
        items = new ArrayList<Webcam>();
    }

    @Override
    public Webcam getItem(int position) {
        return items.get(position);
    }

    public void setItems(ArrayList<Webcam> items){
        this.items = items;
    }

    public void setMode(String newMode){
        mode = newMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The webcam's own id is used as the row id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForecastViewHolder holder;
        View v = convertView;
        // Rows are recycled through the holder kept in the view tag, so every branch below must
        // set the visibility and text of each line it uses.
        if (v == null) {
            holder = new ForecastViewHolder();
            v = inflater.inflate(R.layout.grid_row_snowing, parent, false);
            holder.icon = (ImageView) v.findViewById(R.id.imgIconGridviewSnow);
            holder.title = (TextView) v.findViewById(R.id.tvIconGridviewSnowTitle);
            holder.titleLine2 = (TextView) v.findViewById(R.id.tvIconGridviewSnowTitleLine2);
            holder.titleLine3 = (TextView) v.findViewById(R.id.tvIconGridviewSnowTitleLine3);

            holder.progress = (ProgressBar) v.findViewById(R.id.progressGridviewSnow);

            v.setTag(holder);
        } else {
            holder = (ForecastViewHolder) v.getTag();
        }

        Webcam webcam = getItem(position);

        JSONObject json = webcam.getJson();

        holder.title.setText(webcam.getTitle());

        String titleLine2 = "";
        if(mode.equalsIgnoreCase("willSnow")){
            holder.titleLine2.setVisibility(View.VISIBLE);

            // Worked example: 2.4 hours gives floor 2 and ceil 3, shown as 2/3. A value of 3.0
            // gives 3 and 3, shown as one number. Any value above 0 up to 1 has ceil 1 and is
            // replaced by "<1" in the singular string.
            float hours = (float) json.optDouble("snowfallHoursToStart");
            int maxHour = (int) Math.ceil(hours);
            int minHour = (int) Math.floor(hours);

            String range = String.format(context.getString(R.string.in_hours), minHour + "/" + maxHour);
            if(minHour==maxHour){
                range = String.format(context.getString(R.string.in_hours), minHour+"");
            }
            titleLine2 = range;

            if(maxHour ==1){
                titleLine2 = String.format(context.getString(R.string.in_hour), "<"+maxHour +"" );
            }


            holder.titleLine2.setText(titleLine2);



            holder.titleLine3.setVisibility(View.VISIBLE);
            String titleLine3 = "";

            // snowfallCms goes through UnitConverter. Metric values are rounded to whole numbers,
            // so a converted 12.7 shows as "+ 13", while the other unit shows the converted double
            // unrounded.
            double number = json.optDouble("snowfallCms");
            number = UnitConverter.convertDistanceDouble((float) number, context);
            if(UnitConverter.isMetricEnabled(context)){
                titleLine3 = "+ " + Math.round(number);
            }else{
                titleLine3 = "+ " + number ;
            }

            titleLine3 += " " +   UnitConverter.getSmallDistanceUnit(context)+"";
            holder.titleLine3.setText(titleLine3);

        }
        else if(mode.equalsIgnoreCase("willSnow")) {
            holder.titleLine2.setVisibility(View.INVISIBLE);
            holder.titleLine3.setVisibility(View.INVISIBLE);



        }else{
            holder.titleLine2.setVisibility(View.GONE);

            holder.titleLine3.setVisibility(View.VISIBLE);
            String titleLine3 = "";

            double number = json.optDouble("snowfallCms");
            number = UnitConverter.convertDistanceDouble((float) number, context);
            if(UnitConverter.isMetricEnabled(context)){
                titleLine3 = "+ " + Math.round(number);
            }else{
                titleLine3 = "+ " + number ;
            }

            titleLine3 += " " +   UnitConverter.getSmallDistanceUnit(context)+"";
            holder.titleLine3.setText(titleLine3);


        }





        final ForecastViewHolder finalHolder = holder;
        // The image is fitted and center-cropped to the icon, and no_feed_plain replaces it on
        // error.
        RequestCreator requestCreator = Picasso.get()
                .load(webcam.getImageUrl());
        requestCreator.error(R.drawable.no_feed_plain);
        requestCreator.fit();
        requestCreator.centerCrop();
        // Both outcomes hide the progress bar. Nothing in this adapter shows it again, so a
        // recycled row keeps it hidden.
        requestCreator.into(holder.icon, new Callback() {

                    @Override
                    public void onSuccess() {
                        finalHolder.progress.setVisibility(View.GONE);


                    }

                    @Override
                    public void onError(Exception e) {
                        finalHolder.progress.setVisibility(View.GONE);


                    }
                });
        return v;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById.
     */
    static class ForecastViewHolder {
        ImageView icon;
        TextView title, titleLine2, titleLine3;
        ProgressBar progress;

    }


}
