/*
 * Robolectric tests of PerfSession. They cover the ids from create, the gauge-and-event flag
 * driven by the sessions sampling percentage in ConfigResolver, the order buildAndSort gives the
 * protobuf sessions, and a Parcel round trip.
 */
package com.google.firebase.perf.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.util.Clock;
import com.google.firebase.perf.v1.SessionVerbosity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The performance session: its id, its sampling by the config, and its conversion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerfSessionTest {

    @After
    public void resetConfig() {
        // ConfigResolver is a singleton, so the metadata and the collection switch set by a test
        // would otherwise carry over into the next one.
        ConfigResolver.getInstance().setMetadataBundle(null);
        ConfigResolver.getInstance().setIsPerformanceCollectionEnabled(null);
    }

    /**
     * Supplies the sampling percentage through the metadata bundle that ConfigResolver reads; 100
     * samples every new session and 0 samples none.
     */
    private static void samplingPercent(float percent) {
        Bundle metadata = new Bundle();
        metadata.putFloat("sessions_sampling_percentage", percent);
        ConfigResolver.getInstance().setMetadataBundle(metadata);
    }

    @Test
    public void createdSessionHasRandom32HexIdAndIsFresh() {
        PerfSession first = PerfSession.create();
        PerfSession second = PerfSession.create();
        // The id must be 32 lowercase hex characters; the message argument shows the failing id.
        assertTrue(first.sessionId(), first.sessionId().matches("[0-9a-f]{32}"));
        assertNotEquals(first.sessionId(), second.sessionId());
        // A new session is not yet counted as running too long.
        assertFalse(first.isSessionRunningTooLong());
        assertEquals(first.sessionId(), first.build().getSessionId());
    }

    @Test
    public void samplingFlagFollowsTheConfig() {
        samplingPercent(100f);
        // At 100 percent each new session gets the flag, and such a session is also verbose.
        assertTrue(PerfSession.create().isGaugeAndEventCollectionEnabled());
        assertTrue(PerfSession.create().isVerbose());

        samplingPercent(0f);
        assertFalse(PerfSession.create().isGaugeAndEventCollectionEnabled());

        samplingPercent(100f);
        ConfigResolver.getInstance().setIsPerformanceCollectionEnabled(false);
        // With collection switched off, a sampling percentage of 100 no longer turns the flag on.
        assertFalse(PerfSession.shouldCollectGaugesAndEvents());
    }

    @Test
    public void sessionListPutsFirstGaugeSessionInFront() {
        PerfSession a = new PerfSession("a", new Clock());
        PerfSession b = new PerfSession("b", new Clock());
        PerfSession c = new PerfSession("c", new Clock());
        // Only b and c get the flag, so a sits between two flagged sessions in the input.
        b.setGaugeAndEventCollectionEnabled(true);
        c.setGaugeAndEventCollectionEnabled(true);

        com.google.firebase.perf.v1.PerfSession[] sorted = PerfSession.buildAndSort(Arrays.asList(a, b, c));
        // b, the first flagged session, moves to the front, while a and c keep their order behind
        // it even though c is flagged too. The head carries the GAUGES_AND_SYSTEM_EVENTS
        // verbosity, and the unflagged a carries none.
        assertArrayEquals(new String[] {"b", "a", "c"}, ids(sorted));
        assertEquals(Collections.singletonList(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS),
                sorted[0].getSessionVerbosityList());
        assertTrue(sorted[1].getSessionVerbosityList().isEmpty());

        // without a gauge session after the head the order stays
        assertArrayEquals(new String[] {"b", "a"}, ids(PerfSession.buildAndSort(Arrays.asList(b, a))));
        // An empty input gives null rather than an empty array.
        assertNull(PerfSession.buildAndSort(Collections.emptyList()));
    }

    @Test
    public void parcelKeepsIdAndFlag() {
        PerfSession session = new PerfSession("0123456789abcdef0123456789abcdef", new Clock());
        session.setGaugeAndEventCollectionEnabled(true);
        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 before the copy is read from the same parcel.
        parcel.setDataPosition(0);
        PerfSession copy = PerfSession.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(session.sessionId(), copy.sessionId());
        assertTrue(copy.isGaugeAndEventCollectionEnabled());
        assertFalse(copy.isSessionRunningTooLong());
    }

    /**
     * Maps each built session to its id, so whole orders can be compared with assertArrayEquals.
     */
    private static String[] ids(com.google.firebase.perf.v1.PerfSession[] sessions) {
        String[] ids = new String[sessions.length];
        for (int i = 0; i < sessions.length; i++) {
            ids[i] = sessions[i].getSessionId();
        }
        return ids;
    }
}
