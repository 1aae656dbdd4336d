// Stand-in for com.google.firebase.perf.v1.SessionVerbosity (Firebase Performance Monitoring
// protocol message enum, not served): what a session collects.
package com.google.firebase.perf.v1;

public enum SessionVerbosity {
    SESSION_VERBOSITY_NONE,
    GAUGES_AND_SYSTEM_EVENTS
}
