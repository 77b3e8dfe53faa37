// Stand-in for the maker's SDK helper (not served): an activity is alive until it finishes or is destroyed.
package com.happylife.base.android.lib.common.util;

import android.app.Activity;

public class ActivityUtil {

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
