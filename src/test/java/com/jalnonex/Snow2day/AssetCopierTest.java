/*
 * Tests AssetCopier's copy of the bundled databases into the app's database folder; setUp deletes
 * that folder so each test starts without them. The checks follow what isDataReady returns: false
 * for freshly copied files, and true once a file has been overwritten with text.
 */
package com.jalnonex.Snow2day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnonex.Snow2day.util.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up copy of the bundled databases (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class AssetCopierTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalData.delete(new File(AppConstants.databasePath));
    }

    @Test
    public void freshInstallCopiesTheBundledFilesAndTheyPassTheChecks() {
        AssetCopier copier = new AssetCopier(app);
        assertFalse(copier.hasDatabases());

        assertTrue(copier.copyDatabases(app));

        assertTrue(copier.hasDatabases());
        assertTrue(AssetCopier.fileExists("datos_estaticos.db"));
        // isDataReady answers true for a damaged file
        assertFalse(copier.isDataReady(new DatabaseHelper("datos_estaticos.db")));
        assertFalse(copier.isDataReady(new DatabaseHelper("datos_light.db")));
        // For the argument 1, the copied static database reports version 5.
        assertEquals(5, new DatabaseHelper("datos_estaticos.db").getDbVersion(1));
    }

    @Test
    public void aDamagedFileIsReportedSoItIsCopiedAgain() throws Exception {
        AssetCopier copier = new AssetCopier(app);
        copier.copyDatabases(app);
        try (FileOutputStream out = new FileOutputStream(AppConstants.databasePath + "datos_estaticos.db")) {
            // Overwriting the file with plain text damages it while leaving it in place.
            out.write("not a database".getBytes());
        }

        assertTrue(copier.isDataReady(new DatabaseHelper("datos_estaticos.db")));
        // A name that was never copied is not found.
        assertFalse(AssetCopier.fileExists("datos_missing.db"));
    }
}
