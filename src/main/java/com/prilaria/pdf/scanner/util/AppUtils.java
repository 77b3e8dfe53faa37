/*
 * Static app helpers for time checks, this package's version code, opening links and converting dp
 * to pixels.
 */
package com.prilaria.pdf.scanner.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * True when more than 24 hours have passed since the given time.
     */
    public static boolean isOverOneDay(long time) {
        // A difference of exactly one day gives false, and a time in the future gives a negative
        // difference and so false.
        return System.currentTimeMillis() - time > ONE_DAY;
    }

    public static int getVersionCode(Context context) {
        try {
            // Looks up this app's own package; 0 stands for a failed lookup.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void openUrl(Context context, String url) {
        openUrl(context, url, false);
    }

    /**
     * Opens the url in a viewer; with googlePlay the Play Store app is asked first, then any viewer.
     */
    public static void openUrl(Context context, String url, boolean googlePlay) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (googlePlay) {
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // store app is missing, which the catch below turns into a plain retry.
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!googlePlay) {
                Logger.error("AppUtils", "openUrl", e);
                return;
            }
            // The retry passes false, so recursion goes at most one level deep and a second
            // failure is only logged.
            openUrl(context, url, false);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 10 dp at density 2.625 gives 26.25, rounded to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
