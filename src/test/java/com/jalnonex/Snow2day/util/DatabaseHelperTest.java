/*
 * Robolectric tests of DatabaseHelper over the sample databases, run after LocalData.freshInstall
 * for the test application. setUp builds two helpers: one on datos_estaticos.db through the
 * filename-only constructor, and one on datos_dinamicos_es.db through the context constructor.
 * Some tests open further files inline. Each test reads values through the helper's queries and
 * compares them with fixed names, counts and strings from the sample data, so changing that data
 * means changing these expectations.
 */
package com.jalnonex.Snow2day.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnonex.Snow2day.AppConstants;
import com.jalnonex.Snow2day.LocalData;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.ServiceEntry;
import com.jalnonex.Snow2day.WindReading;
import com.jalnonex.Snow2day.info.AccessItem;
import com.jalnonex.Snow2day.info.TypedEntry;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.webcam.model.Webcam;

/** The queries the screens rest on, over the sample data (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Application app;
    private DatabaseHelper statics;
    private DatabaseHelper spain;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called before the helpers are constructed and again for every test, since one test
        // deletes a database file.
        LocalData.freshInstall(app);
        statics = new DatabaseHelper("datos_estaticos.db");
        spain = new DatabaseHelper(app, "datos_dinamicos_es.db");
    }

    @Test
    public void resortNamesAndTheirCountryFile() {
        assertEquals("Valle Blanco", statics.getNameResort(2));
        // An unknown id gives the string "Empty" rather than null.
        assertEquals("Empty", statics.getNameResort(99));
        assertEquals(6, statics.getResortId("Mont Clair"));
        assertEquals("fr", statics.getCountryPrefixByName("Mont Clair"));
        assertEquals("es", statics.getCountryPrefixByResortId(1));
        assertEquals(5, statics.getResortsByCountry(statics.getCountryId("fr")).size());
        // the server's version of each country's file is the one it carries
        assertEquals(new DatabaseHelper("datos_dinamicos_fr.db").getDbVersion(2),
                new DatabaseHelper("datos_light.db").getDynamicDbVersion("fr"));
        // The kilometre figure comes back as a string, not a number.
        assertEquals("216", new DatabaseHelper("datos_light.db").getKmsToday(1));
    }

    @Test
    public void noResortIdWhileTheFileIsMissing() {
        // The file is deleted after the helper was built; the lookup then gives 0 instead of
        // throwing.
        new File(AppConstants.databasePath + "datos_estaticos.db").delete();
        assertEquals(0, statics.getResortId("Mont Clair"));
    }

    @Test
    public void resortDetailsCarryReportWeatherSeasonNewsAndWebcams() {
        // Dynamic details come first, then the static data is filled into the same Resort object.
        Resort resort = spain.getResortDetails(1);
        statics.fillStaticData(1, resort);

        assertEquals("Sierra Alta", resort.provider);
        assertEquals("Pyrenees", resort.mountainRange);
        assertEquals("1", resort.getOpeningHours());
        assertEquals(120, resort.weather.getMaxThickness(app));
        assertEquals("38", resort.weather.getDistanceText(app));
        assertEquals(15, resort.weather.getNewSnow24h(app));
        assertEquals(3, resort.conditions.getWeatherData().getForecastsSnow().size());
        assertEquals("01/12/2024", resort.seasonDates.getStartDate());
        assertTrue(resort.seasonDates.isEnabled());
        assertTrue(resort.getStatsStore().getTitle().startsWith("[{\"title\":\"New chairlift opens\""));

        resort.photos = spain.getWebcams(1);
        assertEquals(6, resort.photos.length);
        // getPhotoList builds 3 Webcam objects from the 6 entries in photos.
        ArrayList<Webcam> cams = resort.getPhotoList();
        assertEquals(3, cams.size());
        assertEquals("Top station (2600 m)", cams.get(1).getPosition());
        assertEquals(2, cams.get(1).getId());
        // Counts webcams across the whole Spanish file, not only resort 1.
        assertEquals(10, spain.getCountryWebcams().size());
    }

    @Test
    public void accessRoadsAreTheColumnPairsThatHaveAState() {
        // six name/state column pairs; the access screen keeps those with a state
        ArrayList<AccessItem> roads = spain.getAccessRoadsList(1, app);
        // Of the six pairs, three have a state for resort 1.
        assertEquals(3, roads.size());
        assertEquals("Road N-260", roads.get(0).getTitle());
        assertEquals("cadenas", roads.get(1).getStatus());
        // Resort 3 has no road with a state; this helper is built with the filename-only
        // constructor.
        assertEquals(0, new DatabaseHelper("datos_dinamicos_es.db").getAccessRoadsList(3, app).size());
    }

    @Test
    public void activeServicesAdsAndTheirImages() {
        ArrayList<ServiceEntry> services = statics.getAllServices(false);
        assertEquals(5, services.size());
        assertEquals("https://images.example/services/1-thumb.jpg", services.get(0).getImageUrl());

        // This query returns WindReading items; the first one's hour index is 1.
        ArrayList<WindReading> nearSierraAlta = statics.getServicesOfResort(1);
        assertEquals(4, nearSierraAlta.size());
        assertEquals(1, nearSierraAlta.get(0).getHourIndex());
        assertEquals(2, statics.getResortsOfService(1).size());

        ServiceEntry hotel = statics.getService(1);
        assertEquals(2, hotel.getTags().size());
        assertEquals("booking-1001", hotel.getCode());

        // The selection text is passed through as given.
        ArrayList<TypedEntry> banners = statics.getAdvertises("position=2");
        assertEquals(1, banners.size());
        assertEquals("https://partner-two.example/", banners.get(0).getUrl());
    }
}
