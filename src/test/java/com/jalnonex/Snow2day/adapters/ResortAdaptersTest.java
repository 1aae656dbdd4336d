/*
 * Builds the weather-row and webcam-grid adapters from hand-made data and binds them into
 * throwaway parents. Forecast days are written relative to today through day(), so the "Today" and
 * "Tomorrow" labels hold on any run date.
 */
package com.jalnonex.Snow2day.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.objects.myweather2.Myweather2Data;
import com.squareup.picasso.PicassoProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import media.webcam.model.Webcam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResortAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Formats today plus offset days as dd/MM, and Calendar.add rolls over month ends. For
     * example, from 25/02 an offset of 10 gives 07/03 in a non-leap year. Locale.US keeps the
     * digits ASCII.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM", Locale.US).format(c.getTime());
    }

    /**
     * Builds one forecast day as JSON. The float is concatenated as text, so 4.5f becomes 4.5 and
     * 0 becomes 0.0.
     */
    private static String row(String day, float precip) {
        return "{\"day\":\"" + day + "\",\"data\":{\"precip\":" + precip + ",\"hour\":\"09:00\","
                + "\"base\":{\"temp\":\"-2\",\"wind_speed\":\"10\",\"cmsSnow\":0},"
                + "\"top\":{\"temp\":\"-7\",\"wind_speed\":\"20\",\"cmsSnow\":5}}}";
    }

    @Test
    public void weatherRowsLabelDaysByDayOfMonthAndClearRecycledSnow() {
        Myweather2Data data = new Gson().fromJson("{\"forecastsSnow\":[],\"data\":[" + row(day(0), 4.5f) + ","
                + row(day(1), 0) + "," + row(day(10), 0) + "]}", Myweather2Data.class);
        WeatherRowAdapter adapter = new WeatherRowAdapter(context, data);
        // A single holder is created and then bound three times, which is how the test checks that
        // a recycled row gets cleared.
        WeatherRowAdapter.WeatherRowHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        TextView title = holder.itemView.findViewById(R.id.tvWeatherRowTitle);
        TextView snow = holder.itemView.findViewById(R.id.tvWeatherRowSnow);

        adapter.onBindViewHolder(holder, 0);
        assertEquals("Today", title.getText().toString());
        assertEquals("4.5", snow.getText().toString());
        adapter.onBindViewHolder(holder, 1);   // the same row, recycled
        assertEquals("Tomorrow", title.getText().toString());
        // Row 1 has a precip of 0.0, so the text "4.5" left over from row 0 must be replaced with
        // an empty string.
        assertEquals("", snow.getText().toString());
        adapter.onBindViewHolder(holder, 2);
        // Days after tomorrow are labelled with their dd/MM date.
        assertEquals(day(10), title.getText().toString());
    }

    @Test
    public void webcamCaptionsBelongToTheCameraShown() {
        // Creates the Picasso provider here, as the system would on a device.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        Resort resort = new Resort();
        // Every slot gets the noimage URL, and only photos[1] receives a real image. The count of
        // 1 shows that noimage cameras are left out, and grid position 0 maps to photos[1].
        for (int i = 0; i < resort.photos.length; i++) {
            resort.photos[i] = new Webcam();
            resort.photos[i].setImageUrl("https://images.example/webcams/noimage.jpg");
        }
        resort.photos[1].setImageUrl("https://images.example/webcams/top.jpg");
        resort.photos[1].setPageUrl("Top station");
        ResortWebcamGridAdapter adapter = new ResortWebcamGridAdapter(context, resort);
        assertEquals(1, adapter.getCount());
        TextView position = adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.tvGridWebcamPosition);
        assertEquals("Top station", position.getText().toString());
    }
}
