// Stand-in for com.google.firebase.perf.util.Clock (Firebase Performance Monitoring internals,
// not served): gives a Timer started now.
package com.google.firebase.perf.util;

public class Clock {
    public Clock() {
    }

    public Timer getTime() {
        return new Timer();
    }
}
