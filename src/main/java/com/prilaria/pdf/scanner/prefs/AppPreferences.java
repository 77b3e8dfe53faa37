/*
 * Provides one lazily created preferences object for the app, built from the application context
 * and stored under the package name, or under a fixed name when the context is null.
 */
package com.prilaria.pdf.scanner.prefs;

import android.content.Context;

import com.prilaria.pdf.scanner.LeApplication;

public class AppPreferences extends BasePreferences {

    private Context context;

    private AppPreferences(Context context) {
        super(context);
        // The context must be assigned before createStore, because getStoreName reads it and the
        // base constructor runs before this field is set.
        this.context = context;
        createStore();
    }

    @Override
    protected String getStoreName() {
        return (context == null) ? "com.prilaria.pdf.scanner" : context.getPackageName();
    }

    public static AppPreferences getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static AppPreferences instance = new AppPreferences(LeApplication.getInstance());
    }

}
