/*
 * Base of the managers: keeps the given Android context and the app-wide ValrerenContext
 * singleton, read once when the manager is built.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;

public abstract class BaseManager {

    protected Context context;
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    public BaseManager(Context context) {
        this.context = context;
    }
}
