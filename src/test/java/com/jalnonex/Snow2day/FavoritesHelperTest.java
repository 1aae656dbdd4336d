/*
 * Tests FavoritesHelper over a fresh install with empty preferences, so favourites and alert
 * settings from earlier tests cannot leak in. It checks the 8-slot limit without a subscription,
 * the newest-first listing and the country list and id query derived from it. It also checks that
 * removing a favourite frees its slot. Finally, alert settings default to off, are saved per
 * resort, and make a favourite active once one option is on.
 */
package com.jalnonex.Snow2day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.jalnonex.Snow2day.notifications.notifications;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites: the slots, the list and the alert settings kept per favourite (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalData.freshInstall(app);
        // commit clears the preferences synchronously, before the test adds any favourite.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    @Test
    public void everySlotIsCountedAndListedUpToTheLimit() {
        // Ids 1 to 8 fill every slot, and each add returns true.
        for (int id = 1; id <= 8; id++)
            assertTrue(FavoritesHelper.addFavorite(id, false, app));
        // Without a subscription there are 8 slots
        assertFalse(FavoritesHelper.addFavorite(9, false, app));

        assertEquals(8, FavoritesHelper.getFavoriteCount(app));
        ArrayList<Resort> favourites = new FavoritesHelper(app).getFavorites(app);
        assertEquals(8, favourites.size());
        // the last slot is listed too, newest slot first
        assertEquals("Les Neiges", favourites.get(0).provider);
        assertEquals(8, favourites.get(0).index);
        assertEquals("Sierra Alta", favourites.get(7).provider);
        assertEquals("Powder", favourites.get(7).weather.getSnowQualityUp());
        assertEquals(Arrays.asList("es", "fr"), new FavoritesHelper(app).getFavoriteCountryIsos(app));
        // The query lists the ids in the same newest-first order as getFavorites, from 8 down to
        // 1.
        assertEquals("?resid=8,7,6,5,4,3,2,1", new FavoritesHelper(app).getFavoriteIdsQuery(app));
    }

    @Test
    public void removingFreesTheSlotForAnotherResort() {
        FavoritesHelper.addFavorite(2, false, app);
        FavoritesHelper.addFavorite(6, false, app);
        // Adding an id that is already a favourite returns false and takes no second slot, as the
        // count of 1 after removing resort 2 shows.
        assertFalse(FavoritesHelper.addFavorite(6, false, app));

        FavoritesHelper.removeFavorite(2, app);

        assertFalse(FavoritesHelper.isFavorite(2, app));
        assertTrue(FavoritesHelper.isFavorite(6, app));
        assertEquals(1, FavoritesHelper.getFavoriteCount(app));
        // With one slot used, a new resort fits again.
        assertTrue(FavoritesHelper.addFavorite(10, false, app));
        assertEquals(2, new FavoritesHelper(app).getFavorites(app).size());
    }

    @Test
    public void alertSettingsDefaultOffAndAFavouriteWithOneOnIsActive() {
        FavoritesHelper.addFavorite(1, false, app);
        FavoritesHelper.addFavorite(6, false, app);
        FavoritesHelper store = new FavoritesHelper(app);
        assertEquals(0, store.getActiveFavorites(app).size());

        notifications settings = store.getNotifications(6);
        assertEquals(7, settings.getOpciones().size());
        // getNotifications(6) reads the settings back below, so they are given resort 6 before
        // they are saved.
        settings.setId_resort(6);
        // Option index 2 is switched on with spinner position 2; one active option is enough for
        // the favourite to count as active.
        settings.getOpciones().get(2).setActive(true);
        settings.getOpciones().get(2).setSpinnerValuePosition(2);
        store.saveNotifications(settings);

        assertEquals(2, store.getNotifications(6).getOpciones().get(2).getSpinnerValuePosition());
        assertEquals(1, store.getActiveFavorites(app).size());
        assertEquals("Mont Clair", store.getActiveFavorites(app).get(0).provider);

        store.disableNotifications(6);
        // disableNotifications turns every option off, so hasAnyOptionActivated is false.
        assertFalse(store.getNotifications(6).hasAnyOptionActivated());
        // settings that cannot be read fall back to the defaults
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_NOTIFICATION_1", "[broken").commit();
        assertEquals(7, store.getNotifications(1).getOpciones().size());
    }
}
