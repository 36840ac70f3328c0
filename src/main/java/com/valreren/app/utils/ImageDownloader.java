package com.valreren.app.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.image.ImageConfig;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image into an ImageView through PhotoManager (memory cache, then the file under
 * Storage.imageDir, then the network), in the background. A null url leaves the view's image (or
 * the config's placeholder). onDone, when given, runs on the UI thread once the image is set or
 * has failed.
 */
public class ImageDownloader {

    // Last url asked for each view (UI thread only), so a recycled view keeps only its newest image.
    private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    public ImageDownloader() {
    }

    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig config) {
        download(url, imageView, appEvent, config, null, false);
    }

    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig config, Runnable onDone) {
        download(url, imageView, appEvent, config, onDone, false);
    }

    /**
     * local = true: url is a name saved with PhotoManager.savePhoto; it is read from disk only.
     */
    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig config, Runnable onDone, boolean local) {
        PhotoManager photoManager = ValrerenContext.getInstance().getPhotoManager();
        String appEventId = appEvent != null ? appEvent.id : null;
        requests.put(imageView, url);

        if (config != null && config.placeholder != 0) {
            imageView.setImageResource(config.placeholder);
        }
        if (url == null) {
            if (onDone != null) onDone.run();
            return;
        }
        Bitmap cached = local ? null : photoManager.getCachedBitmap(url, appEventId);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (onDone != null) onDone.run();
            return;
        }
        new LoadTask(photoManager, url, appEventId, imageView, config, onDone, local).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final PhotoManager photoManager;
        private final String url;
        private final String appEventId;
        private final ImageView imageView;
        private final ImageConfig config;
        private final Runnable onDone;
        private final boolean local;

        LoadTask(PhotoManager photoManager, String url, String appEventId, ImageView imageView, ImageConfig config, Runnable onDone, boolean local) {
            this.photoManager = photoManager;
            this.url = url;
            this.appEventId = appEventId;
            this.imageView = imageView;
            this.config = config;
            this.onDone = onDone;
            this.local = local;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return photoManager.loadBitmap(url, appEventId, config, local);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(requests.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
            if (onDone != null) onDone.run();
        }
    }
}
