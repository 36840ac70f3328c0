/*
 * Encodes a file as Base64 and opens a Document's downloaded file in another app. getViewIntent
 * finds the file through DocumentManager and builds a content URI with the FileProvider authority
 * "<package>.provider". It grants the receiving app read access to that URI. startViewer turns a
 * missing handler into a toast. The two public openers differ only in whether a chooser is shown.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Document;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static String fileToBase64(File file) throws IOException {
        // The whole file is buffered in memory before encoding, and the output has 4 * ceil(N / 3)
        // characters, so 10 bytes give 16.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // NO_WRAP leaves out line breaks, so the result is one unbroken string.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * Opens a document already on disk, letting the user pick the app.
     */
    public static void starActivityFromOpenable(Activity activity, Document document) {
        Intent intent = getViewIntent(activity, document);
        startViewer(activity, Intent.createChooser(intent, document.name));
    }

    /**
     * Opens a just downloaded document with the default viewer for its type.
     */
    public static void starActivityFromDocument(Activity activity, Document document) {
        startViewer(activity, getViewIntent(activity, document));
    }

    // ACTION_VIEW of the document's file (DocumentManager.getDocumentFile) through the app's
    // FileProvider, typed from the document suffix.
    private static Intent getViewIntent(Activity activity, Document document) {
        File file = ValrerenContext.getInstance().getDocumentManager().getDocumentFile(document.url, document.getSuffix());
        // The authority must match a provider declared in the manifest, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type comes from the file name's extension and may be null when it is not recognised.
        intent.setDataAndType(uri, Tools.getMimeType(file.getName()));
        // The viewer runs in another app, so without this grant it could not read the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void startViewer(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_to_open_document, Toast.LENGTH_LONG).show();
        }
    }
}
