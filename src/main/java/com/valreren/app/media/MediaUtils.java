package com.valreren.app.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers that read track and metadata information from a media URI through the platform
 * extractors.
 */
public class MediaUtils {

    /**
     * Returns all audio MIME types found in a media uri.
     *
     * @param context The context.
     * @param uri     The uri of the media to extract
     *                the audio MIME types from.
     * @return The MIME types.
     */
    public static ArrayList<String> getAudioMimeTypes(Context context, Uri uri) {

        // Prepare the data source
        MediaExtractor extractor = new MediaExtractor();

        // Collection for MIME types
        ArrayList<String> types = new ArrayList<>();

        // An IOException is logged and an empty list is returned, so callers cannot tell an
        // unreadable URI from media with no audio track.
        try {

            // get the audio and video tracks from the source uri
            extractor.setDataSource(context, uri, new HashMap<String, String>());
            int trackCount = extractor.getTrackCount();

            // Iterate tracks
            for (int i = 0; i < trackCount; i++) {

                // Get the MIME type
                String mimeType = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Tracks without a MIME key are skipped. Duplicates are kept, so two AAC tracks
                // give two entries.
                if (mimeType != null && mimeType.startsWith("audio/")) {
                    types.add(mimeType);
                }
            }
        } catch (IOException e) {

            // Error opening the uri
            e.printStackTrace();

        } finally {

            // Release the extractor
            extractor.release();
        }

        return types;
    }


    /**
     * Returns the audio / video duration of a media uri.
     *
     * @param context The context.
     * @param uri     The uri of the media to extract
     *                the duration from.
     * @return The media duration.
     */
    public static int getDurationSeconds(Context context, Uri uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A missing duration makes parseLong throw NumberFormatException, after the retriever is
        // released.
        retriever.setDataSource(context, uri);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        long timeInmillisec = Long.parseLong(time);
        // Integer division truncates, so 2,999 ms gives 2 seconds.
        return (int) (timeInmillisec / 1000);
    }


    /**
     * Returns the video height.
     *
     * @param context The context
     * @param uri     The uri of the video.
     * @return The video height.
     */
    public static int getVideoHeight(Context context, Uri uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A null height makes parseInt throw NumberFormatException.
        retriever.setDataSource(context, uri);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        retriever.release();
        return Integer.parseInt(height);
    }


    /**
     * Returns the video width
     *
     * @param context The context
     * @param uri     The uri of the video.
     * @return The video width.
     */
    public static int getVideoWidth(Context context, Uri uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Same as getVideoHeight: a missing width throws NumberFormatException.
        retriever.setDataSource(context, uri);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        retriever.release();
        return Integer.parseInt(width);
    }


    /**
     * Returns the video MIME type.
     *
     * @param context The context.
     * @param uri     The uri of the media to extract
     *                the video MIME type from.
     * @return The MIME type.
     */
    public static String getVideoMimeType(Context context, Uri uri) {

        // Prepare the data source
        MediaExtractor extractor = new MediaExtractor();

        try {

            // get the audio and video tracks from the source uri
            extractor.setDataSource(context, uri, new HashMap<String, String>());
            int trackCount = extractor.getTrackCount();

            // Iterate tracks
            for (int i = 0; i < trackCount; i++) {

                // Get the MIME type
                String mimeType = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Only the first video track is reported; the finally block still releases the
                // extractor on this early return.
                if (mimeType != null && mimeType.startsWith("video/")) {
                    return mimeType;
                }
            }
        } catch (IOException e) {

            // Error opening the uri
            e.printStackTrace();

        } finally {

            // Release the extractor
            extractor.release();
        }

        // Null means either no video track or the URI could not be opened.
        return null;
    }


}
