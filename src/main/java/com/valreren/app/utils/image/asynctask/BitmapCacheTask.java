package com.valreren.app.utils.image.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;

/**
 * Puts the image of url into the view: at once when it is in the memory cache (isCached() is
 * then true and the task need not run), else when the task has loaded it from disk or network.
 */
public class BitmapCacheTask extends AsyncTask<Void, Void, Bitmap> {

    private final Activity activity;
    private final ImageView imageView;
    private final String url;
    private final String appEventId;
    private final PhotoManager photoManager;
    private boolean cached;

    public BitmapCacheTask(Activity activity, ImageView imageView, String url, String appEventId) {
        this.activity = activity;
        this.imageView = imageView;
        this.url = url;
        this.appEventId = appEventId;
        this.photoManager = ValrerenContext.getInstance().getPhotoManager();
        if (url != null) {
            Bitmap bitmap = photoManager.getCachedBitmap(url, appEventId);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                cached = true;
            }
        }
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return photoManager.loadBitmap(url, appEventId, null, false);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
