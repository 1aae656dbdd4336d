/*
 * Supplies a single fixed header row for a weather list, holding the unit labels for the value
 * columns. The labels come from UnitConverter at bind time, so they follow whatever units that
 * converter reports for the context. The holder finds its text views once and forwards clicks on
 * the header to an optional listener with the row's adapter position.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.util.UnitConverter;

public class WeatherHeaderAdapter extends RecyclerView.Adapter<WeatherHeaderAdapter.HeaderRowHolder> {
    private final Context context;
    private LayoutInflater inflater;
    private HeaderClickListener listener;

    public WeatherHeaderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Always one row, since the header does not depend on any data.
        return 1;
    }

    @Override
    public void onBindViewHolder(HeaderRowHolder holder, int position) {
        // Title and hour cells are left blank; only the value columns get labels.
        holder.title.setText("");
        // set snow
        holder.snow.setText(UnitConverter.getMillimeterUnit(context));
        // Both snow depth columns, top and base, use the small distance unit, while the snow
        // column uses the millimeter unit.
        holder.cmsSnowDown.setText(UnitConverter.getSmallDistanceUnit(context));
        // set cms snow temp up
        holder.cmsSnowUp.setText(UnitConverter.getSmallDistanceUnit(context));
        // The newline stacks the label over the unit, with "iso0" above the short distance unit.
        holder.freezeLevel.setText("iso0\n"+UnitConverter.getDistanceUnitShort(context));

        // Letters are split by newlines so "TOP" and "BASE" read downward, one letter per line.
        holder.tempUp.setText("T\nO\nP");
        // Speed unit on one line with "/h" under it; the base wind column gets the same label.
        holder.windSpeedUp.setText(UnitConverter.getSpeedUnit(context)+"\n/h");
        holder.tempDown.setText("B\nA\nS\nE");

        holder.windSpeedDown.setText(UnitConverter.getSpeedUnit(context)+"\n/h");
        holder.hour.setText("");
    }

    @Override
    public HeaderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_weather_headers, parent, false);
        return new HeaderRowHolder(view);
    }

    public class HeaderRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView title;
        private TextView snow;
        private TextView freezeLevel;
        private TextView cmsSnowUp;
        private TextView tempUp;
        private TextView windSpeedUp;
        private TextView cmsSnowDown;
        private TextView tempDown;
        private TextView windSpeedDown;
        private TextView hour;

        HeaderRowHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tvWeatherRowTitleHeaders);
            snow = (TextView) v.findViewById(R.id.tvWeatherRowSnowHeaders);
            freezeLevel = (TextView) v.findViewById(R.id.tvWeatherRowFreezeLevelHeaders);
            cmsSnowUp = (TextView) v.findViewById(R.id.tvWeatherRowCmsSnowUpHeaders);
            tempUp = (TextView) v.findViewById(R.id.tvWeatherRowTempUpHeaders);
            windSpeedUp = (TextView) v.findViewById(R.id.tvWeatherRowWindSpeedUpHeaders);
            cmsSnowDown = (TextView) v.findViewById(R.id.tvWeatherRowCmsSnowDownHeaders);
            tempDown = (TextView) v.findViewById(R.id.tvWeatherRowTempDownHeaders);
            windSpeedDown = (TextView) v.findViewById(R.id.tvWeatherRowWindSpeedDownHeaders);
            hour = (TextView) v.findViewById(R.id.tvWeatherRowHourHeaders);
            // The whole header view is the click target, and onClick reports it with this holder's
            // adapter position.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a click does nothing.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Callback for clicks on the header row, receiving the clicked view and its adapter position.
     */
    public interface HeaderClickListener {
        void onItemClick(View v, int position);
    }

}
