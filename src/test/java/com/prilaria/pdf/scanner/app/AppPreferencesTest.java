/*
 * Checks that AppPreferences keeps each value type beyond the object that wrote it. Values are
 * written through one instance and read through a second one, built by reflection on the same
 * application.
 */
package com.prilaria.pdf.scanner.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.prefs.AppPreferences;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    // What a new process builds on first use of getInstance(); made directly because the singleton
    // may still hold an earlier test's application.
    private static AppPreferences newInstance() throws Exception {
        // setAccessible lets the Context constructor be called even when it is not public.
        Constructor<AppPreferences> constructor = AppPreferences.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(LeApplication.getInstance());
    }

    @Test
    public void valuesSurviveANewInstance() throws Exception {
        AppPreferences prefs = newInstance();
        prefs.putBoolean("t_bool", true);
        prefs.putInt("t_int", 42);
        // 1L << 40 is 1099511627776, outside int range, so a long stored or read back as an int
        // would not compare equal.
        prefs.putLong("t_long", 1L << 40);
        prefs.putString("t_string", "hello");

        AppPreferences again = newInstance();
        assertEquals(true, again.getBoolean("t_bool", false));
        assertEquals(42, again.getInt("t_int", 0));
        assertEquals(1L << 40, again.getLong("t_long", 0));
        assertEquals("hello", again.getString("t_string", null));
        // A key that was never written returns the default given, here 7.
        assertEquals(7, again.getInt("t_missing", 7));
    }
}
