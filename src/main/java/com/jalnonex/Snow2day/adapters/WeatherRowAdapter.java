/*
 * Binds forecast data to a list of weather rows, one row per entry in the data list held by the
 * adapter. Each bind reads one entry's day, hour, precipitation and freezing level, plus a top and
 * a base block of temperature, snow depth, weather icon, wind speed and wind icon, converting
 * numbers through UnitConverter for the context. Day text is replaced by today, tomorrow or
 * yesterday when its day of month matches, and icon names are turned into drawable resources with
 * a fallback image. Holders look up their views once and report clicks with their adapter position
 * to an optional listener.
 */
package com.jalnonex.Snow2day.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.objects.myweather2.Day;
import com.jalnonex.Snow2day.objects.myweather2.Myweather2Data;
import com.jalnonex.Snow2day.util.UnitConverter;

import java.util.Calendar;

public class WeatherRowAdapter extends RecyclerView.Adapter<WeatherRowAdapter.WeatherRowHolder> {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Held as given and read on every count and bind; its entries are indexed by adapter position.
     */
    private Myweather2Data weatherData;
    private OnItemClickListener listener;

    public WeatherRowAdapter(Context context, Myweather2Data weatherData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.weatherData = weatherData;
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the data list, so each bound position indexes an entry of that
        // list.
        return weatherData.getData().size();
    }

    @Override
    public void onBindViewHolder(WeatherRowHolder holder, int position) {
        // set title
        holder.title.setText(formatDayLabel(weatherData.getData().get(position).getDay()));
        // set snow
        float snowfall = UnitConverter.convertMillimeters(weatherData.getData().get(position).getData().getPrecip(), context);
        holder.snow.setText("");
        if (snowfall > 0) {
            holder.snow.setText(snowfall + "");
        }
        // set freezelevel
        holder.freezeLevel.setText(UnitConverter.convertMetersToFeet(weatherData.getData().get(position).getData().getFreeze_level(), context)+"");
        // set temp
        holder.tempUp.setText(
                UnitConverter.convertTemperature(Integer.parseInt(weatherData.getData().get(position).getData().getTop().getTemp()), context)
                        + UnitConverter.getDegreeSymbol(context));
        // set cms snow temp up
        float snowTempUp = UnitConverter.convertDistanceRounded(weatherData.getData().get(position).getData().getTop().getCmsSnow(), context);
        // Snow depth shows "-" unless the rounded, converted value is above zero; the int cast
        // then drops any fraction, so 12.0 becomes "12" rather than "12.0".
        String cmsSnowUpString = "-";
        if (snowTempUp > 0) {
            cmsSnowUpString = (int)snowTempUp + "";
        }
        holder.cmsSnowUp.setText(cmsSnowUpString);
        // set weather icon temp up
        holder.weatherIconUp.setBackgroundDrawable(
                context.getResources().getDrawable(getWeatherIconId(weatherData.getData().get(position).getData().getTop().getWeather_icon())));
        // set wind speed temp up
        holder.windSpeedUp.setText(
                (int) UnitConverter.convertSpeedValue(Float.parseFloat(weatherData.getData().get(position).getData().getTop().getWind_speed()), 0, context)+"");
        // set wind direction icon temp up
        holder.windIconUp.setBackgroundDrawable(
                context.getResources().getDrawable(getWeatherIconId(weatherData.getData().get(position).getData().getTop().getWind_icon())));

        // set temp down
        holder.tempDown.setText(
                UnitConverter.convertTemperature(Integer.parseInt(weatherData.getData().get(position).getData().getBase().getTemp()), context)
                        + UnitConverter.getDegreeSymbol(context));
        // set cms snow temp down
        float snowTempDown = UnitConverter.convertDistanceRounded(weatherData.getData().get(position).getData().getBase().getCmsSnow(), context);
        // The base block repeats the top steps: its temperature and wind speed strings are parsed
        // as int and float, so text that is not a number throws NumberFormatException during bind.
        String cmsSnowDownString = "-";
        if (snowTempDown > 0) {
            cmsSnowDownString = (int)snowTempDown + "";
        }
        holder.cmsSnowDown.setText(cmsSnowDownString);
        // set weather icon temp down
        holder.weatherIconDown.setBackgroundDrawable(
                context.getResources().getDrawable(getWeatherIconId(weatherData.getData().get(position).getData().getBase().getWeather_icon())));
        // set wind speed temp down
        holder.windSpeedDown.setText(
                (int) UnitConverter.convertSpeedValue(Float.parseFloat(weatherData.getData().get(position).getData().getBase().getWind_speed()), 0, context)+"");
        // set wind direction icon temp down
        holder.windIconDown.setBackgroundDrawable(
                context.getResources().getDrawable(getWeatherIconId(weatherData.getData().get(position).getData().getBase().getWind_icon())));
        // set hour
        holder.hour.setText(weatherData.getData().get(position).getData().getHour());
    }

