// Stand-in for com.google.firebase.perf.util.Timer (Firebase Performance Monitoring internals,
// not served): the moment it was made (wall clock and monotonic clock), and the time since then.
package com.google.firebase.perf.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class Timer implements Parcelable {
    private final long wallClockMicros;
    private final long highResTimeNanos;

    public Timer() {
        this(TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()), System.nanoTime());
    }

    Timer(long wallClockMicros, long highResTimeNanos) {
        this.wallClockMicros = wallClockMicros;
        this.highResTimeNanos = highResTimeNanos;
    }

    private Timer(Parcel in) {
        this(in.readLong(), in.readLong());
    }

    public static final Creator<Timer> CREATOR = new Creator<Timer>() {
        @Override
        public Timer createFromParcel(Parcel in) {
            return new Timer(in);
        }

        @Override
        public Timer[] newArray(int size) {
            return new Timer[size];
        }
    };

    /** Microseconds from this timer's making until now. */
    public long getDurationMicros() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - highResTimeNanos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(wallClockMicros);
        out.writeLong(highResTimeNanos);
    }
}
