/*
 * Checks startup as the manifest configures it: the running application is LeApplication and its
 * static instance is that same object. Its database file exists and holds a DOC table. A second
 * test checks that install_time is set once and survives a later onCreate.
 */
package com.prilaria.pdf.scanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStartsAndOpensDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LeApplication);
        assertSame(app, LeApplication.getInstance());
        // lescanner.db must already be on disk after startup alone, before the test runs any
        // query.
        assertTrue(app.getDatabasePath("lescanner.db").exists());
        Cursor cursor = LeApplication.getInstance().getDatabase().getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", "DOC"});
        try {
            assertEquals(1, cursor.getCount());
        } finally {
            cursor.close();
        }
    }

    @Test
    public void installTimeIsWrittenOnlyOnce() throws Exception {
        long first = AppPreferences.getInstance().getLong("install_time", 0);
        assertTrue(first > 0);
        // The 5 ms pause makes a rewritten timestamp differ from the first one, so an overwrite
        // would fail the equality below.
        Thread.sleep(5);
        // A second start of the application must keep the first install time.
        LeApplication.getInstance().onCreate();
        assertEquals(first, AppPreferences.getInstance().getLong("install_time", 0));
    }
}
