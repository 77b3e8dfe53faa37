/*
 * Forwards each level to the matching android.util.Log call.
 */
package com.prilaria.pdf.scanner.util;

import android.util.Log;

/**
 * Static wrappers over android.util.Log under the names the app uses.
 */
public class Logger {

    public static void verbose(String tag, String msg) {
        // String.valueOf passes a null msg on as the text "null".
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, Throwable t) {
        // The throwable's toString becomes the message and its stack trace is logged as well.
        Log.e(tag, String.valueOf(t), t);
    }
}
