// Stand-in for com.google.firebase.perf.v1.PerfSession (Firebase Performance Monitoring protocol
// message, not served): a session id and the verbosities of the session, built by its Builder.
package com.google.firebase.perf.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PerfSession {
    private final String sessionId;
    private final List<SessionVerbosity> sessionVerbosity;

    private PerfSession(Builder builder) {
        this.sessionId = builder.sessionId;
        this.sessionVerbosity = Collections.unmodifiableList(new ArrayList<>(builder.sessionVerbosity));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<SessionVerbosity> getSessionVerbosityList() {
        return sessionVerbosity;
    }

    public static final class Builder {
        private String sessionId = "";
        private final List<SessionVerbosity> sessionVerbosity = new ArrayList<>();

        private Builder() {
        }

        public Builder setSessionId(String sessionId) {
            if (sessionId == null) throw new NullPointerException();
            this.sessionId = sessionId;
            return this;
        }

        public Builder addSessionVerbosity(SessionVerbosity verbosity) {
            if (verbosity == null) throw new NullPointerException();
            sessionVerbosity.add(verbosity);
            return this;
        }

        public PerfSession build() {
            return new PerfSession(this);
        }
    }
}