    @Override
    public WeatherRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = inflater.inflate(R.layout.row_weather, parent, false);
        return new WeatherRowHolder(view);
    }

    public class WeatherRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener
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
        private ImageView weatherIconUp;
        private ImageView windIconUp;
        private ImageView weatherIconDown;
        private ImageView windIconDown;

        WeatherRowHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tvWeatherRowTitle);
            snow = (TextView) v.findViewById(R.id.tvWeatherRowSnow);
            freezeLevel = (TextView) v.findViewById(R.id.tvWeatherRowFreezeLevel);
            cmsSnowUp = (TextView) v.findViewById(R.id.tvWeatherRowCmsSnowUp);
            tempUp = (TextView) v.findViewById(R.id.tvWeatherRowTempUp);
            windSpeedUp = (TextView) v.findViewById(R.id.tvWeatherRowWindSpeedUp);
            tempDown = (TextView) v.findViewById(R.id.tvWeatherRowTempDown);
            windSpeedDown = (TextView) v.findViewById(R.id.tvWeatherRowWindSpeedDown);
            hour = (TextView) v.findViewById(R.id.tvWeatherRowHour);
            cmsSnowDown = (TextView) v.findViewById(R.id.tvWeatherRowCmsSnowDown);
            weatherIconUp = (ImageView) v.findViewById(R.id.imageWeatherRowWeatherIconUp);
            windIconUp = (ImageView) v.findViewById(R.id.imageWeatherRowWindIconUp);
            weatherIconDown = (ImageView) v.findViewById(R.id.imageWeatherRowWeatherIconDown);
            windIconDown = (ImageView) v.findViewById(R.id.imageWeatherRowWindIconDown);
            // The whole row view is the click target, and onClick passes the listener the holder's
            // current adapter position.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No listener means the click is ignored.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Callback for clicks on a weather row, given the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Returns the today, tomorrow or yesterday string when the first number in the day text, such
     * as 15 in "15/12", is the matching day of the month. The checks run in that order, so the
     * first match wins. Any other text is returned as given. day must not be null.
     */
    private String formatDayLabel(String day) {
        if (hasDayOfMonth(day, 0)) {
            return context.getString(R.string.timestamp_today);
        } else if (hasDayOfMonth(day, 1)) {
            return context.getString(R.string.tomorrow);
        } else if (hasDayOfMonth(day, -1)) {
            return context.getString(R.string.timestamp_yesterday);
        }
        return day;
    }

    /**
     * Uses the device's local calendar, so the day after the 31st is the 1st.
     */
    private static boolean hasDayOfMonth(String day, int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        // The whole string must match: optional non-digits, an optional leading zero, the day
        // number, then either the end or a non-digit. With today the 5th, "05/12" and "5/12" match
        // but "15/12" does not, since \D* cannot take the 1; with today the 15th, "15/12" matches.
        return day.matches("\\D*0?" + calendar.get(Calendar.DAY_OF_MONTH) + "(\\D.*)?");
    }

    private int getWeatherIconId(String id) {
        // Fallback image id, looked up first so that both a null name and an unknown name can
        // return it.
        int noIconId = context.getResources().getIdentifier("drawable/daynoweather", "drawable", context.getPackageName());
        if (id == null) {
            return noIconId;
        }
        // Icon names are lowercased and looked up as drawables in the app's own package, so "Snow"
        // and "snow" find the same resource.
        String image = "drawable/"+id.toLowerCase();
        int iconId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name, which selects the fallback
        // image.
        if (iconId != 0) {
            return context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        } else {
            return noIconId;
        }
    }
}
