package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.util.Clock;
import com.google.firebase.perf.util.Timer;
import com.google.firebase.perf.v1.PerfSession;
import com.google.firebase.perf.v1.SessionVerbosity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A performance session identified by a random id. It carries the session's time details and
 * whether gauges and system events are collected for it.
 */
public class b_2 implements Parcelable {

  private final Timer m;
  private final String l;
  private boolean n = false;

  public b_2(String sessionId, Clock clock) {
    this.l = sessionId;
    this.m = clock.getTime();
  }

  /**
   * Fields must be read in the same order writeToParcel writes them: id string, flag byte, then
   * the time details.
   */
  private b_2(Parcel in) {
    this.l = in.readString();
    this.n = in.readByte() != 0;
    this.m = in.readParcelable(Timer.class.getClassLoader());
  }

  public static final Creator<b_2> CREATOR =
      new Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel in) {
          return new b_2(in);
        }

        @Override
        public b_2[] newArray(int size) {
          return new b_2[size];
        }
      };

  /** Creates a new session representation. */
  public static b_2 c() {
    // With the dashes removed the id is the 32 hex characters of a random UUID.
    String sessionId = UUID.randomUUID().toString().replace("-", "");
    b_2 session = new b_2(sessionId, new Clock());
    // The sampling decision is made once, at creation, and kept in the flag for the session's
    // lifetime.
    session.i(j());
    return session;
  }

  /**
   * Returns a flag indicating if the session should be sampled to collect the Gauges and
   * System events.
   *
   * <p>A session is sampled if {@link d_2#I()} is true and a random {@code Double} number
   * between 0.0 and 1.0 is smaller than {@link d_2#B()}.
   */
  public static boolean j() {
    ConfigResolver configResolver = ConfigResolver.getInstance();
    // Math.random() returns a value in [0.0, 1.0), so when I() is true a B() of 1.0 or more
    // samples every session and 0.0 or less samples none.
    return configResolver.isPerformanceMonitoringEnabled() && Math.random() < configResolver.getSessionsSamplingRate();
  }

  /**
   * Converts a list of sessions into an array of session protos. The first session after the
   * head that collects gauges is swapped into the first position. Returns {@code null} if the
   * list of sessions is empty.
   */
  public static PerfSession[] b(List<b_2> sessions) {
    if (sessions.isEmpty()) {
      return null;
    }
    PerfSession[] perfSessionsArray = new PerfSession[sessions.size()];
    // The head is held aside. It takes index 0 unless a later gauge session claims index 0, and
    // then it moves to that session's index. For example [A, B(gauge), C(gauge)] gives [B, A, C].
    PerfSession sessionWithGauge = sessions.get(0).a();

    boolean gaugeFieldSet = false;
    for (int i = 1; i < sessions.size(); i++) {
      PerfSession session = sessions.get(i).a();
      if (!gaugeFieldSet && sessions.get(i).g()) {
        perfSessionsArray[0] = session;
        perfSessionsArray[i] = sessionWithGauge;
        gaugeFieldSet = true;
      } else {
        perfSessionsArray[i] = session;
      }
    }

    // Ensure sessionWithGauge is added to the first position.
    if (!gaugeFieldSet) {
      perfSessionsArray[0] = sessionWithGauge;
    }

    return perfSessionsArray;
  }

  /** Converts this instance to its proto representation. */
  public PerfSession a() {
    PerfSession.Builder builder = PerfSession.newBuilder();

    builder.setSessionId(l);

    if (n) {
      builder.addSessionVerbosity(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS);
    }

    return (PerfSession) builder.build();
  }

  /** Returns the time details of this session. */
  public Timer d() {
    return m;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean e() {
    // The value from b() is treated as microseconds and truncated to whole minutes before
    // comparing with y().
    return TimeUnit.MICROSECONDS.toMinutes(m.getDurationMicros())
        > ConfigResolver.getInstance().getSessionsMaxDurationMinutes();
  }

  public boolean f() {
    return n;
  }

  /**
   * This returns the same flag as f().
   */
  public boolean g() {
    return n;
  }

  public String h() {
    return l;
  }

  public void i(boolean enabled) {
    this.n = enabled;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(l);
    // The boolean is written as one byte, 1 or 0, and the parcel constructor treats any nonzero
    // byte as true.
    out.writeByte((byte) (n ? 1 : 0));
    out.writeParcelable(m, 0);
  }
}
