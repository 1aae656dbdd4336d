/*
 * Formats graph axis labels. X values are read as epoch milliseconds and shown through the given
 * DateFormat using one shared Calendar, while y values use the default numeric formatting.
 */
package com.jalnonex.Snow2day.Customizations;

import android.content.Context;

import com.jjoe64.graphview.DefaultLabelFormatter;

import java.text.DateFormat;
import java.util.Calendar;

public class DateLabelFormatter extends DefaultLabelFormatter {

    protected final Calendar calendar;
    protected final DateFormat dateFormat;

    public DateLabelFormatter(Context context, DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        this.calendar = Calendar.getInstance();
    }

    @Override
    public String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
            // The double is truncated to a long, and the Calendar returns that same millisecond
            // value for formatting.
            calendar.setTimeInMillis((long) value);
            return dateFormat.format(calendar.getTimeInMillis());
        } else {
            return super.formatLabel(value, isValueX);
        }
    }
}
