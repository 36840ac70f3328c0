package com.valreren.app;

import android.content.Context;

import java.io.File;

public class Storage {

    /**
     * Folder of downloaded and saved images (app-private files dir, "images"); created if needed.
     */
    public static String imageDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
