/*
 * Tests DatabaseDownloader against StubServer. The French daily file is fetched and reports
 * version 4, and an unknown country code returns false without leaving a file. setUp starts from
 * the bundled files and removes the French file, so only the download can create it.
 */
package com.jalnonex.Snow2day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnonex.Snow2day.util.DatabaseHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import snow2day.server.StubServer;

/** A country's daily file is downloaded from the file host (server stand-in) (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDownloaderTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // This property points the app at the stub; tearDown clears it through AppHost.stopServer.
        System.setProperty("snow2day.server", server.baseUrl());
        LocalData.freshInstall(RuntimeEnvironment.getApplication());
        new File(AppConstants.databasePath + "datos_dinamicos_fr.db").delete();
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    @Test
    public void countryFileIsDownloadedAndAnUnknownOneLeavesNothing() {
        DatabaseDownloader downloader = new DatabaseDownloader();

        assertTrue(downloader.downloadDatabase("datos_dinamicos_fr.db", "fr"));
        assertTrue(AssetCopier.fileExists("datos_dinamicos_fr.db"));
        assertEquals(4, new DatabaseHelper("datos_dinamicos_fr.db").getDbVersion(2));

        // The second call checks the failure path: it returns false and leaves no partial file.
        assertFalse(downloader.downloadDatabase("datos_dinamicos_xx.db", "xx"));
        assertFalse(AssetCopier.fileExists("datos_dinamicos_xx.db"));
    }
}
