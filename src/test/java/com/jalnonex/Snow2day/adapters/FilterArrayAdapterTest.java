/*
 * Checks that FilterArrayAdapter filters its entries by a case-insensitive substring, and that a
 * query matching nothing leaves the previous result in place.
 */
package com.jalnonex.Snow2day.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterArrayAdapterTest {

    @Test
    public void filtersIgnoringCaseAndKeepsEntriesWhenNothingMatches() {
        FilterArrayAdapter adapter = new FilterArrayAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("Baqueira Beret", "Formigal", "Sierra Nevada")));
        // Filtering runs asynchronously, so idling the main looper delivers the result before the
        // assertions.
        adapter.getFilter().filter("BER");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals("Baqueira Beret", adapter.getItem(0));

        adapter.getFilter().filter("nev");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sierra Nevada", adapter.getItem(0));

        adapter.getFilter().filter("zzz");
        shadowOf(Looper.getMainLooper()).idle();
        // The full list would start with "Baqueira Beret", so "Sierra Nevada" at position 0 shows
        // that the previous filtered result was kept.
        assertEquals("Sierra Nevada", adapter.getItem(0));
    }
}
