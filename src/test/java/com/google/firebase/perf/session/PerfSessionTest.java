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
import com.google.firebase.perf.v1.PerfSession;
import com.google.firebase.perf.v1.SessionVerbosity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The performance session (b_2): its id, its sampling by the config, and its conversion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerfSessionTest {

    @After
    public void resetConfig() {
        ConfigResolver.getInstance().setMetadataBundle(null);
        ConfigResolver.getInstance().setIsPerformanceCollectionEnabled(null);
    }

    private static void samplingPercent(float percent) {
        Bundle metadata = new Bundle();
        metadata.putFloat("sessions_sampling_percentage", percent);
        ConfigResolver.getInstance().setMetadataBundle(metadata);
    }

    @Test
    public void createdSessionHasRandom32HexIdAndIsFresh() {
        b_2 first = b_2.c();
        b_2 second = b_2.c();
        assertTrue(first.h(), first.h().matches("[0-9a-f]{32}"));
        assertNotEquals(first.h(), second.h());
        assertFalse(first.e());
        assertEquals(first.h(), first.a().getSessionId());
    }

    @Test
    public void samplingFlagFollowsTheConfig() {
        samplingPercent(100f);
        assertTrue(b_2.c().f());
        assertTrue(b_2.c().g());

        samplingPercent(0f);
        assertFalse(b_2.c().f());

        samplingPercent(100f);
        ConfigResolver.getInstance().setIsPerformanceCollectionEnabled(false);
        assertFalse(b_2.j());
    }

    @Test
    public void sessionListPutsFirstGaugeSessionInFront() {
        b_2 a = new b_2("a", new Clock());
        b_2 b = new b_2("b", new Clock());
        b_2 c = new b_2("c", new Clock());
        b.i(true);
        c.i(true);

        PerfSession[] sorted = b_2.b(Arrays.asList(a, b, c));
        assertArrayEquals(new String[] {"b", "a", "c"}, ids(sorted));
        assertEquals(Collections.singletonList(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS),
                sorted[0].getSessionVerbosityList());
        assertTrue(sorted[1].getSessionVerbosityList().isEmpty());

        // without a gauge session after the head the order stays
        assertArrayEquals(new String[] {"b", "a"}, ids(b_2.b(Arrays.asList(b, a))));
        assertNull(b_2.b(Collections.emptyList()));
    }

    @Test
    public void parcelKeepsIdAndFlag() {
        b_2 session = new b_2("0123456789abcdef0123456789abcdef", new Clock());
        session.i(true);
        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        b_2 copy = b_2.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(session.h(), copy.h());
        assertTrue(copy.f());
        assertFalse(copy.e());
    }

    private static String[] ids(PerfSession[] sessions) {
        String[] ids = new String[sessions.length];
        for (int i = 0; i < sessions.length; i++) {
            ids[i] = sessions[i].getSessionId();
        }
        return ids;
    }
}
