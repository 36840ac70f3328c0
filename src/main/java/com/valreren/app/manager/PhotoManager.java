package com.valreren.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.valreren.app.Storage;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.algorithm.AeSimpleSHA1;
import com.valreren.app.utils.image.ImageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image files of the app: every image (downloaded from a URL, or saved under a local name such as
 * the picked avatar) lives in Storage.imageDir under getFileHashed's name; decoded bitmaps of
 * downloaded images are kept in ValrerenContext's memory cache under that same name.
 */
public class PhotoManager extends BaseManager {

    public PhotoManager(Context context) {
        super(context);
    }

    public ImageConfig getAttendeeDetailConfig() {
        return new ImageConfig(149, 149);
    }

    public ImageConfig getAttendeeListConfig() {
        return new ImageConfig(60, 60);
    }

    public ImageConfig getExhibitorDetailConfig() {
        return new ImageConfig(320, 160);
    }

    public ImageConfig getExhibitorListConfig() {
        return new ImageConfig(80, 80);
    }

    public ImageConfig getMapListConfig() {
        return new ImageConfig(60, 60);
    }

    /**
     * placeholder: drawable shown while the photo loads, or null for none.
     */
    public ImageConfig getSpeakerListConfig(Integer placeholder) {
        return new ImageConfig(60, 60, placeholder != null ? placeholder : 0);
    }

    public File getFileHashed(String url, AppEvent appEvent) {
        return getFileByEventId(url, appEvent != null ? appEvent.id : null);
    }

    /**
     * File for an image URL or local name: sha1(url), prefixed with the event id when there is
     * one, keeping the URL's extension (so the file's MIME type can be guessed from its name).
     */
    public File getFileByEventId(String url, String appEventId) {
        String name;
        try {
            name = AeSimpleSHA1.SHA1(url);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (appEventId != null) {
            name = appEventId + "_" + name;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && extension.length() > 0) {
            name = name + "." + extension;
        }
        return new File(Storage.imageDir(context), name);
    }

    /**
     * Saves the bitmap as JPEG under name (read back with getFileHashed(name, appEvent), or
     * ImageDownloader with local = true).
     */
    public void savePhoto(String name, AppEvent appEvent, Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(getFileHashed(name, appEvent));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Bitmap of an image already on disk, or null.
     */
    public Bitmap getBitmap(String url, AppEvent appEvent, BitmapFactory.Options options) {
        File file = getFileHashed(url, appEvent);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Bitmap of the URL from memory, disk or the network (in that order); null if it cannot be
     * had. Blocks: call it off the UI thread.
     */
    public Bitmap getBitMapCache(String url, AppEvent appEvent) {
        return loadBitmap(url, appEvent != null ? appEvent.id : null, null, false);
    }

    public Bitmap getCachedBitmap(String url, String appEventId) {
        return valrerenContext.getImageCache().get(getFileByEventId(url, appEventId).getName());
    }

    /**
     * local = true reads a saved photo from disk only, bypassing the memory cache (the same name
     * is overwritten by each new pick). Otherwise as getBitMapCache. config (may be null) bounds
     * the decoded size.
     */
    public Bitmap loadBitmap(String url, String appEventId, ImageConfig config, boolean local) {
        if (url == null) {
            return null;
        }
        File file = getFileByEventId(url, appEventId);
        String key = file.getName();
        if (!local) {
            Bitmap cached = valrerenContext.getImageCache().get(key);
            if (cached != null) {
                return cached;
            }
            if (!file.exists()) {
                downloadTo(url, file);
            }
        }
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = decode(file, config);
        if (bitmap != null && !local) {
            valrerenContext.getImageCache().put(key, bitmap);
        }
        return bitmap;
    }

    private Bitmap decode(File file, ImageConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (config != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int reqWidth = Tools.dpToPx(context, config.width);
            int reqHeight = Tools.dpToPx(context, config.height);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    // Downloads into a temporary file renamed on success, so a broken download leaves no file.
    private void downloadTo(String url, File file) {
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Tools.logErrorMessage("image " + url + ": HTTP " + connection.getResponseCode());
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            tmp.renameTo(file);
        } catch (IOException e) {
            Tools.logErrorMessage("image " + url + ": " + e.getMessage());
            tmp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
