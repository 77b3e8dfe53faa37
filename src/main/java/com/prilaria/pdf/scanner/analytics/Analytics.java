/*
 * Lazily created singleton for logging analytics events. The key-only and AnalyticsEvent forms log
 * to debug and build a Bundle, then pass it to the Bundle overload.
 */
package com.prilaria.pdf.scanner.analytics;

import android.os.Bundle;

import com.prilaria.pdf.scanner.util.Logger;

public class Analytics {

    private Analytics(){
    }

    public static Analytics getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization makes that creation thread-safe.
         */
        private static Analytics INSTANCE = new Analytics();
    }

    public final String tag = getClass().getSimpleName();

    public void logEvent(String key){
        Logger.debug(tag,"key:" + key);
        // The cast selects the Bundle overload instead of the varargs one.
        logEvent(key,(Bundle) null);
    }

    public void logEvent(String key,AnalyticsEvent... events){
        Logger.debug(tag,"key:" + key);
        Bundle bundle = new Bundle();
        // A null array, from an explicit null argument, yields an empty Bundle.
        if (events != null){
            for (AnalyticsEvent analyticsObject :
                    events) {
                Logger.debug(tag,"AnalyticsObject key:" + analyticsObject.key + "\tvalue:" + analyticsObject.value);
                // If two events share a key, the later one overwrites the earlier one in the
                // Bundle.
                bundle.putString(analyticsObject.key,analyticsObject.value);
            }
        }
        logEvent(key,bundle);
    }

    public void logEvent(String key, Bundle bundle) {
    }
}
