package com.valreren.app.util;

import android.content.Context;

/**
 * The app database (see database.AppDatabaseHelper), under the name next/* code uses.
 */
public class AppDatabaseHelper extends com.valreren.app.database.AppDatabaseHelper {

    public AppDatabaseHelper(Context context, String name) {
        super(context, name);
    }
}
