package com.prilaria.pdf.scanner.db;

import android.content.Context;

/**
 * Opens (and on first use creates) the app's database file with the DOC table.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }
}
