/*
 * Builds a video thumbnail off the main thread. doInBackground opens the URL with
 * MediaMetadataRetriever and grabs one frame. Back on the UI thread, onPostExecute stores that
 * bitmap in the app's image cache, keyed by the video URL, and sets it on the view. A failed read
 * yields null, so neither the cache nor the view changes.
 */
package com.valreren.app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.Tools;

import java.util.HashMap;

/**
 * Takes a frame of the video at videoUrl as its thumbnail, keeps it in the image cache under the
 * video URL and shows it in the view.
 */
public class ThumbVideoTask extends AsyncTask<Void, Void, Bitmap> {

    private final ValrerenContext valrerenContext;
    private final Context context;
    private final ImageView imageView;
    private final String videoUrl;

    public ThumbVideoTask(ValrerenContext valrerenContext, Context context, ImageView imageView, String videoUrl) {
        this.valrerenContext = valrerenContext;
        this.context = context;
        this.imageView = imageView;
        this.videoUrl = videoUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map picks the setDataSource overload that takes a URL with request
            // headers.
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            // With no time given, the retriever chooses a representative frame itself.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException/RuntimeException for an unreadable video
            Tools.logErrorMessage("video thumbnail " + videoUrl + ": " + e.getMessage());
            return null;
        } finally {
            // Release runs on success and failure alike so the retriever's native resources are
            // freed; an error from release is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                Tools.logErrorMessage(e.getMessage());
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            valrerenContext.getImageCache().put(videoUrl, bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
