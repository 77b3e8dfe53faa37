package com.prilaria.pdf.scanner.prefs;

import android.content.Context;

public class TrayPreferences extends net.grandcentrix.tray.TrayPreferences {

    public TrayPreferences(Context context, String name) {
        // Passes the store name and the fixed version 1 to the Tray constructor.
        super(context, name, 1);
    }
}
