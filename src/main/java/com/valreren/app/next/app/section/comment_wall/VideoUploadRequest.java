/*
 * Sends a video upload as an authorized POST through AuthorizedStatusRequest, which takes the URL,
 * token and listeners. The caller's name/value pairs and the video's size, duration, codecs and
 * dimensions are kept in final fields. getParams combines them into one flat form field map.
 */
package com.valreren.app.next.app.section.comment_wall;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.valreren.app.next.request.AuthorizedStatusRequest;
import com.valreren.app.next.response.StatusResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class VideoUploadRequest extends AuthorizedStatusRequest {
    private final long size;

    private final List<NameValuePair> params;

    private final int duration;
    private final String videoCodec;
    private final List<String> audioCodecs;

    private final int height;
    private final int width;

    public VideoUploadRequest(String url,
                              String token, List<NameValuePair> params, long size, int duration,
                              String videoCodec, List<String> audioCodecs, int height, int width,
                              Response.Listener<StatusResponse> listener, @Nullable Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, token, listener, errorListener);

        this.params = params;
        this.size = size;
        this.duration = duration;
        this.videoCodec = videoCodec;
        this.audioCodecs = audioCodecs;
        this.height = height;
        this.width = width;
    }

    @Override
    protected Map<String, String> getParams() {
        // The fields are collected in a HashMap, so a later put with the same key replaces an
        // earlier one.
        final Map<String, String> formParams = new HashMap<>();

        for (NameValuePair param : params) {
            formParams.put(param.getName(), param.getValue());
        }

        // The metadata keys are written after the caller's pairs, so they replace any caller pair
        // with the same name. Numbers are sent as decimal strings.
        formParams.put("size", String.valueOf(size));
        formParams.put("duration", String.valueOf(duration));
        formParams.put("height", String.valueOf(height));
        formParams.put("width", String.valueOf(width));
        formParams.put("video_codec", videoCodec);

        // Each audio codec gets an indexed key; for example ["aac", "opus"] gives
        // audio_codecs[0]=aac and audio_codecs[1]=opus. An empty list adds no audio keys.
        for (int i = 0; i < audioCodecs.size(); i++) {
            final String audioCodec = audioCodecs.get(i);

            formParams.put("audio_codecs[" + i + "]", audioCodec);
        }

        return formParams;
    }
}
