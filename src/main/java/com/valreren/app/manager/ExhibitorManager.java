/*
 * Adds nothing to BaseManager; it only passes the context to BaseManager's constructor.
 */
package com.valreren.app.manager;

import android.content.Context;

public class ExhibitorManager extends BaseManager {

    public ExhibitorManager(Context context) {
        super(context);
    }
}
