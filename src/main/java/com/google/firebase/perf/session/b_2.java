package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.config.d_2;
import com.google.firebase.perf.j.a_2;
import com.google.firebase.perf.j.h_2;
import com.google.firebase.perf.k.k_2;
import com.google.firebase.perf.k.l_2;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A performance session identified by a random id. It carries the session's time details and
 * whether gauges and system events are collected for it.
 */
public class b_2 implements Parcelable {

  private final h_2 m;
  private final String l;
  private boolean n = false;

  public b_2(String sessionId, a_2 clock) {
    this.l = sessionId;
    this.m = clock.a();
  }

  /**
   * Fields must be read in the same order writeToParcel writes them: id string, flag byte, then
   * the time details.
   */
  private b_2(Parcel in) {
    this.l = in.readString();
    this.n = in.readByte() != 0;
    this.m = in.readParcelable(h_2.class.getClassLoader());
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
    b_2 session = new b_2(sessionId, new a_2());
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
    d_2 configResolver = d_2.f();
    // Math.random() returns a value in [0.0, 1.0), so when I() is true a B() of 1.0 or more
    // samples every session and 0.0 or less samples none.
    return configResolver.I() && Math.random() < configResolver.B();
  }

  /**
   * Converts a list of sessions into an array of session protos. The first session after the
   * head that collects gauges is swapped into the first position. Returns {@code null} if the
   * list of sessions is empty.
   */
  public static k_2[] b(List<b_2> sessions) {
    if (sessions.isEmpty()) {
      return null;
    }
    k_2[] perfSessionsArray = new k_2[sessions.size()];
    // The head is held aside. It takes index 0 unless a later gauge session claims index 0, and
    // then it moves to that session's index. For example [A, B(gauge), C(gauge)] gives [B, A, C].
    k_2 sessionWithGauge = sessions.get(0).a();

    boolean gaugeFieldSet = false;
    for (int i = 1; i < sessions.size(); i++) {
      k_2 session = sessions.get(i).a();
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
  public k_2 a() {
    k_2.c_2 builder = k_2.Y();

    builder.J(l);

    if (n) {
      builder.I(l_2.GAUGES_AND_SYSTEM_EVENTS);
    }

    return (k_2) builder.e();
  }

  /** Returns the time details of this session. */
  public h_2 d() {
    return m;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean e() {
    // The value from b() is treated as microseconds and truncated to whole minutes before
    // comparing with y().
    return TimeUnit.MICROSECONDS.toMinutes(m.b())
        > d_2.f().y();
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
