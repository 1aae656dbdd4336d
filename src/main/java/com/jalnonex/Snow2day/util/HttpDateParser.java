package com.jalnonex.Snow2day.util;

import android.content.Context;

import com.jalnonex.Snow2day.TimestampFormatter;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HttpDateParser implements Externalizable,
        Comparable<HttpDateParser>, Cloneable {

    public static String parseHttpDate(Context context, String strDate) {
        // Parsear fecha a milisegundos desde epoch
        String returnString = "";
        // Parsing stops after the seconds and ignores trailing text, so "Tue, 15 Nov 1994 08:12:31
        // GMT" is accepted. Day and month names are matched in English.
        SimpleDateFormat input = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        long longDate = 0;

        try {
            Date date = input.parse(strDate);
            longDate = date.getTime();
            // Formatear el timestamp como texto
            returnString = TimestampFormatter.getInstance(context).formatRelativeTime(longDate);

        } catch (ParseException e) {
            // Unparseable input returns "".
            e.printStackTrace();
        }

        return returnString;
    }

    @Override
    public void writeExternal(ObjectOutput out) {
        // Sin estado que serializar
    }

    @Override
    public void readExternal(ObjectInput in) {
        // Sin estado que leer
    }

    @Override
    public int compareTo(HttpDateParser other) {
        // There are no fields, so all instances compare equal.
        return 0;
    }

}
