/*
 * A manager holding only the context; it adds nothing to BaseManager.
 */
package com.valreren.app.manager;

import android.content.Context;

public class CommentManager extends BaseManager {

    public CommentManager(Context context) {
        super(context);
    }
}
