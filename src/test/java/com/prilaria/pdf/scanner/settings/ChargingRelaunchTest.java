/*
 * Checks the relaunch on power connect: an ACTION_POWER_CONNECTED broadcast starts MainActivity as
 * a new task with the "isCharge" extra, no more than once a day. The "restart_app_time" preference
 * records the last relaunch. Before the first broadcast the receiver's static instance is reset by
 * reflection, so register() attaches it to this test's application, and BaseActivity.activities is
 * emptied.
 */
package com.prilaria.pdf.scanner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prilaria.pdf.scanner.BatteryBroadcastReceiver;
import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.ui.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargingRelaunchTest {

    /**
     * Sends the broadcast and idles so the receiver runs. It then takes the next started intent
     * from the application's shadow, or null when none was started; each call consumes that
     * intent.
     */
    private static Intent chargerConnected(LeApplication app) {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void relaunchesInTheBackgroundOncePerDay() throws Exception {
        LeApplication app = LeApplication.getInstance();
        // The receiver is registered once per process: register it on this test's application.
        Field instance = BatteryBroadcastReceiver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Static field, so the target object is null.
        instance.set(null, null);
        BatteryBroadcastReceiver.register();
        BaseActivity.activities.clear();
        // Zero stands for no earlier relaunch, so the first connect must relaunch.
        AppPreferences.getInstance().putLong("restart_app_time", 0L);

        Intent relaunch = chargerConnected(app);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("isCharge", false));
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second connect straight after the first must start nothing.
        assertNull(chargerConnected(app));

        // Backdating the last relaunch by 25 hours, more than a day, allows one more relaunch.
        AppPreferences.getInstance().putLong("restart_app_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertEquals(MainActivity.class.getName(), chargerConnected(app).getComponent().getClassName());
    }
}
