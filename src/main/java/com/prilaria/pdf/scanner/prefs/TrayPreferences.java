package com.prilaria.pdf.scanner.prefs;

import android.content.Context;

public class TrayPreferences extends net.grandcentrix.tray.b_2 {

    public TrayPreferences(Context context, String name) {
        // Passes the store name and the fixed value 1 to the b_2 constructor.
        super(context, name, 1);
    }
}
