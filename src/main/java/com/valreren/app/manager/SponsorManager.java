/*
 * Adds nothing to BaseManager; it only passes the context to BaseManager's constructor.
 */
package com.valreren.app.manager;

import android.content.Context;

public class SponsorManager extends BaseManager {

    public SponsorManager(Context context) {
        super(context);
    }
}
