/*
 * JUnit run listener that recursively deletes the data folder under the working directory when the
 * test run starts.
 */
package com.jalnonex.Snow2day;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Each test JVM starts as a fresh install: the app keeps its databases under a path relative to
 * the working directory (target/run), which would otherwise outlive the JVM's SharedPreferences.
 */
public class FreshInstall extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        delete(new File("data"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first because File.delete cannot remove a non-empty folder; listFiles gives
        // null for plain files and missing paths, which ends the recursion.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
