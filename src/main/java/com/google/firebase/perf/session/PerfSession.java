/*
 * Represents one performance session by a random id, the Timer taken when it was made and a flag
 * saying whether gauges and system events are collected for it. create() builds a fresh id,
 * timestamps it and makes the sampling decision once through ConfigResolver. Sessions move between
 * Android components as Parcels, with writeToParcel and the private parcel constructor agreeing on
 * field order. They become protos through build(), either one at a time or as a list through
 * buildAndSort, which moves the first verbose session after the head to the front.
 */
package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.util.Clock;
import com.google.firebase.perf.util.Timer;
import com.google.firebase.perf.v1.SessionVerbosity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A performance session identified by a random id. It carries the session's time details and
 * whether gauges and system events are collected for it.
 */
public class PerfSession implements Parcelable {

  /**
   * Taken from the clock once at construction, this Timer is the start point that
   * isSessionRunningTooLong measures from and that getTimer hands out.
   */
  private final Timer creationTime;
  private final String sessionId;
  /**
   * Starts false on the public constructor path, and only create() or the setter turn it on there;
   * the parcel constructor restores whatever was written.
   */
  private boolean isGaugeAndEventCollectionEnabled = false;

  /**
   * Leaves the collection flag false, so callers that want sampling use create() or set the flag
   * themselves.
   */
  public PerfSession(String sessionId, Clock clock) {
    this.sessionId = sessionId;
    this.creationTime = clock.getTime();
  }

  /**
   * Fields must be read in the same order writeToParcel writes them: id string, flag byte, then
   * the time details.
   */
  private PerfSession(Parcel in) {
    this.sessionId = in.readString();
    this.isGaugeAndEventCollectionEnabled = in.readByte() != 0;
    this.creationTime = in.readParcelable(Timer.class.getClassLoader());
  }

  /**
   * Android calls this to rebuild sessions, and arrays of them, from a Parcel written by
   * writeToParcel.
   */
  public static final Creator<PerfSession> CREATOR =
      new Creator<PerfSession>() {
        @Override
        public PerfSession createFromParcel(Parcel in) {
          return new PerfSession(in);
        }

        @Override
        public PerfSession[] newArray(int size) {
          return new PerfSession[size];
        }
      };

  /** Creates a new session representation. */
  public static PerfSession create() {
    // With the dashes removed the id is the 32 hex characters of a random UUID.
    String sessionId = UUID.randomUUID().toString().replace("-", "");
    PerfSession session = new PerfSession(sessionId, new Clock());
    // The sampling decision is made once, at creation, and kept in the flag for the session's
    // lifetime.
    session.setGaugeAndEventCollectionEnabled(shouldCollectGaugesAndEvents());
    return session;
  }

  /**
   * Returns a flag indicating if the session should be sampled to collect the Gauges and
   * System events.
   *
   * <p>A session is sampled if {@link ConfigResolver#isPerformanceMonitoringEnabled()} is true and
   * a random {@code Double} number between 0.0 and 1.0 is smaller than {@link
   * ConfigResolver#getSessionsSamplingRate()}.
   */
  public static boolean shouldCollectGaugesAndEvents() {
    ConfigResolver configResolver = ConfigResolver.getInstance();
    // Math.random() returns a value in [0.0, 1.0), so when monitoring is enabled a rate of 1.0
    // or more samples every session and 0.0 or less samples none.
    return configResolver.isPerformanceMonitoringEnabled() && Math.random() < configResolver.getSessionsSamplingRate();
  }

  /**
   * Converts a list of sessions into an array of session protos. The first session after the
   * head that collects gauges is swapped into the first position. Returns {@code null} if the
   * list of sessions is empty.
   */
  public static com.google.firebase.perf.v1.PerfSession[] buildAndSort(List<PerfSession> sessions) {
    if (sessions.isEmpty()) {
      return null;
    }
    com.google.firebase.perf.v1.PerfSession[] perfSessionsArray =
        new com.google.firebase.perf.v1.PerfSession[sessions.size()];
    // The head is held aside. It takes index 0 unless a later gauge session claims index 0, and
    // then it moves to that session's index. For example [A, B(gauge), C(gauge)] gives [B, A, C].
    com.google.firebase.perf.v1.PerfSession sessionWithGauge = sessions.get(0).build();

    boolean gaugeFieldSet = false;
    for (int i = 1; i < sessions.size(); i++) {
      com.google.firebase.perf.v1.PerfSession session = sessions.get(i).build();
      // gaugeFieldSet stops the swap after the first verbose session, so later verbose sessions
      // stay at their own index.
      if (!gaugeFieldSet && sessions.get(i).isVerbose()) {
        perfSessionsArray[0] = session;
        // The head fills the slot the gauge session left, so no element is lost and the array
        // keeps the list's length.
        perfSessionsArray[i] = sessionWithGauge;
        gaugeFieldSet = true;
      } else {
        perfSessionsArray[i] = session;
      }
    }

    // Ensure sessionWithGauge is added to the first position.
    if (!gaugeFieldSet) {
      // Reached when no session after the head is verbose, or when the list has one element; the
      // output order then matches the input.
      perfSessionsArray[0] = sessionWithGauge;
    }

    return perfSessionsArray;
  }

  /** Converts this instance to its proto representation. */
  public com.google.firebase.perf.v1.PerfSession build() {
    com.google.firebase.perf.v1.PerfSession.Builder builder =
        com.google.firebase.perf.v1.PerfSession.newBuilder();

    builder.setSessionId(sessionId);

    // Only the id and this verbosity entry go into the proto; the creation time is not included.
    if (isGaugeAndEventCollectionEnabled) {
      builder.addSessionVerbosity(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS);
    }

    return builder.build();
  }

  /** Returns the time details of this session. */
  public Timer getTimer() {
    return creationTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Example: a duration of 150,000,000 microseconds truncates to 2 minutes, which counts as too
   * long only when the configured maximum is 1 or less, because the comparison is strict.
   */
  public boolean isSessionRunningTooLong() {
    // The duration is treated as microseconds and truncated to whole minutes before
    // comparing with the configured maximum.
    return TimeUnit.MICROSECONDS.toMinutes(creationTime.getDurationMicros())
        > ConfigResolver.getInstance().getSessionsMaxDurationMinutes();
  }

  public boolean isGaugeAndEventCollectionEnabled() {
    return isGaugeAndEventCollectionEnabled;
  }

  /**
   * This returns the same flag as isGaugeAndEventCollectionEnabled().
   */
  public boolean isVerbose() {
    return isGaugeAndEventCollectionEnabled;
  }

  public String sessionId() {
    return sessionId;
  }

  /**
   * Overrides the decision create() made; build, isVerbose and writeToParcel all see the new value
   * afterwards.
   */
  public void setGaugeAndEventCollectionEnabled(boolean enabled) {
    this.isGaugeAndEventCollectionEnabled = enabled;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(sessionId);
    // The boolean is written as one byte, 1 or 0, and the parcel constructor treats any nonzero
    // byte as true.
    out.writeByte((byte) (isGaugeAndEventCollectionEnabled ? 1 : 0));
    // The Timer is written as a nested Parcelable and read back with Timer's class loader, so both
    // sides must keep it as the third field.
    out.writeParcelable(creationTime, 0);
  }
}
