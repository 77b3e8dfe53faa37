/*
 * Restarts the main screen when power is connected, at most once per 24 hours and only while one
 * or no tracked activity is open. register installs one dynamic receiver on the application
 * context, so LeApplication's instance must already exist. onReceive then reads the last restart
 * time from preferences, launches MainActivity in a new task with an isCharge extra, and stores
 * the new time.
 */
package com.prilaria.pdf.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.util.Logger;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    /**
     * Kept so that register can see the receiver is already installed and skip a second
     * registration.
     */
    private static BatteryBroadcastReceiver instance;

    public static void register() {
        if (instance != null) {
            Logger.debug("BatteryBroadcastReceiver", "BatteryBroadcastReceiver is not null");
            return;
        }
        Logger.debug("BatteryBroadcastReceiver", "register BatteryBroadcastReceiver");
        instance = new BatteryBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter lists only ACTION_POWER_CONNECTED, so that is the one branch in onReceive
        // that this registration delivers.
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        LeApplication.getInstance().registerReceiver(instance, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("BatteryBroadcastReceiver", "BatteryBroadcastReceiver --> onReceive--> " + action);
        switch (action) {
            case Intent.ACTION_BATTERY_CHANGED:
                break;
            case Intent.ACTION_BATTERY_LOW:
                break;
            case Intent.ACTION_BATTERY_OKAY:
                break;
            case Intent.ACTION_POWER_CONNECTED:
                if (BaseActivity.activities.size() <= 1) {
                    //重启应用
                    long restartAppTime = AppPreferences.getInstance().getLong("restart_app_time", 0);

                    // The default of 0 makes the first plug-in always pass. 24*60*60*1000 is
                    // 86,400,000 ms, so a restart at 10:00 blocks another until just after 10:00
                    // the next day.
                    if ((System.currentTimeMillis() - restartAppTime) > 24 * 60 * 60 * 1000) { //超过24小时
                        Logger.debug("BatteryBroadcastReceiver", "重启应用");
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        boolean isCharge = true;
                        // isCharge stays true when no activity is open, or when the only one is
                        // not a resumed MainActivity.
                        if (BaseActivity.activities.size() == 1) {
                            if ((BaseActivity.activities.get(0) instanceof MainActivity) && MainActivity.resumed) {
                                isCharge = false;
                            }
                        }
                        Logger.debug("BatteryBroadcastReceiver", "isCharge: " + isCharge);
                        i.putExtra("isCharge", isCharge);
                        context.startActivity(i);
                        // Saved only after startActivity returns, so a launch that throws does not
                        // start a new 24-hour window.
                        AppPreferences.getInstance().putLong("restart_app_time", System.currentTimeMillis());
                    }
                }
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                break;
        }
    }
}
