/*
 * Reads pixel sizes from display metrics and the device model from Build.
 */
package com.prilaria.pdf.scanner.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * dp to pixel conversion with the system display density, and screen size.
 */
public class DensityUtil {

    public static int dpToPx(float dp) {
        // Uses the system resources, so no Context is needed; 16 dp at density 3.0 gives 48 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
