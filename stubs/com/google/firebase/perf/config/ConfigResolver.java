// Stand-in for com.google.firebase.perf.config.ConfigResolver (Firebase Performance Monitoring
// internals, not served): the settings a performance session follows. Values come from the
// metadata bundle (the app manifest's <meta-data> keys "firebase_performance_collection_enabled",
// "sessions_sampling_percentage" and "sessions_max_length_minutes"), or from
// setIsPerformanceCollectionEnabled; otherwise the library defaults apply (enabled, 1% of
// sessions sampled, sessions of at most 240 minutes).
package com.google.firebase.perf.config;

import android.os.Bundle;

public class ConfigResolver {
    private static final float DEFAULT_SESSIONS_SAMPLING_RATE = 0.01f;
    private static final long DEFAULT_SESSIONS_MAX_DURATION_MINUTES = 240L;

    private static ConfigResolver instance;

    private Bundle metadata = new Bundle();
    private Boolean collectionEnabled;

    private ConfigResolver() {
    }

    public static synchronized ConfigResolver getInstance() {
        if (instance == null) {
            instance = new ConfigResolver();
        }
        return instance;
    }

    public void setMetadataBundle(Bundle metadata) {
        this.metadata = metadata != null ? metadata : new Bundle();
    }

    public void setIsPerformanceCollectionEnabled(Boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Skips the manifest's deactivation key and the remote settings that the real resolver also
     * checks, so only the override and the enabled key decide.
     */
    public boolean isPerformanceMonitoringEnabled() {
        if (collectionEnabled != null) {
            return collectionEnabled;
        }
        return metadata.getBoolean("firebase_performance_collection_enabled", true);
    }

    /** The fraction of sessions that collect gauges and system events, in [0, 1]. */
    public float getSessionsSamplingRate() {
        if (metadata.containsKey("sessions_sampling_percentage")) {
            float percent = metadata.getFloat("sessions_sampling_percentage");
            if (percent >= 0f && percent <= 100f) {
                return percent / 100f;
            }
        }
        return DEFAULT_SESSIONS_SAMPLING_RATE;
    }

    public long getSessionsMaxDurationMinutes() {
        long minutes = metadata.getLong("sessions_max_length_minutes", DEFAULT_SESSIONS_MAX_DURATION_MINUTES);
        return minutes > 0 ? minutes : DEFAULT_SESSIONS_MAX_DURATION_MINUTES;
    }
}
