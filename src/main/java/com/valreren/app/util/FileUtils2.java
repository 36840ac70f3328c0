package com.valreren.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils2 {

    /**
     * Size in bytes of the content behind the uri; counted by reading it when the provider does
     * not tell the length.
     */
    public static long getFileSize(Context context, Uri uri) throws IOException {
        AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        long length = descriptor.getLength();
        descriptor.close();
        if (length >= 0) {
            return length;
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            byte[] buffer = new byte[8192];
            long size = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                size += read;
            }
            return size;
        } finally {
            in.close();
        }
    }
}
