/*
 * Reports whether the running app was built debuggable, from the application's flags.
 */
package com.prilaria.pdf.scanner.config;

import android.content.pm.ApplicationInfo;

import com.prilaria.pdf.scanner.LeApplication;

public class DebugUtil {

    /**
     * True in a debuggable build.
     */
    public static boolean isDebug() {
        return (LeApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
