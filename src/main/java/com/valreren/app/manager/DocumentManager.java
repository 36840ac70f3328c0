package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.utils.algorithm.AeSimpleSHA1;

import java.io.File;

/**
 * Downloaded documents live in the app's files dir, folder "documents", named
 * sha1(url) + "." + suffix.
 */
public class DocumentManager extends BaseManager {

    public DocumentManager(Context context) {
        super(context);
    }

    /**
     * Where the document of this URL is (or is to be) saved; the folder is created if needed.
     */
    public File getDocumentFile(String url, String suffix) {
        File dir = new File(context.getFilesDir(), "documents");
        dir.mkdirs();
        String name;
        try {
            name = AeSimpleSHA1.SHA1(url);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new File(dir, name + "." + suffix);
    }

    public boolean documentExists(String url, String suffix) {
        return getDocumentFile(url, suffix).exists();
    }
}
